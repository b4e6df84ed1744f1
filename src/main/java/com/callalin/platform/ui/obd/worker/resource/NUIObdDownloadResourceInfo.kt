package com.callalin.platform.ui.obd.worker.resource

/**
 * A resource queued for download: the base url of its objects, its name (plain and Base64),
 * its group ("" for the root), the full objects to fetch or, for a delta, the delta objects,
 * the hash the installed file must have, and the release hash naming the delta objects.
 */
internal data class NUIObdDownloadResourceInfo(
    val url: String = "",
    val resourceName: String = "",
    val resourceEncodingName: String = "",
    val size: Long = 0L,
    val diffReleaseHash: String = "",
    val groupName: String = "",
    val objects: List<NUIObdResourceObject> = listOf(),
    val deltaInfo: List<NUIObdResourceObject>? = null,
    val verificationHash: String = ""
)
