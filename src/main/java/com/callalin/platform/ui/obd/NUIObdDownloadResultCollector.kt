/*
 * Turns each finished download result into callbacks, logs and a localized message. emit first
 * clears the progress notification, then branches on result.error: a failure goes to the error
 * callback and a failure log, while a success goes to a function-result log, onSuccess and a
 * completion log. The message becomes a local notification only when the app is not finishing and
 * is in the background or the result is an error.
 */
package com.callalin.platform.ui.obd

import android.app.NotificationManager
import android.content.Context

import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.log.NUIObdNXLog
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.obd.model.NUIObdDownloadResult
import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow
import com.callalin.platform.ui.obd.worker.NUIObdDownloadWorker
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the game information the download was started for; its manifest name and version describe
 * the resources reported on success.
 */
internal class NUIObdDownloadResultCollector(
    private val applicationContext: Context,
    private val errorCallbackWithPlexLog: (NUIError) -> Unit,
    private val onSuccess: (Map<String, String>, String) -> Unit,
    private val gameInformation: NXPGetGameInformationResponse
) : FlowCollector<NUIObdDownloadResult> {
    override suspend fun emit(result: NUIObdDownloadResult) {
        // A null files map is passed on as empty, so onSuccess never receives null.
        val downloadResultFilesMap = result.filesMap ?: emptyMap()
        val error = result.error
        // Foreground state is read once, before any side effect, and used both in the completion
        // log and in the notification decision.
        val isRunningForeground = NXApplicationUtil.isRunningForeground(applicationContext)

        with(applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager){
            // Clears the download progress notification before any result notification is posted.
            cancel(NUIObdDownloadWorker.NOTIFICATION_ID)
        }

        val message = if (error != null) {
                errorCallbackWithPlexLog(error)
                NUIObdNXLog.sendDownloadFailureLog(
                    error.code,
                    NUIObdDownloadSharedFlow.downloadedBytes.get()
                )
                NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_download_failure)
            } else {
                NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.DownloadResource){
                    it.put("downloaded_bytes", NUIObd.downloadInformation.totalBytes)
                    it.put("download_duration", result.downloadDuration)
                    it.put("patch_duration", result.resourcePatchDuration)
                    it.put("resource_version", gameInformation.manifestName)
                }
                onSuccess(downloadResultFilesMap, gameInformation.version)

                NUIObdNXLog.sendDownloadCompleteLog(
                    applicationContext,
                    NUIObdErrorCode.Success.code,
                    NUIObdDownloadSharedFlow.downloadedBytes.get(),
                    isRunningForeground,
                )
                NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_download_complete)
            }

        // When the app is finishing, callbacks and logs have already run; only the local
        // notification is skipped.
        if (NUIObd.isApplicationFinishing) return

        // Any error is notified, but a success only in the background; for example, a success
        // while in the foreground posts nothing.
        if (!isRunningForeground || error != null) {
            val title = NXApplicationUtil.getApplicationName(applicationContext)
            NUIObdNXLog.sendLocalPushLog(title, message)
            NUIObd.notifyDownloadResult(applicationContext, message)
        }
    }
}
