package com.callalin.platform.ui.obd.worker

import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.worker.resource.NUIObdDownloadResourceInfo
import com.callalin.platform.ui.obd.worker.resource.NUIObdResourceObject

/** Receives the outcome of each object that NUIObdDownloadJob fetched. */
internal interface DownloadJobListener {
    fun onProgress(result: DownloadJobResult)
}

internal sealed class DownloadJobResult {
    /** url is the object's file name on the server; the inflated object is kept under it. */
    data class Success(
        val url: String,
        val resourceObject: NUIObdResourceObject,
        val compressedFile: NUIObdFile
    ) : DownloadJobResult() {
        val objectFileName: String get() = url
    }

    data class Failure(val error: Throwable) : DownloadJobResult()
}

/** A resource the worker installed, with its (name, path). */
internal sealed class DownloadResult {
    data class Success(
        val resourceInfo: NUIObdDownloadResourceInfo,
        val resourcePair: Pair<String, String>
    ) : DownloadResult()
}
