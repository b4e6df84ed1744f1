package com.callalin.platform.ui.auth.migration.arena

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.request.NXPArenaAccountRequest

/**
 * Asks the user to move the previous account into the Arena account; on confirmation the server
 * migrates it. Declining or closing reports UserCancel.
 */
class NUIArenaAccountMigrationDialog private constructor(
    private val activity: Activity,
    private val values: Map<String, Any>
) {
    interface Callback {
        fun onComplete()
        fun onFailure(errorCode: Int, errorMessage: String)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun showDialog(activity: Activity, tag: String) {
        val context = NUILocaleManager.localizedContext(activity)
        val cancel = { callback?.onFailure(AuthErrorCode.UserCancel.value, context.getString(R.string.npres_logincancel)) }
        NUIAlertDialog(activity).apply {
            message = values["prevMemberId"].toString()
            setPositiveButton(context.getString(R.string.npres_continue)) {
                NXToyRequestPostman.getInstance().postRequest(NXPArenaAccountRequest("migrate", values)) { result ->
                    if (result.errorCode == AuthErrorCode.Success.value) callback?.onComplete()
                    else callback?.onFailure(result.errorCode, result.errorText.orEmpty())
                }
            }
            setNegativeButton(context.getString(R.string.npres_cancel)) { cancel() }
            setOnCancelListener { cancel() }
        }.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, prevGuid: String?, prevMemberId: String?, prevMemberType: Int, token: String?, providerCode: Int) =
            NUIArenaAccountMigrationDialog(activity, mapOf(
                "prevGuid" to prevGuid.orEmpty(), "prevMemberId" to prevMemberId.orEmpty(),
                "prevMemberType" to prevMemberType, "token" to token.orEmpty(), "providerCode" to providerCode))
    }
}
