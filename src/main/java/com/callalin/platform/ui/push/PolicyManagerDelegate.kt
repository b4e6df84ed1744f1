package com.callalin.platform.ui.push

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.model.NUIError

/**
 * The push and policy calls behind the ad settings screen. A policy change answers the error, the
 * new status, and the statuses meaning success and failure.
 */
interface PolicyManagerDelegate {
    fun getPolicyListV2(context: Context, callback: (NUIError, List<NXPPolicy>) -> Unit)

    /** 0 the service does not use the policy, 1 its terms are agreed, 2 they need agreement. */
    fun getPolicyStatus(loginTerms: List<NXToyTerm>, policy: NXPPolicy): Int

    fun getPolicyTermsListFromLoginTermsList(loginTerms: List<NXToyTerm>, policy: NXPPolicy?): List<NXToyTerm>

    fun setPushPolicy(activity: Activity, pushPolicies: NUIPushPolicies?, callback: (NUIError) -> Unit)

    fun putPhoneNumberPolicy(phoneNumber: String, callback: (NUIError, Int, Int, Int) -> Unit)

    fun deletePhoneNumberPolicy(phoneNumber: String, callback: (NUIError, Int, Int, Int) -> Unit)

    fun putEmailPolicy(email: String, callback: (NUIError, Int, Int, Int) -> Unit)

    fun deleteEmailPolicy(email: String, callback: (NUIError, Int, Int, Int) -> Unit)

    /** Asks for the phone-number permission; null or code 0 when it was granted. */
    fun showPermissionNoticeDialog(activity: Activity, callback: (NUIError?) -> Unit)

    fun getPhoneNumberAfterGrantPermission(activity: Activity, callback: (NUIError, String) -> Unit)
}
