package com.callalin.platform.ui.auth.util

import android.content.Context

object NUILoginUtil {
    /** The screen orientation now (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE). */
    @JvmStatic
    fun getOrientation(context: Context): Int = context.resources.configuration.orientation
}
