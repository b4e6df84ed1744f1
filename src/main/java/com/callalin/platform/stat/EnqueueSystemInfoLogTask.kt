/*
 * Queues a system-info log carrying optional extraInfo through NXDAnalytics and relays the
 * callback result to the listener via NXPNXLog.dispatchResult. When NXPNXLog is not initialized,
 * it sends an NXLOG_NOT_INITIALIZE failure instead.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal fun NXPNXLog.enqueueSystemInfoLogTask(listener: NXPAnalyticsListener, extraInfo: Any?) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
            listener
        )
        return
    }

    ToyLog.dd("NXLog enqueue SystemInfoLog.")

    // extraInfo may be null and is passed on as is, and no restartLogSenderIfNeeded call comes
    // before it.
    NXDAnalytics.enqueueSystemInfoLog(extraInfo) { result ->
        NXPNXLog.dispatchResult(result, listener)
    }
}
