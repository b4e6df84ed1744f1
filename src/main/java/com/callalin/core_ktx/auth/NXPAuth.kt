package com.callalin.core_ktx.auth

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import kr.co.callalin.npaccount.auth.request.NXPGetJoinServiceListByNpsnRequest
import kr.co.callalin.npaccount.auth.request.NXPIssueWebTokenRequest
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest
import kr.co.callalin.npaccount.auth.result.NXPIssueWebTokenResult

/** Sign-in requests of the platform server that the UI layer calls. */
object NXPAuth {
    interface EncryptForIdentityVerificationCallback {
        fun onComplete(state: String, webToken: String)
        fun onFailure(error: NXPError)
    }

    /** Drops the signed-in user's credential and session. */
    fun clearAuthInfo() {
        NXToySessionManager.getInstance().onDiscardCredential()
    }

    fun issueWebToken(callback: EncryptForIdentityVerificationCallback) {
        NXToyRequestPostman.getInstance().postRequest(NXPIssueWebTokenRequest()) { result ->
            val tokenResult = result as NXPIssueWebTokenResult
            if (result.errorCode == 0) {
                callback.onComplete(tokenResult.result.state.orEmpty(), tokenResult.result.webToken.orEmpty())
            } else {
                callback.onFailure(NXPError(result.errorCode, result.errorText.orEmpty(), result.errorDetail.orEmpty()))
            }
        }
    }

    fun getServiceListByUser(loginType: Int, callback: (NXToyResult) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXPGetJoinServiceListByNpsnRequest(loginType)) { callback(it) }
    }

    /** Security state of a user who signed in with a provider (OTP step). */
    fun getUserSecurityInfo(loginType: Int, id: String, encryptedMemberSN: String, email: String, callback: (NXToyResult) -> Unit) =
        securityInfo(mapOf("loginType" to loginType, "id" to id, "encryptedMemberSN" to encryptedMemberSN, "email" to email), callback)

    /** Security state of the auto sign-in user with this member SN. */
    fun getUserSecurityInfo(authorizationCode: String, memberSN: Long, otpDeviceId: String, callback: (NXToyResult) -> Unit) =
        securityInfo(mapOf("authorizationCode" to authorizationCode, "memberSN" to memberSN, "otpDeviceId" to otpDeviceId), callback)

    /** Security state of the auto sign-in Arena user. */
    fun getArenaUserSecurityInfo(arenaId: String, otpDeviceId: String, callback: (NXToyResult) -> Unit) =
        securityInfo(mapOf("arenaId" to arenaId, "otpDeviceId" to otpDeviceId), callback)

    private fun securityInfo(values: Map<String, Any>, callback: (NXToyResult) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXToyGetUserSecurityInfoRequest(values)) { callback(it) }
    }
}
