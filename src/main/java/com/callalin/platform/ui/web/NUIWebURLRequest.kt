package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

/** A page to load, the extra headers to send with it and the listeners of the schemes it may call. */
data class NUIWebURLRequest @JvmOverloads constructor(
    val url: String,
    val requestHeader: Map<String, String>? = null,
    val schemeActions: Map<String, NUIWebSchemeActionListener> = emptyMap()
)
