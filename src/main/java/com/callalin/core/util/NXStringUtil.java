package com.callalin.core.util;

import android.util.Base64;
import com.callalin.core_ktx.core.extensions.NXPStringExtensions;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Java-side string helpers.
 */
public final class NXStringUtil {
    private NXStringUtil() {
    }

    public static boolean isNull(String value) {
        return value == null;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static String getOrEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getOrDefault(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static String getMaskedEmail(String email) {
        return email == null ? "" : NXPStringExtensions.getMaskedEmail(email);
    }

    public static String formatString(String format, Object... args) {
        return String.format(Locale.US, format, args);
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
