/*
 * Stores one user extra-info key/value pair through NXDAnalytics; a call made before NXPNXLog is
 * initialized returns early after dispatching a failure result to the listener.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

suspend fun setUserExtraInfoSuspend(
    nxpAnalyticsListener: NXPAnalyticsListener?,
    key: String?,
    value: String?,
) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        val result = NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        NXPNXLog.dispatchResult(result, nxpAnalyticsListener)
        return
    }
    ToyLog.dd("NXLog enqueue setUserExtraInfo.")
    // The listener receives whatever result the SDK's callback reports.
    NXDAnalytics.setUserExtraInfo(key, value) { result ->
        NXPNXLog.dispatchResult(result, nxpAnalyticsListener)
    }
}
