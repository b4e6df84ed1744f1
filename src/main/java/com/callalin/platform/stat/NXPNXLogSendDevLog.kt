/*
 * Queues a developer log with its level and message in NXDAnalytics and relays the library's
 * result to the listener through NXPNXLog.dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun sendDevLog(listener: NXPAnalyticsListener, level: Int, message: String) {
    // Before initialization, nothing is queued; the listener receives a failed
    // NXLOG_NOT_INITIALIZE result and the function returns.
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(
                false,
                NXDErrorUtil.NXLOG_NOT_INITIALIZE
            ),
            listener
        )
        return
    }
    // Unlike sendFunnel and sendNXLog, this path does not call restartLogSenderIfNeeded before
    // queueing.
    ToyLog.dd("NXLog enqueue sendDevLog.")
    NXDAnalytics.enqueueDevLog(level, message) { resultData ->
        NXPNXLog.dispatchResult(resultData, listener)
    }
}
