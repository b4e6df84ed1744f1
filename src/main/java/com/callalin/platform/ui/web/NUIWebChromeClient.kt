package com.callalin.platform.ui.web

import android.app.Activity
import android.app.Dialog
import android.os.Message
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker

/**
 * Opens the windows a page asks for through [delegate] and shows the page's alert and confirm
 * boxes as NUIAlertDialogs.
 */
open class NUIWebChromeClient(private val activity: Activity) : WebChromeClient() {
    var delegate: NUIWebChromeClientContainerChecker? = null
    private val alertDialogs = mutableListOf<Dialog>()
    private var customView: View? = null

    fun closeAllAlertDialogs() {
        alertDialogs.forEach { if (it.isShowing) it.dismiss() }
        alertDialogs.clear()
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val container = delegate ?: return false
        if (container.didDismiss()) return false
        val transport = resultMsg.obj as? WebView.WebViewTransport ?: return false
        transport.webView = container.createWindow().webView
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView?) {
        delegate?.closeWindow()
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
        customView = view
        delegate?.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        customView?.let { delegate?.onHideCustomView(it, null) }
        customView = null
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult): Boolean =
        showJsDialog(message, result, false)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult): Boolean =
        showJsDialog(message, result, true)

    private fun showJsDialog(message: String?, result: JsResult, withCancel: Boolean): Boolean {
        if (activity.isFinishing) {
            result.cancel()
            return true
        }
        val localized = NUILocaleManager.localizedContext(activity.applicationContext)
        var answered = false
        val dialog = NUIAlertDialog(activity).apply {
            this.message = message
            setPositiveButton(localized.getString(R.string.confirm)) { answered = true; result.confirm() }
            if (withCancel) setNegativeButton(localized.getString(R.string.npres_cancel)) { answered = true; result.cancel() }
            setOnDismissListener { if (!answered) result.cancel() }
            create()
            show()
        }
        alertDialogs.add(dialog)
        return true
    }
}
