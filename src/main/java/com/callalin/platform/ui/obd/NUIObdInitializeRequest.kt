package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.core_ktx.core.networking.rpcs.obd.response.toJsonObject
import com.callalin.platform.ui.obd.log.NUIObdPlexLog

/**
 * Sends an initialize request to NUI OBD.
 * @param applicationContext The context to request to NUI OBD.
 * @param applicationId The application id to request the game information for.
 * @param listener Receives the error code, the error text and the error detail.
 */
internal suspend fun initializeRequest(applicationContext: Context, applicationId: String, listener: (Int, String, String) -> Unit) {
    NUIObd.initializeProperty()

    // Wraps the caller's listener so that the end plexlog is sent on both the success path and the
    // failure path before the result is passed on.
    val listenerWithPlexLog: (Int, String, String) -> Unit = { errorCode, message, detail ->

        // Send end plexlog for initialize.
        NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.InitializeObd, applicationId) {
            if (errorCode == NUIObdErrorCode.Success.code) {
                // On success this logs the game information stored just before the call.
                it.put("game_info", NUIObd.gameInformation?.toJsonObject())
            } else {
                it.put("error", NUIObdPlexLog.Error(errorCode, message).toJsonObject())
            }
        }

        // Pass the result on to the caller's listener.
        listener.invoke(errorCode, message, detail)
    }


    // Cancel "GSWifiConnectNotifyWorker" at the first.
    NUIObd.workerCancel(applicationContext, "GSWifiConnectNotifyWorker")

    // Request for game information.
    ToyLog.dd("[Initialize] Request $applicationId game information.")
    // A failed request leaves the earlier applicationId and gameInformation unchanged.
    val result =
        NUIObd.getGameInformation(applicationContext, applicationId, NUIObd.environment, NUIObd.webToken)
    if (result.isSuccess) {
        val gameInformation = result.getOrNull() as NXPGetGameInformationResponse
        // Stored before listenerWithPlexLog runs, so both its log and the caller see the new
        // values.
        NUIObd.applicationId = applicationId
        NUIObd.gameInformation = gameInformation

        listenerWithPlexLog.invoke(NUIObdErrorCode.Success.code, "", "")
    }

    result.exceptionOrNull()?.let { error ->
        // Figure out the exception.
        val err = (error as NXPError)
        // A missing error text or detail is passed as an empty string.
        listenerWithPlexLog.invoke(err.errorCode, err.errorText ?: "", err.errorDetail ?: "")
    }
}
