package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model

/**
 * One event of the event-key list: its plan title and the key each marketing vendor knows it by.
 */
data class NXPEventKeysInfo(
    val title: String? = null,
    val adjustKey: String? = null
) {
    /** The key under the vendor's field name ("adjustKey"); null for a vendor this list lacks. */
    fun getEventKeyWithVendor(vendorType: String): String? = when (vendorType) {
        "adjustKey" -> adjustKey
        else -> null
    }
}
