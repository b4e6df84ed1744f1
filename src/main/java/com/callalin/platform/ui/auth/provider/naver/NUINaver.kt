/*
 * Adapts the Naver login SDK to the app's auth plugin, sign-in and OAuth interfaces. The
 * constructor checks the client settings from the app config and initializes the SDK. `login` runs
 * the SDK's authenticate flow, then calls `getUserInfo` to fetch the profile, and packs the token,
 * id and email into a Bundle for the listener. `signIn` calls `login` and turns that Bundle into
 * an `NXPProviderAuthenticationInfo`. All methods read the SDK's global state, such as the current
 * token, the login state and the last error. That state is only usable after the constructor has
 * run.
 */
package com.callalin.platform.ui.auth.provider.naver

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode.NAVERCHN_FORCE_DESTROYED
import com.callalin.core.requestpostman.constants.NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED
import com.callalin.core.requestpostman.constants.NXToyErrorCode.NAVERCHN_LOGIN_FAILED
import com.callalin.core.requestpostman.constants.NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED
import com.callalin.core.requestpostman.constants.NXToyErrorCode.NAVERCHN_NOT_CONNECTED
import com.callalin.core.requestpostman.constants.NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED
import com.callalin.core.requestpostman.constants.NXToyErrorCode.SUCCESS
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.auth.NXPOAuth
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

