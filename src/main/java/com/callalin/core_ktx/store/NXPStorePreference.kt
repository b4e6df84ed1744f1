package com.callalin.core_ktx.store

import com.callalin.core.android.NXPApplicationConfigManager

/** Store settings from the SDK settings. */
object NXPStorePreference {
    /** The game's ONE store license key (setting "oneStoreLicenseKey"); "" when not set. */
    val licenseKeyForOneStore: String
        get() = NXPApplicationConfigManager.getInstance().getSetting("oneStoreLicenseKey", "")
}
