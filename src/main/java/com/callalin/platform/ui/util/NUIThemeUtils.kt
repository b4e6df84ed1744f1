package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration

object NUIThemeUtils {
    /** DARK when the context's configuration is in night mode, else LIGHT. */
    @JvmStatic
    fun getCurrentColorSystem(context: Context): NUIColorSystem =
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            NUIColorSystem.DARK
        } else {
            NUIColorSystem.LIGHT
        }
}
