package com.callalin.platform.ui.obd.worker.resource

/**
 * One object of a resource to fetch: its compressed size, the bytes still missing from its
 * partial download, its index in the file and its SHA-1.
 */
internal data class NUIObdResourceObject(
    val size: Int,
    val remain: Int,
    val index: Int,
    val hash: String
)
