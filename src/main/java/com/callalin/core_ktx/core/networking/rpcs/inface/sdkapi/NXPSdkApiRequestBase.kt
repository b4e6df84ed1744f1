/*
 * Holds what every SdkApi request shares: the SdkApi server URL, fixed client headers and
 * auth-token expiry handling. A process-wide map keeps the newest token per credential, and
 * updateAuthToken reads it, so a request built with an older token can still send the newer one.
 * validateAuth classifies an error code, refreshToken asks SdkApi for a new token, and updateWith
 * records that token in the map and in this request's credential.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request.NXPCreateAuthTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response.NXPCreateAuthTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * 모든 SdkApi 로 요청하는 것들의 공통적인 부분을 담당한다.
 */
abstract class NXPSdkApiRequestBase : NXPInfaceRequestBase(), NXPToyTokenExpiryHandler {
    private companion object {
        /** The token last made for each sign-in credential, which that sign-in's later requests send. */
        val sessionTokens = ConcurrentHashMap<NXPAuthRequestCredential, String>()
    }

    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)
    /**
     * Evaluated once per instance, so the os value read here stays fixed for that request.
     */
    override val headers: Map<String, Any> = run {
        val preference = NXToyCommonPreferenceController.getInstance()
        mapOf(
            "client-type" to "toy-sdk",
            "os" to preference.getOs(),
            "sdk-ver" to "1.6.25",
        )
    }
    override val additionalHeaders: Map<String, Any> = mapOf()

    /**
     * auth-token 헤더에 현재 npToken 을 담은 새 맵을 반환한다.
     */
    internal fun Map<String, Any>.updateAuthToken(): Map<String, Any> {
        return this.toMutableMap().also {
            // Looks first at the stored session token, then at the credential's own npToken, then
            // falls back to an empty string. If the credential holds token A but updateWith(B) was
            // called under an equal credential key, B is sent. The map is copied first, so the
            // receiver is left unchanged.
            it["auth-token"] = sessionTokens[authRequestCredential] ?: authRequestCredential.npToken ?: ""
        }
    }

    override fun updateWith(npToken: String) {
        // This line runs before the copy below, so the token is stored under the credential as it
        // was before, and other requests that still hold that credential find it.
        sessionTokens[authRequestCredential] = npToken
        authRequestCredential = authRequestCredential.copyWith(npToken)
    }

    /**
     * Only codes 205001 and 205002 give an auth state other than Normal.
     */
    override fun validateAuth(errorCode: Int): NXPToyTokenExpiryHandler.AuthState {
        return when (errorCode) {
            NXPSdkApiErrorCode.UnauthorizedAuthToken.code -> NXPToyTokenExpiryHandler.AuthState.UnauthorizedAuthToken
            NXPSdkApiErrorCode.ExpiredAuthToken.code -> NXPToyTokenExpiryHandler.AuthState.ExpiredAuthToken
            else -> NXPToyTokenExpiryHandler.AuthState.Normal
        }
    }

    override fun refreshToken(
        successCallback: NXPToyTokenExpiryHandler.TokenRefreshSuccessCallback,
        failureCallback: NXPToyTokenExpiryHandler.TokenRefreshFailureCallback,
    ) {
        // MainScope runs on the main dispatcher, so both callbacks run on the main thread, while
        // the network call moves to IO.
        MainScope().launch {
            val createRefreshTokenResult = createRefreshToken()
            if (createRefreshTokenResult.isSuccess) {
                val response = createRefreshTokenResult.getOrThrow()
                // If the response has a null authToken, this still reports success, passing an
                // empty string.
                successCallback.onSuccess(response.result.authToken ?: "")
            }
            // Runs only when the result holds an exception, so each refresh fires exactly one of
            // the two callbacks.
            createRefreshTokenResult.exceptionOrNull()?.let { t ->
                t as NXPError
                ToyLog.e(
                    DefaultCategory.COMMON,
                    "Refresh token failed. errorCode: ${t.errorCode}, errorText: ${t.errorText}, errorDetail: ${t.errorDetail}"
                )
                failureCallback.onFailed(t.errorCode, t.errorText, t.errorDetail)
            }
        }
    }

    private suspend fun createRefreshToken(): Result<NXPCreateAuthTokenResponse> = withContext(
        context = Dispatchers.IO
    ) {
        // Built from the current credential, so it carries whatever token updateWith last stored
        // on this instance.
        NXPSdkApiRequestManager().execute<NXPCreateAuthTokenResponse>(
            request = NXPCreateAuthTokenRequest(credential = authRequestCredential),
            responseClass = NXPCreateAuthTokenResponse::class.java
        )
    }
}
