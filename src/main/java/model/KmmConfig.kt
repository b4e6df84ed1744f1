/*
 * Serializable app settings: allowed locales, a currency-to-locale map, default locale, profile
 * packs, a login flag and a device list.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys; forceNEXONLogin falls back to
 * true.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmConfig")
data class KmmConfig constructor(
    val localizedLocale: List<String>? = null,
    val currencyLocale: Map<String, String>? = null,
    val defaultLocale: String? = null,
    val currentProfilePack: String? = null,
    val defaultRequiredProfilePacks: List<String>? = null,
    val forceNEXONLogin: Boolean = true,
    val limitedAndroidDevices: List<String> = emptyList()
)
