package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPEventKeysInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo

/** The Bolt server's event keys and marketing tool settings; result is null when it has none. */
data class NXPGetEventKeysResponse(
    val result: ResultSet? = null
) : NXPBoltResponseBase() {

    data class ResultSet(
        val eventKeys: List<NXPEventKeysInfo>? = null,
        val marketingTool: NXPMarketingToolInfo? = null
    )
}
