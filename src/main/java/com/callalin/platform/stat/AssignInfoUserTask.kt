/*
 * Passes a key/value pair to NXDAnalytics.assignInfoUser once NXPNXLog is initialized. Before
 * that, it answers the listener at once with a failed NXLOG_NOT_INITIALIZE result. Both paths
 * deliver through NXPNXLog.dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal fun NXPNXLog.assignInfoUserTask(
    listener: NXPAnalyticsListener,
    key: String,
    value: Any?
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
            listener
        )
        return
    }

    ToyLog.dd("NXLog enqueue assignInfoUser.")

    // Unlike the enqueue tasks, this does not call restartLogSenderIfNeeded first.
    NXDAnalytics.assignInfoUser(
        key,
        value
    ) { result ->
        NXPNXLog.dispatchResult(result, listener)
    }
}
