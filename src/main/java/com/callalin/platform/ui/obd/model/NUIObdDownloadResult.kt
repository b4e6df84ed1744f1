package com.callalin.platform.ui.obd.model

import com.callalin.platform.ui.model.NUIError

/**
 * The end of a download run: on success the installed files (name to path) and the durations
 * in seconds, on failure the error.
 */
internal data class NUIObdDownloadResult(
    val downloadDuration: Long = 0L,
    val patchDuration: Long = 0L,
    val resources: Map<String, String>? = null,
    val errorType: NUIError? = null
) {
    val filesMap: Map<String, String>? get() = resources
    val error: NUIError? get() = errorType
    val resourcePatchDuration: Long get() = patchDuration
}
