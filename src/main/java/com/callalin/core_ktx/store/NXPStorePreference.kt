package com.callalin.core_ktx.store

import com.callalin.core.android.NXPApplicationConfigManager

/**
 * Store settings of the host app.
 */
object NXPStorePreference {
    /** The ONE store license key (setting "oneStoreLicenseKey"). */
    val licenseKeyForOneStore: String
        get() = NXPApplicationConfigManager.getInstance().getSetting("oneStoreLicenseKey", "")
}
