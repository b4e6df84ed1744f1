package com.callalin.core.requestpostman.interfaces

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential

/**
 * A request that can tell an expired auth token from its error code and get a new one.
 */
interface NXPToyTokenExpiryHandler {
    enum class AuthState {
        Normal,
        UnauthorizedAuthToken,
        ExpiredAuthToken
    }

    fun interface TokenRefreshSuccessCallback {
        fun onSuccess(token: String)
    }

    fun interface TokenRefreshFailureCallback {
        fun onFailed(errorCode: Int, errorText: String, errorDetail: String)
    }

    var authRequestCredential: NXPAuthRequestCredential

    fun updateWith(npToken: String)

    fun validateAuth(errorCode: Int): AuthState

    fun refreshToken(successCallback: TokenRefreshSuccessCallback, failureCallback: TokenRefreshFailureCallback)
}
