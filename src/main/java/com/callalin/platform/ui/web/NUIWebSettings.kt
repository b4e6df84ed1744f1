package com.callalin.platform.ui.web

import android.graphics.Rect

/** Layout of an in-app web view: its margins in pixels inside the host frame. */
data class NUIWebSettings(val margins: Rect = Rect())
