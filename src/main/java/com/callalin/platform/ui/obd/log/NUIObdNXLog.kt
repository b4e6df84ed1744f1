package com.callalin.platform.ui.obd.log

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD

/** Download analytics logs of OBD (start, failure, completion, local pushes), to the OBD log. */
internal object NUIObdNXLog {

    fun sendDownloadStartLog(totalBytes: Long, fileCount: Int, freeSpace: Long, groups: Set<String>) {
        ToyLog.d(OBD.OBD, "[NXLog] download start bytes=$totalBytes files=$fileCount free=$freeSpace groups=$groups")
    }

    fun sendDownloadFailureLog(code: Int, downloadedBytes: Long) {
        ToyLog.d(OBD.OBD, "[NXLog] download failure code=$code downloaded=$downloadedBytes")
    }

    fun sendDownloadCompleteLog(applicationContext: Context, code: Int, downloadedBytes: Long, foreground: Boolean) {
        ToyLog.d(OBD.OBD, "[NXLog] download complete code=$code downloaded=$downloadedBytes foreground=$foreground")
    }

    fun sendLocalPushLog(title: String, message: String) {
        ToyLog.d(OBD.OBD, "[NXLog] local push title=$title message=$message")
    }
}
