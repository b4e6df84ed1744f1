/*
 * Hands a type and log string to NXDAnalytics.enqueueLogOnlyOnce, which does the once-only
 * handling. The listener receives that call's result through NXPNXLog.dispatchResult, or an
 * immediate NXLOG_NOT_INITIALIZE failure when NXPNXLog is not initialized.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal fun NXPNXLog.enqueueLogOnlyOnceTask(
    listener: NXPAnalyticsListener,
    type: String,
    logData: String
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
            listener
        )
        return
    }
    // This is reached only when initialized and precedes the enqueue call.
    NXPNXLog.restartLogSenderIfNeeded(false)

    ToyLog.dd("NXLog enqueueLogOnlyOnce.")
    NXDAnalytics.enqueueLogOnlyOnce(
        type,
        logData
    ) { result ->
        NXPNXLog.dispatchResult(result, listener)
    }
}
