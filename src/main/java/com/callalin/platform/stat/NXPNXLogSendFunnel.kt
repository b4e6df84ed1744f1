/*
 * Queues a funnel log under funnelName in NXDAnalytics, attaching funnelInfo when it is present,
 * and relays the result to an optional listener through NXPNXLog.dispatchResult. NXPNXLog must be
 * initialized, and restartLogSenderIfNeeded(false) runs before either enqueue.
 */
package com.callalin.platform.stat

import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun sendFunnel(
    listener: NXPAnalyticsListener?,
    funnelInfo: String?,
    funnelName: String,
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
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

    // When NXStringUtil.isNull reports funnelInfo as null, the funnel is queued with null info and
    // no debug log. Otherwise funnelInfo is logged and passed on as given.
    if (NXStringUtil.isNull(funnelInfo)) {
        NXDAnalytics.enqueueFunnelLog(
            funnelName,
            null,
            listener = {
                NXPNXLog.dispatchResult(it, listener)
            },
        )
        return
    }

    ToyLog.dd("NXLog : enqueueLog $funnelInfo")
    NXDAnalytics.enqueueFunnelLog(
        funnelName,
        funnelInfo,
        listener = {
            NXPNXLog.dispatchResult(it, listener)
        },
    )
}
