package com.callalin.core.util;

import android.util.Base64;
import java.nio.charset.StandardCharsets;

/**
 * Java-side string helpers: null-safe checks and Base64 text.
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

    public static boolean isNull(String value) {
        return value == null;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String getOrDefault(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    /** The email with its local part masked ("" for null), as the logs show it. */
    public static String getMaskedEmail(String email) {
        return email == null ? "" : com.callalin.core_ktx.core.extensions.NXPStringExtensions.getMaskedEmail(email);
    }

    public static String getOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Fills the positional placeholders of format (%1$s, %2$s...) as String.format does. */
    public static String formatString(String format, Object... args) {
        return String.format(format, args);
    }
}
