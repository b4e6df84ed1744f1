package com.callalin.pub.bar;

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native xdelta3patcher library, which can't be had: it applies VCDIFF (RFC 3284)
 * diffs with the vcdiff-core package of Maven Central. Diffs that use xdelta3's own extensions
 * (secondary compression, application header) are not decoded; the patch-server stand-in makes
 * plain VCDIFF diffs.
 */
final class XDelta3Patcher {
    private XDelta3Patcher() {
    }

    /** Takes the place of System.loadLibrary("xdelta3patcher"): fails the same way when the decoder is missing. */
    static void load() {
        try {
            Class.forName("com.davidehrmann.vcdiff.VCDiffDecoderBuilder");
        } catch (ClassNotFoundException e) {
            throw new UnsatisfiedLinkError("no VCDIFF decoder: " + e.getMessage());
        }
    }

    /** Writes the file that diffPath makes from sourcePath to targetPath; false on any failure. */
    static boolean decode(String sourcePath, String diffPath, String targetPath) {
        try (OutputStream out = new FileOutputStream(targetPath)) {
            byte[] source = Files.readAllBytes(Paths.get(sourcePath));
            byte[] diff = Files.readAllBytes(Paths.get(diffPath));
            VCDiffDecoderBuilder.builder().buildSimple().decode(source, diff, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
