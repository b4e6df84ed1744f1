/*
 * Queues a stage log, identified by an integer stageCode plus a comment, in NXDAnalytics and
 * relays its callback result to the listener through NXPNXLog.dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal fun NXPNXLog.enqueueStageLogTask(
    listener: NXPAnalyticsListener,
    stageCode: Int,
    comment: String
) {
    // Before initialization the listener still receives a result, success false with
    // NXLOG_NOT_INITIALIZE, and nothing is queued.
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE),
            listener
        )
        return
    }
    NXPNXLog.restartLogSenderIfNeeded(false)

    ToyLog.dd("NXLog enqueue StageLog.")
    NXDAnalytics.enqueueStageLog(
        stageCode,
        comment
    ) { result ->
        NXPNXLog.dispatchResult(result, listener)
    }
}
