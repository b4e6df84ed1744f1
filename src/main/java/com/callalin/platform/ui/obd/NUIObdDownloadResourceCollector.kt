package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow

/**
 * Collects the results of the download operation and reports them accordingly.
 * @param applicationContext The Application Context.
 * @param errorCallbackWithPlexLog Error callback that also sends a PlexLog.
 * @param onSuccess The callback for when the OBD resources download has completed.
 * @param gameInformation The game information, including the execution info.
 */
internal suspend fun downloadResourceCollector(
    applicationContext: Context,
    errorCallbackWithPlexLog : (NUIError) -> Unit,
    onSuccess: (Map<String, String>, String) -> Unit,
    gameInformation: NXPGetGameInformationResponse
): Nothing = NUIObdDownloadSharedFlow.onResult.collect(
    NUIObdDownloadResultCollector(applicationContext, errorCallbackWithPlexLog, onSuccess, gameInformation) // Handles each result
    //  emitted by the shared flow
)
