package com.callalin.platform.ui.auth.ban

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.request.NXPCheckBanRequest
import kr.co.callalin.npaccount.auth.result.NXPCheckBanResult

/**
 * Checks whether the signed-in user is banned. Only a successful result with a valid session is
 * checked; a ban is shown in an alert, and the handler gets (true, result) once it is closed.
 * Everything else gets (false, result).
 */
class NXPBanUserHandler(private val activity: Activity, private val handler: BanCheckHandler) : NUILegacyListener {
    fun interface BanCheckHandler {
        fun onResult(isBan: Boolean, result: NXToyResult)
    }

    override fun onResult(result: NXToyResult) {
        if (result.errorCode != AuthErrorCode.Success.value || NXToySessionManager.getInstance().validSession == null) {
            handler.onResult(false, result)
            return
        }
        NXToyRequestPostman.getInstance().postRequest(NXPCheckBanRequest()) { answer ->
            val ban = (answer as NXPCheckBanResult).result
            if (answer.errorCode != AuthErrorCode.Success.value || !ban.isBan) {
                handler.onResult(false, result)
                return@postRequest
            }
            val context = NUILocaleManager.localizedContext(activity)
            NUIAlertDialog(activity).apply {
                message = ban.message.orEmpty()
                setPositiveButton(context.getString(R.string.confirm), null)
                setOnDismissListener { handler.onResult(true, result) }
            }.show()
        }
    }
}
