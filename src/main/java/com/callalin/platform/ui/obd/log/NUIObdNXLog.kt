package com.callalin.platform.ui.obd.log

import android.content.Context
import com.callalin.platform.stat.NXPNXLog
import org.json.JSONArray
import org.json.JSONObject

/** Download analytics logs of OBD (start, failure, completion, local pushes), sent as NX logs. */
internal object NUIObdNXLog {

    fun sendDownloadStartLog(totalBytes: Long, fileCount: Int, freeSpace: Long, groups: Set<String>) {
        send(
            "OBD_DownloadStart", JSONObject()
                .put("total_bytes", totalBytes)
                .put("file_count", fileCount)
                .put("free_space", freeSpace)
                .put("groups", JSONArray(groups.toList()))
        )
    }

    fun sendDownloadFailureLog(code: Int, downloadedBytes: Long) {
        send("OBD_DownloadFailure", JSONObject().put("code", code).put("downloaded_bytes", downloadedBytes))
    }

    fun sendDownloadCompleteLog(applicationContext: Context, code: Int, downloadedBytes: Long, foreground: Boolean) {
        send(
            "OBD_DownloadComplete", JSONObject()
                .put("code", code)
                .put("downloaded_bytes", downloadedBytes)
                .put("foreground", foreground)
        )
    }

    fun sendLocalPushLog(title: String, message: String) {
        send("OBD_LocalPush", JSONObject().put("title", title).put("message", message))
    }

    private fun send(type: String, log: JSONObject) {
        NXPNXLog.enqueueLog(type, log.toString(), null)
    }
}
