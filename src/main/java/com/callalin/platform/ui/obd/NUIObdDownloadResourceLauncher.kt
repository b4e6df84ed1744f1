package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts three sibling coroutines in this scope and returns without waiting for them. Cancelling
 * the scope stops all three, and the launch order does not order their work.
 */
internal fun CoroutineScope.downloadResourceLauncher(
    onProgress : (Int) -> Unit,
    applicationContext: Context,
    onDownloaded : (Int, String) -> Unit,
    errorCallbackWithPlexLog : (NXPError) -> Unit,
    onSuccess: (Int, String) -> Unit,
    gameInformation: NXPGetGameInformationResponse
) {
    // The progressReporter is executed in a separate coroutine in this scope.
    launch { progressReporter(onProgress, applicationContext) }
    // The completionReporter is executed in a separate coroutine in this scope.
    launch { completionReporter(onDownloaded) }
    // The downloadResourceCollector is executed in a separate coroutine in this scope.
    launch { downloadResourceCollector(applicationContext, errorCallbackWithPlexLog, onSuccess, gameInformation) }
}
