package com.callalin.platform.ui.web.interfaces

/** Told when a page navigates to a URL of a registered scheme. */
fun interface NUIWebSchemeActionListener {
    fun onSchemeAction(url: String)
}
