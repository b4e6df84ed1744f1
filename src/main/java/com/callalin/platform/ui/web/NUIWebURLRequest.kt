package com.callalin.platform.ui.web

/** A page to load and the extra headers to send with it. */
data class NUIWebURLRequest @JvmOverloads constructor(
    val url: String,
    val requestHeader: Map<String, String>? = null
)