class NUINaver(applicationContext: Context) :
    NPAuthPlugin(applicationContext), NXPSignIn, NXPOAuth {
    init {
        NXPApplicationConfigManager.getInstance().run {
            // If any of the three values is empty, the constructor throws, so the SDK is never
            // initialized and no instance exists.
            if (this.naverOAuthClientId.isEmpty() || this.naverOAuthClientSecret.isEmpty() || this.naverOAuthClientName.isEmpty()) {
                throw Exception("Naver OAuth Client ID, Client Secret, Client Name must be set in AndroidManifest.xml")
            }
            NaverIdLoginSDK.showMarketLink = false
            // This must run before the other `NaverIdLoginSDK` calls in this class, since they all
            // read state the SDK sets up here.
            NaverIdLoginSDK.initialize(
                applicationContext,
                this.naverOAuthClientId,
                this.naverOAuthClientSecret,
                this.naverOAuthClientName
            )
            ToyLog.it(
                Authentication.AUTHENTICATION,
                NXPIntegrationTestCode.ActivateNaverLogin,
                "NXPNaver(), clientID:" + this.naverOAuthClientId + ", clientSecret:****" + ", clientName:" + this.naverOAuthClientName
            )
        }
    }

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeNaver.value
    }

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        // The listener gets a result only when it is non-null, and a null token reports
        // `NAVERCHN_GET_TOKEN_FAILED`.
        val accessToken: String? = NaverIdLoginSDK.getAccessToken()
        if (accessToken != null && listener != null) {
            val bundle = Bundle()
            // The token is stored with the prefix, so a token "abc" becomes "Bearer abc".
            bundle.putString("KEY_ACCESSTOKEN", BEARER_AUTHENTICATION_PREFIX + accessToken)
            listener.onResult(SUCCESS.code, "", bundle)
            return
        }
        listener?.onResult(NAVERCHN_GET_TOKEN_FAILED.code, "", null)
    }

    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        // Only `OK` counts as connected, and every other login state reports
        // `NAVERCHN_NOT_CONNECTED`.
        when (NaverIdLoginSDK.getState()) {
            NidOAuthLoginState.OK -> {
                listener?.onResult(SUCCESS.code, "", null)
            }

            else -> {
                listener?.onResult(NAVERCHN_NOT_CONNECTED.code, "", null)
            }
        }
    }

    override fun isConnected(): Boolean {
        return NaverIdLoginSDK.getState() == NidOAuthLoginState.OK
    }

    override fun login(activity: Activity, listener: NPAuthListener?) {
        NaverIdLoginSDK.authenticate(activity, object : OAuthLoginCallback {
            override fun onSuccess() {
                ToyLog.dd("NaverIdLoginSDK authenticate onSuccess")
                // The lambda is passed as the `NPAuthListener`; `getUserInfo` first checks
                // `isConnected`, which a successful authenticate should satisfy.
                getUserInfo(activity) { resultCode, errorDetail, bundle ->
                    when (SUCCESS.code) {
                        resultCode -> {
                            dispatchResult(SUCCESS.code, "", bundle)
                        }

                        else -> {
                            ToyLog.e(
                                Authentication.AUTHENTICATION,
                                "Naver getUserInfo failed when login. resultCode: $resultCode, errorDetail: $errorDetail"
                            )
                            // A profile failure is reported as a login failure with an empty
                            // detail, and the original detail goes only to the log.
                            dispatchResult(NAVERCHN_LOGIN_FAILED.code, "", null)
                        }
                    }
                }
            }

            override fun onFailure(httpStatus: Int, message: String) {
                handleErrorResult()
            }

            override fun onError(errorCode: Int, message: String) {
                handleErrorResult()
            }

            // Both SDK failure callbacks ignore their own arguments and read the error code and
            // description the SDK recorded last.
            fun handleErrorResult() {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDesc = NaverIdLoginSDK.getLastErrorDescription()
                ToyLog.dd("NaverIdLoginSDK authenticate onFailure errorCode:$errorCode, errorDesc:$errorDesc")
                val errorDetail = "naver errcode: $errorCode, errdesc: $errorDesc"
                when (errorCode) {
                    // A user cancel and a server access-denied both reach the caller as
                    // `NAVERCHN_LOGIN_USER_CANCELED`.
                    NidOAuthErrorCode.CLIENT_USER_CANCEL.code,
                    NidOAuthErrorCode.SERVER_ERROR_ACCESS_DENIED.code -> {
                        dispatchResult(
                            NAVERCHN_LOGIN_USER_CANCELED.code,
                            errorDetail,
                            null
                        )
                    }

                    NidOAuthErrorCode.ACTIVITY_IS_SINGLE_TASK.code -> {
                        dispatchResult(
                            NAVERCHN_FORCE_DESTROYED.code,
                            errorDetail,
                            null
                        )
                    }

                    else -> {
                        dispatchResult(NAVERCHN_LOGIN_FAILED.code, errorDetail, null)
                    }
                }
            }

            // Delivers the result to the listener on the main thread
            fun dispatchResult(resultCode: Int, errorDetail: String, bundle: Bundle?) {
                // Every outcome of `login` passes through here, so the listener runs on the main
                // thread whichever thread the SDK called back on. Each call creates a fresh scope
                // that nothing cancels.
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onResult(resultCode, errorDetail, bundle)
                }
            }
        })

    }

    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        // Success is reported without checking what the SDK's logout did.
        NaverIdLoginSDK.logout()
        listener?.onResult(SUCCESS.code, "", null)
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        // This guard returns `NAVERCHN_TOKEN_EXPIRED` before any network call when the login state
        // is not `OK`.
        if (!this.isConnected()) {
            listener?.onResult(NAVERCHN_TOKEN_EXPIRED.code, "", null)
            return
        }

        val nidOAuthLogin = NidOAuthLogin()
        nidOAuthLogin.callProfileApi(object : NidProfileCallback<NidProfileResponse> {
            override fun onSuccess(result: NidProfileResponse) {
                ToyLog.dd("NaverIdLoginSDK callProfileApi onSuccess result:$result")
                // With a null listener, a fetched profile is simply discarded.
                if (listener != null) {
                    val bundle = Bundle()
                    // A missing token becomes "", so the Bundle then holds just "Bearer ".
                    val accessToken = NaverIdLoginSDK.getAccessToken() ?: ""
                    bundle.putString("KEY_ACCESSTOKEN", "$BEARER_AUTHENTICATION_PREFIX$accessToken")
                    // A null profile or null field is stored as an empty string, so id and email
                    // are never null in a success Bundle.
                    bundle.putString("KEY_ID", result.profile?.id ?: "")
                    bundle.putString("KEY_EMAIL", result.profile?.email ?: "")
                    listener.onResult(SUCCESS.code, "", bundle)
                }
            }

            override fun onFailure(httpStatus: Int, message: String) {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDesc = NaverIdLoginSDK.getLastErrorDescription()
                // Every profile failure is reported as `NAVERCHN_TOKEN_EXPIRED`, with the detail
                // "code description" built from the SDK's last error.
                listener?.onResult(NAVERCHN_TOKEN_EXPIRED.code, "$errorCode $errorDesc", null)
            }

            override fun onError(errorCode: Int, message: String) {
                // `onError` reuses `onFailure`, passing its error code into the `httpStatus` slot,
                // which `onFailure` does not read.
                onFailure(errorCode, message)
            }
        })
    }

    override fun getFriends(applicationContext: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        // Friend lists are not supported here, and the listener gets this fixed code with the text
        // "not supported".
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun refreshAccessToken(
        applicationContext: Context,
        callback: NXPOAuth.RefreshAccessTokenCallback
    ) {
        // `refreshToken` is a suspending call, so it runs inside a coroutine launched on the main
        // dispatcher, and the callback fires there too.
        CoroutineScope(Dispatchers.Main).launch {
            // A false result means the refresh failed, and the callback gets the SDK's last error
            // code as text plus its description.
            if (!NidOAuthLogin().refreshToken()) {
                callback.onFailure(
                    NAVERCHN_TOKEN_EXPIRED.code,
                    NaverIdLoginSDK.getLastErrorCode().toString(),
                    NaverIdLoginSDK.getLastErrorDescription()
                )
                return@launch
            }
            // Inside `run`, `this` is the nullable token string, not the plugin.
            NaverIdLoginSDK.getAccessToken().run {
                ToyLog.dd("NaverIdLoginSDK refreshAccessToken accessToken:$this")

                // A refresh that reports success but leaves a null or empty token is still treated
                // as a failure.
                if (this.isNullOrEmpty()) {
                    callback.onFailure(
                        NAVERCHN_TOKEN_EXPIRED.code,
                        NaverIdLoginSDK.getLastErrorCode().toString(),
                        NaverIdLoginSDK.getLastErrorDescription()
                    )
                } else {
                    callback.onSuccess(BEARER_AUTHENTICATION_PREFIX + this)
                }
            }
        }
    }

    override fun signIn(
        activity: Activity,
        listener: NXPProviderAuthenticationListener
    ) {
        // The lambda serves as the `NPAuthListener`, so it receives whatever `login` dispatches on
        // the main thread.
        this.login(activity) { resultCode, errorDetail, bundle ->
            if (SUCCESS.code != resultCode) {
                // The provider's code and detail are passed through unchanged in an `NXPAuthError`
                // whose third field is empty.
                listener.onFailure(
                    NXPAuthError(
                        resultCode, errorDetail,
                        ""
                    )
                )
                return@login
            }

            val id = bundle?.getString("KEY_ID")
            // The "" default covers only a missing key; when `bundle` is null, `userToken` is
            // still null.
            val userToken = bundle?.getString("KEY_ACCESSTOKEN", "")
            val email = bundle?.getString("KEY_EMAIL")
            // The email is masked in the log, and "pw" is a literal rather than a secret.
            ToyLog.d(
                Authentication.AUTHENTICATION,
                "naver id:$id , pw:pw, email:" + NXStringUtil.getMaskedEmail(email)
            )

            // The token, including its "Bearer " prefix, is handed over as a char array, or null
            // when there was none.
            listener.onSuccess(
                NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeNaver.value,
                    id,
                    userToken?.toCharArray(),
                    email
                )
            )
        }
    }

    companion object {
        private const val BEARER_AUTHENTICATION_PREFIX = "Bearer "
        private const val SERVICE_NAME = "naver"
    }
}
