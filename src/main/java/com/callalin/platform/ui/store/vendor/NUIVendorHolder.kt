package com.callalin.platform.ui.store.vendor

import com.callalin.platform.ui.store.vendor.common.NUIVendor

/** Holds the vendor of the market in the settings, once the store is initialized. */
internal class NUIVendorHolder private constructor() {
    lateinit var vendor: NUIVendor

    val hasVendor: Boolean get() = ::vendor.isInitialized

    companion object {
        val get = NUIVendorHolder()
    }
}
