package com.callalin.platform.ui.board

import android.content.Context
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/** Errors of a promotion page, its links and its loading, with the text shown for each. */
enum class EventBuilderErrorCode(val code: Int) {
    UNKNOWN(-1),
    CLOSE_BY_WEB(1),
    NO_BROWSER_FOUND(2),
    INVALID_LINK_TYPE(3),
    WEB_LOAD_FAILED(4);

    companion object {
        fun from(code: Int): EventBuilderErrorCode = entries.firstOrNull { it.code == code } ?: UNKNOWN

        fun errorMessage(code: EventBuilderErrorCode, context: Context?): String {
            if (context == null || code == CLOSE_BY_WEB) return ""
            val localized = NUILocaleManager.localizedContext(context.applicationContext)
            return localized.getString(
                when (code) {
                    NO_BROWSER_FOUND -> R.string.npres_url_call_settings_browser_not_found
                    INVALID_LINK_TYPE -> R.string.npres_common_invalid_parameter
                    else -> R.string.npres_request_failed
                }
            )
        }
    }
}
