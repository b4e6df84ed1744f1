/*
 * Forwards a request to drop one extra common field, by key, to NXDAnalytics and relays its result
 * to the listener through NXPNXLog.dispatchResult. Before NXPNXLog is initialized, no library call
 * is made and the listener gets a failed NXLOG_NOT_INITIALIZE result instead.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun removeExtraCommonField(listener: NXPAnalyticsListener, key: String) {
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

    ToyLog.dd("NXLog removeExtraCommonField. key : \"$key")
    NXDAnalytics.removeExtraCommonField(key = key,
        listener = { resultData -> NXPNXLog.dispatchResult(resultData, listener) })

}
