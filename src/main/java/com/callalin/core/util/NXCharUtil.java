package com.callalin.core.util;

/**
 * Undoes backslash escapes (\n, \t, \r, \", \', \\, \/ and \\uXXXX) in text.
 */
public final class NXCharUtil {
    private NXCharUtil() {
    }

    public static char[] unescape(char[] chars) {
        StringBuilder out = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '\\' || i + 1 >= chars.length) {
                out.append(c);
                continue;
            }
            char next = chars[++i];
            switch (next) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'u':
                    if (i + 4 < chars.length) {
                        try {
                            out.append((char) Integer.parseInt(new String(chars, i + 1, 4), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException ignored) {
                            // not a code point: keep the text
                        }
                    }
                    out.append('\\').append(next);
                    break;
                default: out.append(next); break;
            }
        }
        char[] result = new char[out.length()];
        out.getChars(0, out.length(), result, 0);
        return result;
    }
}
