package com.callalin.core_ktx.core.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.localization.NXPLocale
import java.util.Locale

/**
 * Facts about the device the SDK runs on.
 */
object NXPDevice {
    /** The SDK locale (the common preference's, else the device's). */
    @JvmStatic
    fun getLocale(): NXPLocale.LOCALE {
        val code = NXToyCommonPreferenceController.getInstance().locale ?: Locale.getDefault().toString()
        val parts = code.split('_', '-')
        return NXPLocale.LOCALE.from(Locale(parts[0], parts.getOrElse(1) { "" }))
    }

    /** The country of the SDK's preferences, else of the device's locale. */
    @JvmStatic
    fun getCountry(): NXPLocale.COUNTRY = NXPLocale.COUNTRY.from(NXToyCommonPreferenceController.getInstance().country)

    @JvmStatic
    val uuid: String
        get() = NXToyCommonPreferenceController.getInstance().uuid

    @JvmStatic
    val uuid2: String
        get() = NXToyCommonPreferenceController.getInstance().getUUID2()

    /** The app-set id, when the host has stored one. */
    @JvmStatic
    val appSetId: String?
        get() = NXToyCommonPreferenceController.getInstance().preference?.getString("appSetId", null)

    /** True when the active network has the capability (e.g. NET_CAPABILITY_VALIDATED). */
    @JvmStatic
    fun isAvailableNetwork(context: Context, capability: Int = NetworkCapabilities.NET_CAPABILITY_INTERNET): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        return manager.getNetworkCapabilities(network)?.hasCapability(capability) == true
    }
}
