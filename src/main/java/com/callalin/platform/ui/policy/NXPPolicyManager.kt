package com.callalin.platform.ui.policy

import android.app.Activity
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.request.NXPGetPolicyRequest
import kr.co.callalin.npaccount.auth.request.NXPPutPolicyRequest
import kr.co.callalin.npaccount.auth.request.NXPSetPolicyRequest

/** The user's policy settings (push, night push, ...) that agreed terms turn on. */
class NXPPolicyManager private constructor() {
    /** Turns on the policies of the newly agreed terms; done runs when the server answered. */
    fun setAllEnabledPolicy(activity: Activity, loginTerms: List<NXToyTerm>, newTerms: List<NXToyTerm>, done: () -> Unit) {
        val agreed = newTerms.filter { it.isAgree == 1 }.map { it.termID }
        if (agreed.isEmpty()) {
            done()
            return
        }
        NXToyRequestPostman.getInstance().postRequest(NXPSetPolicyRequest(agreed)) { done() }
    }

    /** Reads the user's policy of [type]; the result is an NXPPolicyResult. */
    fun getPolicy(type: Int, listener: (NXToyResult) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXPGetPolicyRequest(type)) { listener(it) }
    }

    /** Sets the user's policy of [type] to [status]; the result is an NXPPolicyResult. */
    fun setPolicy(type: Int, status: Int, listener: (NXToyResult) -> Unit) {
        NXToyRequestPostman.getInstance().postRequest(NXPPutPolicyRequest(type, status)) { listener(it) }
    }

    companion object {
        private val instance = NXPPolicyManager()

        @JvmStatic
        fun getInstance(): NXPPolicyManager = instance
    }
}
