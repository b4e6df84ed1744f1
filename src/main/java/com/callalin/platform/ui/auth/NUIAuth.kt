/*
 * Acts as the static entry point for UI-side authentication flows: sign-out, account deletion,
 * guest and local credential removal, password reset dialogs, terms agreement, parental identity
 * verification, account-deletion alerts and Arena account migration. Most flows report through a
 * callback taking NUIError?, where null means success and a non-null value carries a code and
 * localized text. Sign-out runs as a chain: signOut optionally confirms with a dialog, then
 * internalSignOut calls requestSignOut to log out on the server and clear auth info, then
 * disconnectAuthProvider drops SNS links and logs out the provider, and only then reports.
 * deleteAccount ends in the same internalSignOut chain, and applicationContext must be assigned
 * before any of these paths run.
 */
package com.callalin.platform.ui.auth

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core.util.NXActivityUtil
import com.callalin.core.util.NXCollectionsUtil
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.auth.NXPUpdatedUser
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.playnow.NXPLocalCredential
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.account.NUIAccountDeletionAlertInfo
import com.callalin.platform.ui.auth.account.NUIAccountFactory
import com.callalin.platform.ui.auth.account.view.NXPAccountDeletionAlertDialog
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationDialog
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaChangePasswordDialog
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaPasswordDialog
import com.callalin.platform.ui.auth.provider.arena.view.NXPArenaResetPasswordDialog
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import com.callalin.platform.ui.auth.provider.playnow.NXPPlayNow
import com.callalin.platform.ui.auth.sns.NXPSNSManager
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.listener.NUIAlertDialogCallback
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.NXPPolicyManager
import com.callalin.platform.ui.util.NUIBindingAdapter
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.concurrent.atomic.AtomicReference
import kr.co.callalin.npaccount.auth.request.NXPSendEmailForUnprotectNUserRequest
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo

object NUIAuth {
    /**
     * Must be assigned before internalSignOut, disconnectAuthProvider, signOut's confirmation text
     * or the reset-password cancel handlers run; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context

    @JvmStatic
    fun agreeTermsIfHasAdditionalTerms(activity: Activity, termsList: List<NXToyTerm>, listener: NUILegacyListener) {
        // Receives the token delivered by the second lambda of checkAdditionalTermsFromEnterToy;
        // getAndSet(null) below consumes it, so if no token arrived the updated user is built with
        // a null token.
        val updatedUserIdHolder: AtomicReference<String?> = AtomicReference(null)
        // Taken from the incoming list before the terms flow starts; for terms with isAgree values
        // 1, 0, 0 this holds the last two.
        val newTermsListForV2 = filterNewTermsListForV2(termsList)

        NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity, termsList, { result ->
            if (result.errorCode != AuthErrorCode.Success.value) {
                listener.onResult(result)
                return@checkAdditionalTermsFromEnterToy
            }

            val updatedUser = NXPUpdatedUser.Builder()
                .setNpToken(updatedUserIdHolder.getAndSet(null))
                .setLoginTermsList(termsList)
                .build()
            // The session is updated with the token and the full terms list before the policy
            // step, and the listener sees the original success result only when the policy
            // runnable fires.
            NXToySessionManager.getInstance().onUpdateUser(updatedUser)

            updateV2Policy(activity, termsList, newTermsListForV2) { listener.onResult(result) }
        }) { newValue: String ->
            updatedUserIdHolder.set(newValue)
        }
    }

    @JvmStatic
    fun deleteAccount(activity: Activity, callback: (NUIError?) -> Unit) {
        // PlayNow sessions are rejected with a localized Unsupported error before any account
        // object is looked up.
        if (NXToyLoginType.LoginTypePlayNow.value == NXToySessionManager.getInstance().getSession().getType()) {
            val text = NUILocaleManager.localizedContext(activity).getString(R.string.npres_unsupported_when_logged_in_playnow)
            callback(NUIError(AuthErrorCode.Unsupported.value, text))
            return
        }

        // The account implementation depends on the authentication environment; null means none
        // exists for it and the caller gets UnsupportedEnvironment.
        val account = NUIAccountFactory.getAccount(activity, NXPService.authenticationEnvironment)
        if (account == null) {
            callback(NUIError(AuthErrorCode.UnsupportedEnvironment.value, "Unsupported environment"))
            return
        }

        account.delete(activity) { result: NXPAuthError? ->
            if (result == null) {
                // A successful deletion is followed by a full sign-out, whose own error is
                // dropped: the caller always receives null once sign-out completes.
                internalSignOut { callback(null) }
                return@delete
            }

            // Missing text or detail become empty strings, so the NUIError always carries non-null
            // strings.
            val errorText = result.errorText ?: ""
            val errorDetail = result.errorDetail ?: ""
            callback(NUIError(result.errorCode, errorText, errorDetail))
        }
    }

    @JvmStatic
    fun deleteGuestUserId() {
        // Looked up by the guest login type; a null provider or one that is not NXPGuest makes
        // this a no-op.
        val provider = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGuest.value)
        if (provider is NXPGuest) {
            provider.deleteGuestUserId()
        }
    }

    @JvmStatic
    fun deleteLocalCredential(context: Context) {
        val provider = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypePlayNow.value)
        if (provider is NXPPlayNow) {
            // Passing null as the callback means nobody is told when the PlayNow logout finishes.
            provider.logout(context, null)
        }
    }

    private fun disconnectAuthProvider(authProviderCode: Int, callbackRunnable: Runnable) {
        // SNS connections are dropped first, whether or not a provider exists for the code.
        NXPSNSManager.getInstance().disconnectAll(applicationContext)

        val provider = NXPProviderManager.getInstance().getProvider(authProviderCode)
        // With no provider registered for the code, the continuation runs at once, so sign-out
        // always proceeds to its final callback.
        if (provider == null) {
            callbackRunnable.run()
            return
        }

        // The three logout result arguments are ignored; the continuation runs whatever the
        // provider reports.
        provider.logout(applicationContext) { _, _, _ ->
            callbackRunnable.run()
        }
    }

    /**
     * Keeps, in order, only terms whose isAgree is exactly 0; an empty input yields an empty list.
     */
    private fun filterNewTermsListForV2(loginTermsList: List<NXToyTerm>): List<NXToyTerm> {
        val ret: MutableList<NXToyTerm> = ArrayList()
        for (t in loginTermsList) {
            if (t.isAgree == 0) {
                ret.add(t)
            }
        }
        return ret
    }

