/*
 * Resets the stored account number and session id to null, then clears the NXDAnalytics user info.
 * If NXPNXLog is not initialized it returns silently, and there is no listener to notify.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics

internal fun NXPNXLog.clearUserInfoTask() {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        return
    }
    NXPNXLog.userInfo.setAccountNo(null)
    NXPNXLog.userInfo.setSessionId(null)
    ToyLog.dd("clear NXPUserInfo")
    NXDAnalytics.setUserInfo(null)
}
