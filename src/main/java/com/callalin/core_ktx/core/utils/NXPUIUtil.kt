package com.callalin.core_ktx.core.utils

import android.view.Window
import android.view.WindowManager

object NXPUIUtil {
    /** Lets the window's content reach into the display cutout on the short edges. */
    @JvmStatic
    fun displayCutoutModeShortEdges(window: Window) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
