package com.callalin.datasdk.feature.logfilter

import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/** Applies the preset common-field filters to a log header. */
object NPALogFilterManager {
    private val filters = ConcurrentHashMap<String, NXDFieldFilterType>()

    fun presetFilter(key: String, type: NXDFieldFilterType) {
        filters[key] = type
    }

    fun filterCommonLogHeader(header: Map<String, Any?>): MutableMap<String?, Any?> {
        val filtered = LinkedHashMap<String?, Any?>()
        header.forEach { (key, value) ->
            when (filters[key]) {
                NXDFieldFilterType.NXDFieldFilterTypeExclude -> {}
                NXDFieldFilterType.NXDFieldFilterTypeHashing -> filtered[key] = value?.let { hash(it.toString()) }
                NXDFieldFilterType.NXDFieldFilterTypeMasking -> filtered[key] = value?.let { "*".repeat(it.toString().length) }
                null -> filtered[key] = value
            }
        }
        return filtered
    }

    private fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
