package com.callalin.platform.ui.web.interfaces

/** Told when a page navigates to a URL of a registered scheme: the scheme and the whole URL. */
fun interface NUIWebSchemeActionListener {
    fun actionPerformed(scheme: String, schemeData: String)
}
