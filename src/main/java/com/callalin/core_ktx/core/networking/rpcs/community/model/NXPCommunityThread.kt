package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * One board thread as the server sends it. Kept as the JSON object's fields, which the UI reads
 * into its own models.
 */
class NXPCommunityThread : LinkedHashMap<String, Any?>()
