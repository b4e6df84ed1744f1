package com.callalin.platform.ui.web

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core.session.NXToySessionManager

/**
 * A dialog showing one web page (NUIWebInfo) with a close button. When it closes, the close
 * listener gets the page's last URL (no error code).
 */
class NUIWebDialog private constructor(
    activity: Activity,
    private val webInfo: NUIWebInfo,
    private val isFullScreen: Boolean
) : Dialog(activity) {
    private var closeListener: ((String?, Int?) -> Unit)? = null
    private var webView: WebView? = null

    fun setCloseListener(listener: (String?, Int?) -> Unit) {
        closeListener = listener
    }

    fun showDialog(activity: Activity, tag: String) {
        if (!activity.isFinishing) show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (webInfo.hasTitleBar) {
            root.addView(TextView(context).apply { text = webInfo.title.orEmpty() })
        }
        root.addView(Button(context).apply {
            text = "Close"
            setOnClickListener { dismiss() }
        })
        val headers = webInfo.headers.toMutableMap()
        if (webInfo.inSignSSO) {
            NXToySessionManager.getInstance().validSession?.let { headers["npToken"] = it.nptoken }
        }
        webView = WebView(context).apply {
            webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    val action = webInfo.schemeActions.firstOrNull { url.startsWith(it.scheme) } ?: return false
                    action.schemeActionListener.actionPerformed(action.scheme, url)
                    return true
                }
            }
            loadUrl(webInfo.url, headers)
        }
        root.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        if (isFullScreen) {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setOnDismissListener { closeListener?.invoke(webView?.url ?: webInfo.url, null) }
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, webInfo: NUIWebInfo, isFullScreen: Boolean): NUIWebDialog =
            NUIWebDialog(activity, webInfo, isFullScreen)
    }
}
