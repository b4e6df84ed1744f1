/*
 * Hands the current game state message to NXDAnalytics.setCurrGameState and relays the result to
 * an optional listener through NXPNXLog.dispatchResult. Before NXPNXLog is initialized, the
 * listener receives a failed NXLOG_NOT_INITIALIZE result and no state is sent.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

internal suspend fun setCurrentGameState(listener: NXPAnalyticsListener?, stateMessage: String) {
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

    ToyLog.dd("NXLog setCurrentGameState. stateMessage : $stateMessage")
    NXDAnalytics.setCurrGameState(stateMessage) { resultData ->
        NXPNXLog.dispatchResult(resultData, listener)
    }
}
