/*
 * Wraps an Android WebView in a FrameLayout with a hidden progress bar stacked over it, and
 * forwards navigation, loading and JavaScript bridge calls to that inner WebView. Kotlin runs
 * property initializers and init blocks in declaration order, so the client, the chrome client and
 * the activity lookup are resolved before the second init block builds the WebView and applies its
 * settings through initWebView. Loads go through load(NUIWebURLRequest), which stores the request
 * on the client before calling loadUrl. Timer pausing depends on an application config flag that
 * is read once.
 */
package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface

open class NUIWebView : FrameLayout {
    /**
     * The initial null is stored without running this setter; later assignments hand the listener
     * to the current client and reattach that client to the WebView.
     */
    var webViewListener: NUIWebViewListener? = null
        set(value) {
            field = value
            webViewClient.setWebViewListener(value)
            webView.webViewClient = webViewClient
        }
    /**
     * Holds every registered bridge so initWebView can register them on a WebView; at construction
     * the list is still empty, so nothing is replayed then.
     */
    private val javascriptInterfaces: MutableList<NUIWebJavascriptInterface> by lazy { mutableListOf() }
    internal val progressBar: NUIProgressBar by lazy {
        NUIProgressBar(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }
    /**
     * Read on the first call to onPause or onResume, so later config changes are not seen.
     */
    private val enableWebViewTimer: Boolean by lazy {
        NXPApplicationConfigManager.getInstance().webViewTimerEnabled
    }

    init {
        // Remote WebView debugging is only turned on when the controller app is present
        if (NXPackageUtil.isToyControllerAppInstalled(context.packageManager)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Must stay declared above the second init block because initWebView reads it while the
     * WebView is built.
     */
    open var webViewClient: NUIWebViewClient = NUIWebViewClient(context)
        set(value) {
            field = value
            webView.webViewClient = value
        }
    /**
     * Resolved during construction, so the view's context chain must reach an Activity or the !!
     * throws.
     */
    internal open var chromeClient: NUIWebChromeClient = NUIWebChromeClient(getActivity()!!)
        set(value) {
            field = value
            webView.webChromeClient = value
        }
    var webView: WebView


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        val view = WebView(context).apply {
            initWebView(this)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        webView = view
        addView(view)
        addView(progressBar)
        // Keeps the progress bar drawn above the WebView even though both fill the frame.
        progressBar.bringToFront()
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptInterface(javascriptInterface: NUIWebJavascriptInterface) {
        javascriptInterfaces.add(javascriptInterface)
        webView.addJavascriptInterface(javascriptInterface, javascriptInterface.name)
    }

    fun canGoBack(): Boolean {
        return webView.canGoBack()
    }

    fun clearCache(includeDiskFiles: Boolean) {
        webView.clearCache(includeDiskFiles)
    }

    fun destroy() {
        webView.destroy()
    }

    // Unwraps context wrappers until an Activity is found
    protected fun getActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    fun getUrl(): String? {
        return webView.url
    }

    fun goBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // With no history left, this asks the chrome client's delegate to close the window,
            // and does nothing if no delegate is set.
            chromeClient.delegate?.closeWindow()
        }
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    internal open fun initWebView(webView: WebView) {
        val webSettings = webView.settings
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Appends a fixed SDK token to the platform's default user agent.
        webSettings.userAgentString = webSettings.userAgentString + " GSSDK-Android/1.6.25"
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
        // Downloads are not handled in the page: the URL goes to whatever app handles ACTION_VIEW.
        // If no Activity is found this does nothing, and exceptions such as no matching app are
        // only logged.
        webView.setDownloadListener { url, _, _, _, _ ->
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                getActivity()?.startActivity(intent)
            } catch (ex: Exception) {
                ToyLog.dd("Exception occurred while in download link : $ex")
                ex.printStackTrace()
            }
        }
        javascriptInterfaces.forEach {
            webView.addJavascriptInterface(it, it.name)
        }
    }

    fun load(url: String) {
        // Empty URLs are ignored here and again in the request overload.
        if (url.isEmpty()) return
        load(NUIWebURLRequest(url))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Closes any alert dialogs the two clients still hold once the view leaves the window.
        webViewClient.closeAllAlertDialogs()
        chromeClient.closeAllAlertDialogs()
    }

    fun onPause() {
        // pauseTimers applies to every WebView in the process, not just this one.
        if (enableWebViewTimer) {
            webView.pauseTimers()
        }
    }

    fun onResume() {
        if (enableWebViewTimer) {
            webView.resumeTimers()
        }
    }

    fun postUrl(url: String, postData: ByteArray) {
        webView.postUrl(url, postData)
    }

    fun refresh() {
        webView.reload()
    }

    fun reload() {
        webView.reload()
    }

    fun removeJavascriptInterface(interfaceName: String) {
        webView.removeJavascriptInterface(interfaceName)
    }

    fun setBackground(color: Int) {
        setBackgroundColor(color)
        webView.setBackgroundColor(color)
    }

    fun stopLoading() {
        webView.stopLoading()
    }

    fun load(request: NUIWebURLRequest) {
        val url = request.url
        if (url.isEmpty()) return
        // The request is stored on the client and the client is reattached before every load.
        webView.webViewClient = webViewClient.apply {
            urlRequest = request
        }
        val requestHeader = request.requestHeader
        // A null or empty header map falls back to the plain loadUrl call.
        if (requestHeader.isNullOrEmpty()) {
            webView.loadUrl(url)
        } else {
            webView.loadUrl(url, requestHeader)
        }
    }
}