    @JvmStatic
    fun internalSignOut(callback: (NUIError?) -> Unit) {
        val sessionManager = NXToySessionManager.getInstance()
        // The provider code is read once up front and serves both to pick the credential sent to
        // the server and to choose which provider to disconnect.
        val authProviderCode = sessionManager.getAuthProviderCode()
        val localCredential = NXPLocalCredential.load(applicationContext)

        // The stored local identifier is sent only for a PlayNow session that has a saved
        // credential; every other case sends null.
        requestSignOut(if (authProviderCode == NXToyLoginType.LoginTypePlayNow.value && localCredential != null) localCredential.identifier else null) { error ->
            disconnectAuthProvider(authProviderCode,
                Runnable {
                    val session = sessionManager.getOtpUserSession()
                    // If the OTP user session still has a nonzero serial number or a non-empty
                    // auto sign-in id, success is reported even when the server logout failed;
                    // otherwise the server result is passed on, which is itself null on success.
                    if (session.getNexonSn() != 0L || (NXStringUtil.isNotEmpty(session.getPlatformUserIdForAutoSignIn()))) {
                        callback(null)
                    } else {
                        callback(error)
                    }
                }
            )
        }
    }

    @JvmStatic
    fun requestSignOut(localCredential: String?, callback: (NUIError?) -> Unit) {
        val session = NXToySessionManager.getInstance().getSession()
        // Only the log message depends on whether a user id is present; the logout request is sent
        // either way.
        if (NXStringUtil.isNullOrEmpty(session.getUserId())) {
            ToyLog.it(Authentication.AUTHENTICATION, NXPIntegrationTestCode.Logout, "Logout.")
        } else {
            ToyLog.it(Authentication.AUTHENTICATION, NXPIntegrationTestCode.LogoutUser, "Logout user.")
        }

        val request = NXToyLogoutSVCRequest(localCredential)
        NXToyRequestPostman.getInstance().postRequest(request) { result ->
            NXPAuth.clearAuthInfo()
            callback(result.toUiError())
        }
    }

