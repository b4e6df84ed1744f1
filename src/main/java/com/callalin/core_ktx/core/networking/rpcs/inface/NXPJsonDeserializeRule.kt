package com.callalin.core_ktx.core.networking.rpcs.inface

/**
 * Renames keys of a JSON text before it is parsed: each key of replaceMap (written with its
 * quotes) becomes its value. getDeserializeClass names the model the renamed JSON fits.
 */
interface NXPJsonDeserializeRule {
    val replaceMap: Map<String, String>

    fun getDeserializeClass(): Class<*>
}

/** The text with every replaceMap key replaced by its value, in map order. */
fun String.convertCustomDeserializeFieldIfNeeded(deserializeRule: NXPJsonDeserializeRule): String =
    deserializeRule.replaceMap.entries.fold(this) { json, (from, to) -> json.replace(from, to) }
