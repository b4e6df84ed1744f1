/*
 * Queues a log entry of the given type and data in NXDAnalytics, after checking that NXPNXLog is
 * initialized and calling restartLogSenderIfNeeded(false). The listener, which may be null,
 * receives the library's result through NXPNXLog.dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun sendNXLog(listener: NXPAnalyticsListener?, type: String, logData: String) {
    // Before initialization, nothing is queued and the listener gets a failed NXLOG_NOT_INITIALIZE
    // result; this branch logs with ToyLog.d rather than dd.
    if (!NXPNXLog.isInitialized) {
        ToyLog.d(message = "NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(
                false,
                NXDErrorUtil.NXLOG_NOT_INITIALIZE,
            ),
            listener,
        )
        return
    }

    NXPNXLog.restartLogSenderIfNeeded(false)

    ToyLog.dd("NXLog.sendNXLog")
    NXDAnalytics.enqueueLog(
        type,
        logData,
        listener = { resultData ->
            NXPNXLog.dispatchResult(resultData, listener)
        },
    )
}
