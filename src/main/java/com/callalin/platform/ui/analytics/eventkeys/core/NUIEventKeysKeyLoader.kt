/*
 * Keeps the event key list and marketing tool info from the last server response in process-wide
 * state. setEventKeys must run before the getters, which return null until then. getEventKey takes
 * the first entry whose title matches and asks that entry for the key of the given vendor.
 */
package com.callalin.platform.ui.analytics.eventkeys.core

import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPEventKeysInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse

internal object NUIEventKeysKeyLoader {
    private var marketingTool: NXPMarketingToolInfo? = null
    private var eventKeys: List<NXPEventKeysInfo>? = null

    fun setEventKeys(response: NXPGetEventKeysResponse) {
        // A response with a null result sets both fields back to null, which discards earlier
        // values.
        eventKeys = response.result?.eventKeys?.toList()
        marketingTool = response.result?.marketingTool
    }

    fun getAdjustAppToken(): String? {
        return marketingTool?.adjustAppToken
    }

    fun getEventKey(eventTitle: String, vendorType: String): String? {
        return eventKeys?.find { it.title == eventTitle }?.getEventKeyWithVendor(vendorType)
    }
}
