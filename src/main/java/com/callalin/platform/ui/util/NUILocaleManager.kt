package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.localization.NXPLocale

/**
 * Contexts whose resources use the SDK locale rather than the device's.
 */
object NUILocaleManager {
    @JvmStatic
    fun localizedContext(context: Context): Context = localizedContext(context, NXPDevice.getLocale())

    @JvmStatic
    fun localizedContext(context: Context, locale: NXPLocale.LOCALE): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale.toLocale())
        return context.createConfigurationContext(configuration)
    }
}
