package com.callalin.platform.ui.push

import android.app.Activity
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.model.NUIError

/** Asks the user to agree to the terms a policy needs; code 0 when they did. */
interface TermsManagerDelegate {
    fun showTermsAgreementFromPolicyDialog(
        activity: Activity,
        terms: List<NXToyTerm>?,
        loginTerms: List<NXToyTerm>,
        callback: (NUIError) -> Unit
    )
}
