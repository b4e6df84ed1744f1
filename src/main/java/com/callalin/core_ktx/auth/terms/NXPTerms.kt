package com.callalin.core_ktx.auth.terms

import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm

/** The signed-in user's terms as the SDK holds them. */
object NXPTerms {
    /** Keeps [terms] as the user's login terms on the device; the user's token stays as it is. */
    @JvmStatic
    fun agreeTermsWithoutUpdateToyToken(terms: List<NXToyTerm>) {
        NXToySessionManager.getInstance().session.loginTermsList = terms
    }
}
