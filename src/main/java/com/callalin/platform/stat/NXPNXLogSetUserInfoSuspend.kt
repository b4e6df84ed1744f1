/*
 * Copies the current session's identity into the shared NXPNXLog.userInfo and passes it to
 * NXDAnalytics.setUserInfo; with no listener parameter, an uninitialized log only logs a message
 * and returns.
 */
package com.callalin.platform.stat

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.datasdk.NXDAnalytics

suspend fun setUserInfoSuspend() {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init. send fail.")
        return
    }
    val session = NXToySessionManager.getInstance().session
    // A null or empty user ID falls back to "0", giving guid "0" and npsn 0.
    val userId: String = if (NXPStringUtil.isNullOrEmpty(session.userId)) { "0" } else { session.userId }
    NXPNXLog.userInfo.apply {
        guid = userId
        npsn = userId.toLong()
        umk = session.getUMKey()
        nexonSn = NXPNXLog.getNexonSN(session)
        // The environment type is set only for a nonzero Nexon SN, and is null otherwise.
        nexonSnType = if (nexonSn != 0L) NXPNXLog.getAuthEnvironment() else null
        tpaType = session.type.toString()
    }
    val userInfo = NXPNXLog.userInfo
    ToyLog.dd(
        "NXLog : userInfo.npsn: ${userInfo.npsn}, " +
            "userInfo.guid: ${userInfo.guid}, " +
            "userInfo.umk: ${userInfo.umk}, " +
            "userInfo.nexonSn: ${userInfo.nexonSn}, " +
            "userInfo.nexonSnType: ${userInfo.nexonSnType}, " +
            "userInfo.tpaType: ${userInfo.tpaType}",
    )
    NXDAnalytics.setUserInfo(userInfo)
}
