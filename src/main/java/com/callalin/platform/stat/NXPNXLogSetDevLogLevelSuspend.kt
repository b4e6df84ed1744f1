/*
 * Forwards a developer log level to NXDAnalytics and routes the outcome, success or failure, to
 * the optional listener through NXPNXLog.dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

suspend fun setDevLogLevelSuspend(nxpAnalyticsListener: NXPAnalyticsListener?, logLevel: Int) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.")
        // Before initialization the SDK is skipped, yet the listener still receives a failure
        // result.
        val result = NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        NXPNXLog.dispatchResult(result, nxpAnalyticsListener)
        return
    }

    ToyLog.dd("NXLog setDevLogLevel.")
    NXDAnalytics.setDevLogLevel(logLevel) { result ->
        NXPNXLog.dispatchResult(result, nxpAnalyticsListener)
    }
}
