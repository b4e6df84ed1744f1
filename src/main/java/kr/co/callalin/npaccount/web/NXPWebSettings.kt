package kr.co.callalin.npaccount.web

import android.graphics.Rect

/** The settings a host hands over as JSON: the web's margins in pixels and the host's tag. */
class NXPWebSettings(var margins: Rect = Rect(), var tag: String = "")
