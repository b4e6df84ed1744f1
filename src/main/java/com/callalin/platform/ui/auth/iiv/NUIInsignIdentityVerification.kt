package com.callalin.platform.ui.auth.iiv

import android.app.Activity
import android.net.Uri
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo

/**
 * The identity-verification web page. The page ends on a URL carrying iivKey when the
 * verification is done; closing it otherwise is a user cancel.
 */
class NUIInsignIdentityVerification {
    enum class Target(val value: String) { SELF("self"), PARENT("parent") }

    fun showPage(activity: Activity, target: Target, state: String, webToken: String, onSuccess: (String) -> Unit, onFailure: (NUIError) -> Unit) {
        val url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt) + "/iiv/" + target.value)
            .buildUpon().appendQueryParameter("state", state).appendQueryParameter("webToken", webToken).build().toString()
        val dialog = NUIWebDialog.newInstance(activity, NUIWebInfo(url), true)
        dialog.setCloseListener { lastUrl, _ ->
            val key = lastUrl?.let { Uri.parse(it).getQueryParameter("iivKey") }
            if (key.isNullOrEmpty()) onFailure(NUIError(AuthErrorCode.UserCancel.value, "Identity verification closed"))
            else onSuccess(key)
        }
        dialog.showDialog(activity, "NUIInsignIdentityVerification")
    }
}
