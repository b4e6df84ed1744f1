/*
 * Queues an error log with its code and comment in NXDAnalytics and reports the outcome to the
 * listener via NXPNXLog.dispatchResult. If NXPNXLog is not initialized, the listener gets an
 * immediate failure with NXLOG_NOT_INITIALIZE instead.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal fun NXPNXLog.enqueueErrorLogTask(
    listener: NXPAnalyticsListener,
    errorCode: Int,
    comment: String
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
            listener
        )
        return
    }
    // This is reached only past the init guard and runs before the entry is queued.
    NXPNXLog.restartLogSenderIfNeeded(false)

    ToyLog.dd("NXLog enqueue ErrorLog.")
    NXDAnalytics.enqueueErrorLog(
        errorCode,
        comment
    ) { result ->
        NXPNXLog.dispatchResult(result, listener)
    }
}
