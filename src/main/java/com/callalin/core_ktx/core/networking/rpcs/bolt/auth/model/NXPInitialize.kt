package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.model

/**
 * The SDK initialisation settings the Bolt server sends, kept as the JSON object's fields.
 */
class NXPInitialize : LinkedHashMap<String, Any?>()
