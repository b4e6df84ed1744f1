/*
 * Holds one optional text per supported language and picks one by the platform's language code,
 * with a fallback that scans the languages in a fixed order.
 */
package model

import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._LocalizedStrings")
data class LocalizedStrings(
    val en: String? = null,
    val ko: String? = null,
    val ja: String? = null,
    val zh: String? = null,
    val es: String? = null
) {
    fun forCurrentLocale(): String? {
        // Any code other than these five exact strings yields null, with no fallback to English.
        return when (Platform.languageCode()) {
            "en" -> en
            "ko" -> ko
            "ja" -> ja
            "zh" -> zh
            "es" -> es
            else -> null
        }
    }

    /**
     * Checks en, ko, ja, zh, es in that order and skips whitespace-only values.
     */
    fun firstNonBlank(): String? =
        listOf(en, ko, ja, zh, es).firstOrNull { !it.isNullOrBlank() }

    /**
     * Unlike firstNonBlank, whitespace-only text counts as present here.
     */
    fun hasCurrentLocale(): Boolean = !forCurrentLocale().isNullOrEmpty()

    override fun toString(): String =
        "_LocalizedStrings(en=$en, ko=$ko, ja=$ja, zh=$zh, es=$es)"

    companion object
}
