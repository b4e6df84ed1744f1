/*
 * Stand-in for the Naver sign-in SDK (com.navercorp.nid), which Maven Central does not serve.
 * Called members only, written from this project's callers. A real sign-in cannot happen here:
 * authentication fails and the state stays "not signed in"; logout works.
 */
package com.navercorp.nid

import android.app.Activity
import android.content.Context
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback

object NaverIdLoginSDK {
    var showMarketLink: Boolean = true

    private var initialized = false
    private var accessToken: String? = null
    private var lastErrorCode = NidOAuthErrorCode.NONE
    private var lastErrorDescription: String? = null

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        initialized = true
    }

    fun getAccessToken(): String? = accessToken

    fun getState(): NidOAuthLoginState = when {
        !initialized -> NidOAuthLoginState.NEED_INIT
        accessToken == null -> NidOAuthLoginState.NEED_LOGIN
        else -> NidOAuthLoginState.OK
    }

    /** No sign-in service is reachable from the stand-in, so every attempt ends as an error. */
    fun authenticate(activity: Activity, callback: OAuthLoginCallback) {
        lastErrorCode = NidOAuthErrorCode.SERVICE_UNAVAILABLE
        lastErrorDescription = "the Naver sign-in service is not available"
        callback.onError(-1, lastErrorDescription!!)
    }

    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode

    fun getLastErrorDescription(): String? = lastErrorDescription

    fun logout() {
        accessToken = null
        lastErrorCode = NidOAuthErrorCode.NONE
        lastErrorDescription = null
    }
}
