package com.callalin.platform.ui.auth.terms

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsRequest
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsResult

/** Terms the user still has to agree to after enterToy. */
class NXPTermsManager private constructor() {
    /**
     * With no term left to agree, answers success at once. Otherwise asks the user; on agreement the
     * server records it, onNewToken gets the user's new token and the terms are marked agreed, then
     * onResult runs. Declining answers UserCancel.
     */
    fun checkAdditionalTermsFromEnterToy(activity: Activity, terms: List<NXToyTerm>, onResult: (NXToyResult) -> Unit, onNewToken: (String) -> Unit) {
        val pending = terms.filter { it.isAgree == 0 }
        if (pending.isEmpty()) {
            onResult(NXToyResult())
            return
        }
        val context = NUILocaleManager.localizedContext(activity)
        NUIAlertDialog(activity).apply {
            message = pending.joinToString("\n") { it.title }
            setPositiveButton(context.getString(R.string.npterms_agree_btn)) {
                NXToyRequestPostman.getInstance().postRequest(NXPAgreeTermsRequest(pending.map { it.termID })) { result ->
                    if (result.errorCode == AuthErrorCode.Success.value) {
                        (result as NXPAgreeTermsResult).result.npToken?.let(onNewToken)
                        pending.forEach { it.isAgree = 1 }
                    }
                    onResult(result)
                }
            }
            setNegativeButton(context.getString(R.string.npterms_disagree_btn)) {
                onResult(NXToyResult(AuthErrorCode.UserCancel.value, context.getString(R.string.npres_logincancel)))
            }
            setOnCancelListener {
                onResult(NXToyResult(AuthErrorCode.UserCancel.value, context.getString(R.string.npres_logincancel)))
            }
        }.show()
    }

    /** Tells the user the push consent of a newly agreed push term took effect. */
    fun showPushAgreementToastIfNeeded(activity: Activity, newTerms: List<NXToyTerm>) {
        val push = newTerms.firstOrNull { it.type == PUSH_TERM_TYPE && it.isAgree == 1 } ?: return
        NUIToastUtil.show(activity, push.title)
    }

    /** Shows the title of the signed-in user's term [termID] in an alert; an unknown term shows nothing. */
    fun showTermsDetail(activity: Activity, termID: String) {
        val term = NXToySessionManager.getInstance().validSession?.loginTermsList
            ?.firstOrNull { it.termID == termID } ?: return
        NUIAlertDialog(activity).apply {
            message = term.title
            positiveButtonText = NUILocaleManager.localizedContext(activity).getString(R.string.confirm)
        }.show()
    }

    companion object {
        private const val PUSH_TERM_TYPE = "push"
        private val instance = NXPTermsManager()

        @JvmStatic
        fun getInstance(): NXPTermsManager = instance
    }
}
