package com.callalin.platform.ui.util

import android.content.Context
import com.callalin.platform.ui.R

/** Texts the platform screens bind. */
object NUIBindingAdapter {
    /** "Signed in with <provider>", with the (masked) email when there is one. */
    @JvmStatic
    fun getLoginTypeFormatText(context: Context, loginType: Int, maskedEmail: String?): String {
        val localized = NUILocaleManager.localizedContext(context)
        val names = localized.resources.getStringArray(R.array.npres_login_type_names)
        val name = names.getOrElse(loginType) { names[0] }
        return if (maskedEmail.isNullOrEmpty()) localized.getString(R.string.npres_login_type_format, name)
        else localized.getString(R.string.npres_login_type_email_format, name, maskedEmail)
    }
}
