package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * The community home layout as the server sends it. Kept as the JSON object's fields, which the
 * UI reads into its own models.
 */
class NXPCommunityHome : LinkedHashMap<String, Any?>()
