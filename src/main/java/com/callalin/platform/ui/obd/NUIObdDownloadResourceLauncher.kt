package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts three sibling coroutines in this scope and returns without waiting for them. Cancelling
 * the scope stops all three, and the launch order does not order their work.
 */
internal fun CoroutineScope.downloadResourceLauncher(
    onProgress : (String) -> Unit,
    applicationContext: Context,
    onDownloaded : (String, String) -> Unit,
    errorCallbackWithPlexLog : (NUIError) -> Unit,
    onSuccess: (Map<String, String>, String) -> Unit,
    gameInformation: NXPGetGameInformationResponse
) {
    // The progress observer is executed in a separate coroutine in this scope.
    launch { observeDownloadProgress(onProgress, applicationContext) }
    // The downloaded-file observer is executed in a separate coroutine in this scope.
    launch { observeDownloaded(onDownloaded) }
    // The downloadResourceCollector is executed in a separate coroutine in this scope.
    launch { downloadResourceCollector(applicationContext, errorCallbackWithPlexLog, onSuccess, gameInformation) }
}
