package com.callalin.platform.ui.obd.log

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import org.json.JSONArray
import org.json.JSONObject

/**
 * Function logs of the OBD calls: one when a call starts, one with its result, and one per
 * error. The log collector is not part of this build, so the logs go to the OBD debug log.
 */
internal object NUIObdPlexLog {

    enum class PlexLogFunction {
        InitializeObd,
        CheckBuildVersion,
        CheckResourceVersion,
        CheckResource,
        DownloadResource,
        ValidateResource,
        RegisterForWiFiConnectedNotification,
        RemoveAllResource
    }

    class Error(val code: Int, val message: String) {
        fun toJsonObject(): JSONObject = JSONObject().put("code", code).put("message", message)
    }

    fun call(function: PlexLogFunction, environment: String, marketId: String, groups: Array<String>?) {
        send("call", function, environment, marketId) { json ->
            groups?.let { json.put("groups", JSONArray(it.toList())) }
        }
    }

    fun result(function: PlexLogFunction, environment: String, marketId: String, addLogging: (JSONObject) -> Unit) {
        send("result", function, environment, marketId, addLogging)
    }

    fun error(environment: String, marketId: String, error: Throwable) {
        send("error", null, environment, marketId) { it.put("exception", error.toString()) }
    }

    /** Nothing is held back while there is no collector to resend to. */
    fun retransmitPlexLog(applicationContext: Context) {
        ToyLog.dd("[PlexLog] retransmit (${applicationContext.packageName})")
    }

    private fun send(
        type: String,
        function: PlexLogFunction?,
        environment: String,
        marketId: String,
        addLogging: (JSONObject) -> Unit
    ) {
        val json = JSONObject()
            .put("type", type)
            .put("function", function?.name ?: "")
            .put("environment", environment)
            .put("market_id", marketId)
        addLogging(json)
        ToyLog.d(OBD.OBD, "[PlexLog] $json")
    }
}
