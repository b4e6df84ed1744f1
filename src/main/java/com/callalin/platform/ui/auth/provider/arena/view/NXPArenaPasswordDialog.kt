package com.callalin.platform.ui.auth.provider.arena.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.request.NXPArenaAccountRequest

/**
 * Asks a pending Arena user for a new password and sends it with the account's email: the result
 * listener gets the server's code, or 90201 when the user cancels.
 */
open class NXPArenaPasswordDialog internal constructor(
    private val activity: Activity,
    private val action: String,
    private val mode: Int,
    private val email: String
) {
    private var resultListener: ((Int, String, Bundle?) -> Unit)? = null

    fun setResultListener(listener: (Int, String, Bundle?) -> Unit) {
        resultListener = listener
    }

    fun showDialog(activity: Activity, tag: String) {
        val context = NUILocaleManager.localizedContext(activity)
        val password = EditText(activity).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        val cancel = { resultListener?.invoke(CANCELED, context.getString(R.string.npres_logincancel), null) }
        AlertDialog.Builder(activity)
            .setMessage(email)
            .setView(password)
            .setPositiveButton(context.getString(R.string.confirm)) { _, _ ->
                val values = mapOf<String, Any>("email" to email, "mode" to mode, "password" to password.text.toString())
                NXToyRequestPostman.getInstance().postRequest(NXPArenaAccountRequest(action, values)) { result ->
                    resultListener?.invoke(result.errorCode, result.errorText.orEmpty(), null)
                }
            }
            .setNegativeButton(context.getString(R.string.npres_cancel)) { _, _ -> cancel() }
            .setOnCancelListener { cancel() }
            .show()
    }

    companion object {
        const val CANCELED = 90201
    }
}

class NXPArenaResetPasswordDialog private constructor(activity: Activity, mode: Int, email: String) :
    NXPArenaPasswordDialog(activity, "resetPassword", mode, email) {
    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, mode: Int, email: String) = NXPArenaResetPasswordDialog(activity, mode, email)
    }
}

class NXPArenaChangePasswordDialog private constructor(activity: Activity, mode: Int, email: String) :
    NXPArenaPasswordDialog(activity, "changePassword", mode, email) {
    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, mode: Int, email: String) = NXPArenaChangePasswordDialog(activity, mode, email)
    }
}
