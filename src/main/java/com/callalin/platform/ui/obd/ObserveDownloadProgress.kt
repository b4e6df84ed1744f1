/*
 * Forwards each download progress value to onProgress as JSON and refreshes the progress
 * notification; collectLatest cancels a step still running when newer progress arrives.
 */
package com.callalin.platform.ui.obd

import android.content.Context

import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow

import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeDownloadProgress(
    onProgress: (String) -> Unit,
    applicationContext: Context
) {
    NUIObdDownloadSharedFlow.onProgress.collectLatest { progress ->
        onProgress(progress.toJsonString())
        NUIObd.notifyDownloadProgress(applicationContext, progress)
    }
}
