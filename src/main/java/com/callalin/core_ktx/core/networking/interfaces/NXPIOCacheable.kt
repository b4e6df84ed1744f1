/*
 * Cacheable request type that also exposes the shared common preference controller, by default its
 * singleton instance.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.preference.NXToyCommonPreferenceController

interface NXPIOCacheable : NXPCacheable {
    fun getPreferenceController() : NXToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance()
}
