package com.callalin.platform.ui.web.interfaces

import android.view.View
import android.webkit.WebChromeClient
import com.callalin.platform.ui.web.NUIWebView

/** The container of a NUIWebView: opens and closes the windows its page asks for. */
interface NUIWebChromeClientContainerChecker {
    fun didDismiss(): Boolean
    fun createWindow(): NUIWebView
    fun closeWindow()
    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?)
    fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?)
}
