/*
 * Relays each downloaded file name and path pair to onDownloaded as it is emitted.
 */
package com.callalin.platform.ui.obd

import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow

internal suspend fun observeDownloaded(
    onDownloaded: (String, String) -> Unit
) {
    NUIObdDownloadSharedFlow.onDownloaded.collect { (fileName, filePath) ->
        onDownloaded(fileName, filePath)
    }
}
