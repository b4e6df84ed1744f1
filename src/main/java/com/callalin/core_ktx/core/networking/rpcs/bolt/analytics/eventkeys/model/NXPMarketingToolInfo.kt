package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model

/** The marketing tools' settings of the event-key response. */
data class NXPMarketingToolInfo(
    val adjustAppToken: String? = null
)
