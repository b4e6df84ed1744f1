package com.callalin.core.util;

import android.util.Base64;
import java.nio.charset.StandardCharsets;

/**
 * Java-side string helpers.
 */
public final class NXStringUtil {
    private NXStringUtil() {
    }

    /** The UTF-8 text of a standard Base64 string; "" when it is null or not Base64. */
    public static String base64DecodeStr(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