    /**
     * Both the confirm button and cancelling the dialog run confirmBlock, so the caller's
     * continuation runs however the dialog is closed.
     */
    private fun showConfirmDialog(activity: Activity, message: String, confirmBlock: () -> Unit) {
        NUIAlertDialog(activity).apply {
            this.message = message
            this.setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm)) {
                confirmBlock()
            }
            this.setOnCancelListener {
                confirmBlock()
            }
        }.show()
    }

    @JvmStatic
    fun showResetPasswordViewForNModeUser(activity: Activity, callback: (NUIError?) -> Unit) {
        val info = NXToySessionManager.getInstance().getPendingAuthenticationInfo()
        // Needs pending authentication info with a non-empty email; otherwise the caller gets
        // PENDING_AUTH_NOT_FOUND and no request is sent.
        if (info == null || info.getEmailId().isNullOrEmpty()) {
            callback(NUIError(NXToyErrorCode.PENDING_AUTH_NOT_FOUND.value, "The pending credential is not found"))
            return
        }

        val email = info.getEmailId()
        // The device locale code goes with the email address in the request.
        val languageCode: String = NXPDevice.getLocale().localeCode
        val req = NXPSendEmailForUnprotectNUserRequest(email, languageCode)
        // The reset dialog opens only after the server accepts the email request; a failed request
        // is returned through toUiError and no dialog is shown.
        NXToyRequestPostman.getInstance().postRequest(req) { result ->
            if (result.errorCode != AuthErrorCode.Success.value) {
                callback(result.toUiError())
                return@postRequest
            }

            val dialog = NXPArenaResetPasswordDialog.newInstance(activity, 1, email)
            dialog.setResultListener { code: Int, _: String, _: Bundle? ->
                // CANCELED and 90203 are reported when the dialog was cancelled
                if (code == NXPArenaPasswordDialog.CANCELED || code == 90203) {
                    // The cancel message is localized through applicationContext, not the
                    // activity; any other result code is reported as success with null.
                    val text = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel)
                    callback(NUIError(AuthErrorCode.UserCancel.value, text))
                } else {
                    callback(null)
                }
            }
            dialog.showDialog(activity, "NXPArenaResetPasswordDialog")
        }
    }

    /**
     * Unlike the N-mode path, no email request is sent; the change-password dialog opens directly
     * with the pending email.
     */
    fun showResetPasswordViewForSModeUser(activity: Activity, callback: (NUIError?) -> Unit) {
        val info = NXToySessionManager.getInstance().getPendingAuthenticationInfo()
        if (info == null || info.getEmailId().isNullOrEmpty()) {
            callback(NUIError(NXToyErrorCode.PENDING_AUTH_NOT_FOUND.value, "The pending credential is not found"))
            return
        }

        val dialog = NXPArenaChangePasswordDialog.newInstance(activity, 2, info.getEmailId())
        dialog.setResultListener { code: Int, _: String, _: Bundle? ->
            // CANCELED and 90203 are reported when the dialog was cancelled
            if (code == NXPArenaPasswordDialog.CANCELED || code == 90203) {
                val text = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel)
                callback(NUIError(AuthErrorCode.UserCancel.value, text))
            } else {
                callback(null)
            }
        }
        dialog.showDialog(activity, "NXPArenaChangePasswordDialog")
    }

    @JvmStatic
    fun signOut(activity: Activity, callback: (NUIError?) -> Unit) {
        // Whether the confirmation popup appears is taken from the application config.
        val shouldShowAlertPopup = NXPApplicationConfigManager.getInstance().getLogoutPopupEnabled()
        signOut(activity, shouldShowAlertPopup, callback)
    }

    @JvmStatic
    fun signOut(activity: Activity, shouldShowAlertPopup: Boolean, callback: (NUIError?) -> Unit) {
        // Every string in this flow comes from a localized context built on the application
        // context.
        val context = NUILocaleManager.localizedContext(activity.applicationContext)

        val loginType = NXToySessionManager.getInstance().getSession().getType()
        // PlayNow sessions cannot sign out here and get an Unsupported error without any network
        // call.
        if (NXToyLoginType.LoginTypePlayNow.value == loginType) {
            val text = context.getString(R.string.npres_unsupported_when_logged_in_playnow)
            callback(NUIError(AuthErrorCode.Unsupported.value, text))
            return
        }

        // When the activity is not running or the popup is disabled, sign-out proceeds with no
        // confirmation.
        if (NXActivityUtil.isNotRunningActivity(activity) || !shouldShowAlertPopup) {
            internalSignOut { error -> callback(error) }
            return
        }

        val maskedEmailInfo = NXToySessionManager.getInstance().getSession().getMaskedEmailId()
        val formatText = NUIBindingAdapter.getLoginTypeFormatText(applicationContext, loginType, maskedEmailInfo)
        // The message is the login-type text, a blank line, then the logout question.
        val message = formatText + "\n\n" + context.getString(R.string.npres_logout_question)

        // The dialog is built and shown inside runOnUiThread, so this method can be called from
        // any thread.
        activity.runOnUiThread {
            NUIAlertDialog(activity).apply {
                this.message = message
                this.setPositiveButton(context.getString(R.string.confirm), object: NUIClickListener() {
                    // Confirming runs the full internalSignOut chain and forwards its error, or
                    // null.
                    override fun onSwallowClick(view: View) { internalSignOut { error -> callback(error) } }
                })
                this.setNegativeButton(context.getString(R.string.npres_cancel), object: NUIClickListener() {
                    override fun onSwallowClick(view: View) {
                        val text = context.getString(R.string.npres_logout_cancel_message)
                        // The cancel button and the cancel listener below report the same
                        // LOGOUT_USER_CANCELED error with the same text.
                        callback(NUIError(NXToyErrorCode.LOGOUT_USER_CANCELED.value, text))
                    }
                })
                this.setOnCancelListener {
                    val text = context.getString(R.string.npres_logout_cancel_message)
                    callback(NUIError(NXToyErrorCode.LOGOUT_USER_CANCELED.value, text))
                }
            }.show()
        }
    }

    @JvmStatic
    fun updateV2Policy(activity: Activity, loginTermsList: List<NXToyTerm>, newTermsList: List<NXToyTerm>, runnable: Runnable) {
        // The push-agreement toast is checked against only the newly agreed terms, while the
        // policy manager gets both lists; the runnable fires from the policy manager's completion.
        NXPTermsManager.getInstance().showPushAgreementToastIfNeeded(activity, newTermsList)
        NXPPolicyManager.getInstance().setAllEnabledPolicy(activity, loginTermsList, newTermsList) { runnable.run() }
    }

    @JvmStatic
    fun verifyParentalIdentity(activity: Activity, callback: VerifyParentalIdentityCallback) {
        val session = NXToySessionManager.getInstance().getValidSession()
        // Requires a valid session of a main provider type; otherwise the error is shown as
        // "message (code)" and onFailure runs after the dialog is closed.
        if (session == null || !NXToyLoginType.isMainProviderType(session.getType())) {
            val code = AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value
            val message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_not_used_guest_user_or_not_logined_user_message)
            showConfirmDialog(activity, "$message ($code)") { callback.onFailure(NUIError(code, message)) }
            return
        }

        // A web token is issued first; its state and token are handed to the parent verification
        // page.
        NXPAuth.issueWebToken(object : NXPAuth.EncryptForIdentityVerificationCallback {
            override fun onComplete(state: String, webToken: String) {
                NUIInsignIdentityVerification().showPage(
                    activity,
                    NUIInsignIdentityVerification.Target.PARENT,
                    state,
                    webToken,
                    { key: String -> handleSuccess(key) },
                    { error: NUIError -> handleFailure(error) }
                )
            }

            override fun onFailure(error: NXPError) {
                // The dialog shows a generic retry message with the error code appended, while the
                // NUIError passed to onFailure carries the message without the code.
                val message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_common_error_retry_message)
                showConfirmDialog(activity, "$message (${error.errorCode})") { callback.onFailure(NUIError(error.errorCode, message)) }
                ToyLog.e(Authentication.AUTHENTICATION, "[Fail] issueWetToken. errorCode:" + error.errorCode +  " errorText:" + error.errorText)
            }

            private fun handleSuccess(iivKey: String) {
                // A successful verification passes the key straight through with no dialog.
                callback.onSuccess(iivKey)
            }

            private fun handleFailure(error: NUIError) {
                val code: Int
                val message: String
                val detail: String
                // A user cancel is remapped, e.g. UserCancel becomes VerifyParentalIdentityCancel
                // with the localized cancel message as both message and detail; every other error
                // keeps its code, message and detail.
                if (error.code == AuthErrorCode.UserCancel.value) {
                    code = AuthErrorCode.VerifyParentalIdentityCancel.value
                    message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_parental_iv_cancel_message)
                    detail = message
                } else {
                    code = error.code
                    message = error.message
                    detail = error.detail
                }

                val result = NUIError(code, message, detail)
                // The error is shown as "message (code)", and onFailure fires only once the dialog
                // is confirmed or cancelled.
                showConfirmDialog(activity, "${result.message} (${result.code})") { callback.onFailure(result) }
            }
        })
    }

    fun showAlertForAccountDeletion(activity: Activity, mobileGameList: MutableList<NXPUserServiceInfo>, pcGameList: List<NXPUserServiceInfo>, alertInfo: NUIAccountDeletionAlertInfo, callback: NUIAlertDialogCallback) {
        val tempMobilePlayList = ArrayList<NXPUserServiceInfo>()
        val tempPcPlayList = ArrayList<NXPUserServiceInfo>()

        val refinedMobilePlayList: List<NXPUserServiceInfo>
        val refinedPcPlayList: List<NXPUserServiceInfo>
        // When both lists are empty, the mobile list gets one entry titled with the stored service
        // title and the PC list stays empty; otherwise an empty list becomes a fresh empty list
        // and a non-empty one is passed as is. With mobile empty and two PC games, the dialog gets
        // no mobile entries and two PC entries.
        if (NXCollectionsUtil.isNullOrEmpty(mobileGameList) && NXCollectionsUtil.isNullOrEmpty(pcGameList)) {
            tempMobilePlayList.add(NXPUserServiceInfo(NXToyCommonPreferenceController.getInstance().getServiceTitle()))

            refinedMobilePlayList = tempMobilePlayList
            refinedPcPlayList = tempPcPlayList
        } else {
            refinedMobilePlayList = if (NXCollectionsUtil.isNullOrEmpty(mobileGameList)) tempMobilePlayList else mobileGameList
            refinedPcPlayList = if (NXCollectionsUtil.isNullOrEmpty(pcGameList)) tempPcPlayList else pcGameList
        }

        // Every text comes from alertInfo, and the buttons only forward to the callback; the
        // deletion itself is left to the caller.
        val dialog = NXPAccountDeletionAlertDialog.newInstance(activity)
        dialog.setTitleText(alertInfo.getTitle())
        dialog.setHeaderText(alertInfo.getDescription())
        dialog.setHeaderWarningText(alertInfo.getWarningText())
        dialog.setUpdateIntervalText(alertInfo.getUpdateIntervalText())
        dialog.setCurrentPlayingGamesText(alertInfo.getCurrentPlayingGamesText())
        dialog.setFooterText(alertInfo.getQuestionText(), alertInfo.getHighlightedText())
        dialog.setMobilePlayList(refinedMobilePlayList)
        dialog.setPcPlayList(refinedPcPlayList)
        dialog.setPositiveButton(alertInfo.getConfirmButtonText()) { callback.onClickPositiveButton() }
        dialog.setNegativeButton(alertInfo.getCancelButtonText()) { callback.onClickNegativeButton() }
        dialog.showDialog(activity, "NXPAccountDeletionAlertDialog")
    }

    fun showArenaMigrationDialog(activity: Activity, result: NXToyResult, lastTriedProviderCode: Int, successCallback: () -> Unit, failCallback: (Int, String) -> Unit) {
        // For any other result type the method logs and returns, and neither callback is invoked.
        if (result !is ToyLoginResult) {
            ToyLog.e(Authentication.AUTHENTICATION, "[LoginSelector] signInResult type is unexpected. resultClass:" + result.javaClass.getName())
            return
        }

        val loginResult = result.result

        // The new login's guid and token become the active credential while the migration dialog
        // runs; both outcomes discard it before notifying the caller.
        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential(loginResult.guid, loginResult.token))

        val prevGuid = loginResult.prevGuid
        val prevMemberId = loginResult.prevMemberId
        val prevMemberType = loginResult.prevMemberType
        val prevToken = loginResult.token

        // The dialog receives the previous account's guid, member id and member type, plus the
        // provider code of the last attempt.
        val dialog = NUIArenaAccountMigrationDialog.newInstance(activity, prevGuid, prevMemberId, prevMemberType, prevToken, lastTriedProviderCode)
        dialog.setCallback(object: NUIArenaAccountMigrationDialog.Callback {
            override fun onComplete() {
                NXToySessionManager.getInstance().onDiscardCredential()
                successCallback()
            }

            override fun onFailure(errorCode: Int, errorMessage: String) {
                NXToySessionManager.getInstance().onDiscardCredential()
                failCallback(errorCode, errorMessage)
            }
        })
        dialog.showDialog(activity, "NUIArenaAccountMigrationDialog")
    }

    /**
     * Maps the Success code to null and any other code to an NUIError carrying the result's code,
     * text and detail; requestSignOut and the N-mode reset flow report through it.
     */
    fun NXToyResult.toUiError(): NUIError? {
        return if (errorCode == AuthErrorCode.Success.value) {
            null
        } else {
            NUIError(errorCode, errorText, errorDetail)
        }
    }

    /**
     * Used by verifyParentalIdentity: onSuccess receives the verification key, and onFailure runs
     * only after the user dismisses the error dialog.
     */
    interface VerifyParentalIdentityCallback {
        fun onSuccess(iivKey: String)
        fun onFailure(error: NUIError)
    }
}
