package com.callalin.platform.ui.web.interfaces

import com.callalin.platform.ui.model.NUIError

/** Page-load events of a NUIWebView. */
interface NUIWebViewListener {
    fun onStartedLoading(url: String?)
    fun onFinishedLoading(url: String?)
    fun onReceivedError(url: String?, result: NUIError?)
}
