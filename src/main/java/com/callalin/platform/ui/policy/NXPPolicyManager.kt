package com.callalin.platform.ui.policy

import android.app.Activity
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.session.model.NXToyTerm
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

    companion object {
        private val instance = NXPPolicyManager()

        @JvmStatic
        fun getInstance(): NXPPolicyManager = instance
    }
}
