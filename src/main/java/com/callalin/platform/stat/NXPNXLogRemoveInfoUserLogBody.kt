/*
 * Asks NXDAnalytics to remove the InfoUser log body and hands the library's result to the listener
 * through NXPNXLog.dispatchResult. Before NXPNXLog is initialized, it makes no library call and
 * sends a failed NXLOG_NOT_INITIALIZE result instead.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun removeInfoUserLogBody(listener: NXPAnalyticsListener) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        NXPNXLog.dispatchResult(
            NXDCallbackManager.createAnalyticsResult(
                false,
                NXDErrorUtil.NXLOG_NOT_INITIALIZE
            ),
            listener
        )
        return
    }

    ToyLog.dd("Remove InfoUser LogBody")
    NXDAnalytics.removeInfoUserLogBody(
        listener = { result ->
            NXPNXLog.dispatchResult(result, listener)
        }
    )
}
