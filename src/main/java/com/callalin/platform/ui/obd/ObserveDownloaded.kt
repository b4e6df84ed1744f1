package com.callalin.platform.ui.obd

import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow

internal suspend fun observeDownloaded(
    onDownloaded: (Map<String, String>, String) -> Unit
) {
    // Uses collect, not collectLatest, so every completed download reaches the callback.
    NUIObdDownloadSharedFlow.onDownloaded.collect { (filesMap, version) ->
        onDownloaded(filesMap, version)
    }
}
