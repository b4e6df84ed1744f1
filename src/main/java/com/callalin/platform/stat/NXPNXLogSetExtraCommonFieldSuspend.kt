/*
 * Sets one extra common field by key and value in NXDAnalytics, passing either the SDK's callback
 * result or a local not-initialized failure to the optional listener via NXPNXLog.dispatchResult.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

suspend fun setExtraCommonFieldSuspend(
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
    ToyLog.dd("NXLog setExtraCommonField. key : \"$key\" value : \"$value")
    // Key and value may be null and are passed on here without any checks.
    NXDAnalytics.setExtraCommonField(key, value) { result ->
        NXPNXLog.dispatchResult(result, nxpAnalyticsListener)
    }
}
