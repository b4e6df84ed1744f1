package com.callalin.core.locale;

import java.util.Locale;

public final class NXLocale {
    private NXLocale() {
    }

    /**
     * The ISO country code for a country code or English country name ("kr", "Korea, Republic of"
     * or "South Korea" give "KR"); "" when none matches.
     */
    public static String getCountryCode(String country) {
        if (country == null || country.trim().isEmpty()) {
            return "";
        }
        String value = country.trim();
        for (String code : Locale.getISOCountries()) {
            if (code.equalsIgnoreCase(value)) {
                return code;
            }
        }
        String best = "";
        int bestLength = 0;
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
            if (name.equalsIgnoreCase(value)) {
                return code;
            }
            if (value.toLowerCase(Locale.ENGLISH).contains(name.toLowerCase(Locale.ENGLISH)) && name.length() > bestLength) {
                best = code;
                bestLength = name.length();
            }
        }
        return best;
    }
}
