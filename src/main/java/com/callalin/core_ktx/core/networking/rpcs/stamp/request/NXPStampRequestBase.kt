/*
 * Builds the headers and base URL shared by the stamp requests, so each subclass only adds its
 * path, HTTP method and body values. Both are final and computed once in init, reading
 * preferences, device data and the Store server URL when the request is constructed.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil

abstract class NXPStampRequestBase(val ticket: String) : NXPRequest {
    final override val baseUrl: String
    final override val headers: Map<String, Any>

    init {
        val pref = NXToyCommonPreferenceController.getInstance()
        // The headers are a snapshot taken at construction, and a null app set id is sent as an
        // empty string.
        headers = mapOf(
            "x-toy-ticket" to ticket,
            "timezone" to NXPDateUtil.currentTimeZoneOffset,
            "sdkUUID" to pref.getUUID(),
            "sdkUUID2" to pref.getUUID2(),
            "sdkVer" to "1.6.25",
            "os" to pref.getOs(),
            "appVersionNumber" to pref.getAppVersionCode(),
            "adid" to pref.getAdvertisingId(),
            "idfv" to (NXPDevice.appSetId ?: "")
        )

        val serverUrl = NXPApplicationConfigManager.getInstance().getServerURL(
            NXPApplicationConfigInterface.ServerType.Store
        )
        baseUrl = serverUrl
    }
}
