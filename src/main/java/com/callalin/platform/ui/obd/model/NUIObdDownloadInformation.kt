package com.callalin.platform.ui.obd.model

import com.callalin.core_ktx.core.utils.NXPJsonUtil

/** Download totals and progress, handed to the host as JSON (NPObdDownloadInformation). */
internal data class NUIObdDownloadInformation(
    val downloadedBytes: Long = 0L,
    val totalDownloadBytes: Long = 0L,
    val downloadedFileCount: Int = 0,
    val totalDownloadFileCount: Int = 0
) {
    val totalBytes: Long get() = totalDownloadBytes
    val totalFileCount: Int get() = totalDownloadFileCount

    fun toJsonString(): String = NXPJsonUtil.toJsonString(this) ?: "{}"
}
