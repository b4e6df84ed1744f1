package com.callalin.platform.ui.push

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.platform.auth.NXPUpdatedUser
import com.callalin.platform.ui.auth.onUpdateUser
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import kr.co.callalin.npaccount.auth.request.NXPPutPolicyRequest
import kr.co.callalin.npaccount.auth.result.NXPPolicyResult
import kr.co.callalin.npaccount.push.NXPGetPolicyListRequest
import kr.co.callalin.npaccount.push.NXPGetPushPolicyRequest
import kr.co.callalin.npaccount.push.NXPPolicyListResult
import kr.co.callalin.npaccount.push.NXPPushPolicyResult
import kr.co.callalin.npaccount.push.NXPSetPushPolicyRequest

/**
 * The user's push and contact consents: reads the push choices and opens the ad settings screen,
 * which works through this object's push-server and policy-server calls.
 */
class NUIPush private constructor() : PolicyManagerDelegate, TermsManagerDelegate {

    /** Reads the user's push choices; the error is null on success. */
    fun getPolicy(activity: Activity, callback: (NUIError?, NUIPushPolicies?) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXPGetPushPolicyRequest()) { result ->
            if (result.errorCode != NXToyErrorCode.SUCCESS.code) callback(toError(result), null)
            else callback(null, (result as NXPPushPolicyResult).result ?: NUIPushPolicies())
        }
    }

    /** Opens the ad settings screen; [resultListener] gets code 0 when it closes. */
    fun showAdInformation(activity: Activity, option: NUIPushMenuOption, resultListener: ((NUIError) -> Unit)?) {
        NUIAdInformationDialog.newInstance(activity, option).apply {
            termsManagerDelegate = this@NUIPush
            policyManagerDelegate = this@NUIPush
            this.resultListener = resultListener
        }.showDialog(activity, NUIAdInformationDialog.TAG)
    }

    override fun getPolicyListV2(context: Context, callback: (NUIError, List<NXPPolicy>) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXPGetPolicyListRequest()) { result ->
            callback(toError(result), (result as? NXPPolicyListResult)?.result.orEmpty())
        }
    }

    override fun getPolicyStatus(loginTerms: List<NXToyTerm>, policy: NXPPolicy): Int {
        if (policy.status == 0) return 0
        val agreed = loginTerms.filter { it.isAgree == 1 }.map { it.termID }.toSet()
        return if (policy.termsList.orEmpty().all { it.termID in agreed }) 1 else 2
    }

    override fun getPolicyTermsListFromLoginTermsList(loginTerms: List<NXToyTerm>, policy: NXPPolicy?): List<NXToyTerm> {
        val ids = policy?.termsList.orEmpty().map { it.termID }.toSet()
        return loginTerms.filter { it.termID in ids }.ifEmpty { policy?.termsList.orEmpty() }
    }

    override fun setPushPolicy(activity: Activity, pushPolicies: NUIPushPolicies?, callback: (NUIError) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXPSetPushPolicyRequest(pushPolicies ?: NUIPushPolicies())) {
            callback(toError(it))
        }
    }

    override fun putPhoneNumberPolicy(phoneNumber: String, callback: (NUIError, Int, Int, Int) -> Unit) =
        changePolicy(TYPE_PHONE_NUMBER, STATUS_ON, phoneNumber, callback)

    override fun deletePhoneNumberPolicy(phoneNumber: String, callback: (NUIError, Int, Int, Int) -> Unit) =
        changePolicy(TYPE_PHONE_NUMBER, STATUS_OFF, phoneNumber, callback)

    override fun putEmailPolicy(email: String, callback: (NUIError, Int, Int, Int) -> Unit) =
        changePolicy(TYPE_EMAIL, STATUS_ON, email, callback)

    override fun deleteEmailPolicy(email: String, callback: (NUIError, Int, Int, Int) -> Unit) =
        changePolicy(TYPE_EMAIL, STATUS_OFF, email, callback)

    override fun showPermissionNoticeDialog(activity: Activity, callback: (NUIError?) -> Unit) {
        val permission = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) Manifest.permission.READ_PHONE_STATE
        else Manifest.permission.READ_PHONE_NUMBERS
        val info = NUIRequestPermissionInfo().apply { addPermission(permission) }
        NUIRuntimePermission.requestPermissionsInternal(activity, info,
            NUIPermissionRequestCodes.REQUEST_PERMISSIONS_PHONE_NUMBER.getCode()) { _, _, grantResults ->
            callback(if (grantResults.isNotEmpty() && NUIRuntimePermission.isGrantsAllPermission(grantResults)) null
            else NUIError(NXToyErrorCode.PERMISSION_DENIED.code, "permission denied"))
        }
    }

    override fun getPhoneNumberAfterGrantPermission(activity: Activity, callback: (NUIError, String) -> Unit) {
        val phoneNumber = NXPTelephonyUtil.getPhoneNumber(activity.applicationContext)
        if (phoneNumber.isEmpty()) callback(NUIError(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.code, "no phone number"), "")
        else callback(NUIError(NXToyErrorCode.SUCCESS.code, ""), phoneNumber)
    }

    override fun showTermsAgreementFromPolicyDialog(
        activity: Activity,
        terms: List<NXToyTerm>?,
        loginTerms: List<NXToyTerm>,
        callback: (NUIError) -> Unit
    ) {
        NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity, terms.orEmpty(), { callback(toError(it)) }) { npToken ->
            NXToySessionManager.getInstance().onUpdateUser(NXPUpdatedUser.Builder().setNpToken(npToken).build())
        }
    }

    private fun changePolicy(type: Int, status: Int, value: String, callback: (NUIError, Int, Int, Int) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXPPutPolicyRequest(type, status, value)) { result ->
            val finished = (result as? NXPPolicyResult)?.result?.status ?: status
            callback(toError(result), finished, STATUS_ON, STATUS_OFF)
        }
    }

    private fun toError(result: NXToyResult) = NUIError(result.errorCode, result.errorText.orEmpty(), result.errorDetail.orEmpty())

    companion object {
        /** Policy types on the policy server, as the ad settings screen reads them. */
        const val TYPE_PHONE_NUMBER = 1
        const val TYPE_EMAIL = 2
        private const val STATUS_ON = 1
        private const val STATUS_OFF = 2

        @JvmStatic
        val instance: NUIPush = NUIPush()
    }
}
