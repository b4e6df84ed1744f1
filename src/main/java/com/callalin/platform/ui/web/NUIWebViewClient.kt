package com.callalin.platform.ui.web

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

/**
 * Reports page loads to the NUIWebView's listener. A link starting with a scheme of the request's
 * scheme actions goes to that action's listener; other links of schemes other than http(s) go to the
 * app that handles them (an intent link only to a browsable one); when none does, an alert says so.
 */
open class NUIWebViewClient(private val context: Context) : WebViewClient() {
    var urlRequest: NUIWebURLRequest? = null
    private var webViewListener: NUIWebViewListener? = null
    private val alertDialogs = mutableListOf<Dialog>()

    fun setWebViewListener(listener: NUIWebViewListener?) {
        webViewListener = listener
    }

    fun closeAllAlertDialogs() {
        alertDialogs.forEach { if (it.isShowing) it.dismiss() }
        alertDialogs.clear()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        urlRequest?.schemeActions?.entries?.firstOrNull { uri.toString().startsWith(it.key) }
            ?.let { it.value.actionPerformed(it.key, uri.toString()); return true }
        if (uri.scheme == "http" || uri.scheme == "https") return false
        try {
            // An intent link loses its component and selector, so a page reaches only browsable activities.
            val intent = if (uri.scheme == "intent") Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                .apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null }
            else Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            (context as? Activity)?.let { activity ->
                val localized = NUILocaleManager.localizedContext(activity.applicationContext)
                alertDialogs.add(NUIAlertDialog(activity).apply {
                    message = localized.getString(R.string.npres_url_call_settings_browser_not_found)
                    positiveButtonText = localized.getString(R.string.confirm)
                    create()
                    show()
                })
            }
        }
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webViewListener?.onStartedLoading(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webViewListener?.onFinishedLoading(url)
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        @Suppress("DEPRECATION")
        super.onReceivedError(view, errorCode, description, failingUrl)
        webViewListener?.onReceivedError(failingUrl, NUIError(errorCode, description.orEmpty()))
    }
}
