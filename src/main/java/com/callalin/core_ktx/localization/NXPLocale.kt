package com.callalin.core_ktx.localization

import java.util.Locale

/**
 * Locales and countries the SDK knows.
 */
object NXPLocale {
    enum class LOCALE(val localeCode: String) {
        KO_KR("ko_KR"),
        EN_US("en_US"),
        JA_JP("ja_JP"),
        ZH_CN("zh_CN"),
        ZH_TW("zh_TW"),
        TH_TH("th_TH"),
        DE_DE("de_DE"),
        FR_FR("fr_FR"),
        ES_ES("es_ES"),
        PT_BR("pt_BR");

        fun toLocale(): Locale {
            val parts = localeCode.split('_')
            return Locale(parts[0], parts.getOrElse(1) { "" })
        }

        companion object {
            /** The entry for a locale: same language and country, else same language, else EN_US. */
            @JvmStatic
            fun from(locale: Locale): LOCALE =
                entries.firstOrNull { it.localeCode == "${locale.language}_${locale.country}" }
                    ?: entries.firstOrNull { it.localeCode.substringBefore('_') == locale.language }
                    ?: EN_US
        }
    }

    enum class COUNTRY(val countryCode: String) {
        Korea("KR"),
        UnitedStates("US"),
        Japan("JP"),
        China("CN"),
        Taiwan("TW"),
        Thailand("TH"),
        Germany("DE"),
        France("FR"),
        Spain("ES"),
        Brazil("BR"),
        Unknown("");

        companion object {
            @JvmStatic
            fun from(countryCode: String?): COUNTRY =
                entries.firstOrNull { it.countryCode.equals(countryCode, ignoreCase = true) && it != Unknown } ?: Unknown
        }
    }
}
