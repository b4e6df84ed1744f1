package com.callalin.platform.ui.web

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.platform.ui.base.NUIDialogBase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * A full-window dialog around one NUIWebView. A subclass lays out [currentWebView] in
 * [initContent]; the page of [setWebInfo] loads once the dialog is up.
 */
@Suppress("DEPRECATION")
abstract class NUIWebDialogBase : NUIDialogBase() {
    abstract val screenName: String

    private var webInfo: NUIWebInfo? = null
    protected var webViewContainer: ViewGroup? = null

    val currentWebView: NUIWebView by lazy { NUIWebView(activity) }

    fun setWebInfo(webInfo: NUIWebInfo) {
        this.webInfo = webInfo
    }

    /** Sets the dialog's window up; a subclass puts its views into [dialog] after calling this. */
    open fun initContent(dialog: Dialog) {}

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The window features are set by now, so the subclass may give the dialog its content.
        initContent(dialog)
        // The fragment sets its view as the dialog's content again, so it is taken out first.
        val view = webViewContainer ?: FrameLayout(activity).also {
            it.addView(currentWebView)
            webViewContainer = it
        }
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    override fun activityCreated() {
        super.activityCreated()
        webInfo?.let { currentWebView.load(NUIWebURLRequest(it.url, it.headers)) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentWebView.destroy()
    }

    /** Runs [script] in the page on the main thread; the JS bridge calls this from its own thread. */
    fun evaluateJavascript(script: String) {
        Handler(Looper.getMainLooper()).post { currentWebView.webView.evaluateJavascript(script, null) }
    }

    /** The call of the page's [callback] function with [value]: JSON text is passed as JSON, other text quoted. */
    fun makeJavaScript(callback: String, value: String): String {
        val argument = jsonText(value) ?: JSONObject.quote(value)
        return "$callback($argument);"
    }

    private fun jsonText(value: String): String? {
        val trimmed = value.trim()
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) return null
        return try {
            val tokener = JSONTokener(trimmed)
            val parsed = tokener.nextValue()
            if (tokener.more()) null
            else (parsed as? JSONObject)?.toString() ?: (parsed as? JSONArray)?.toString()
        } catch (e: JSONException) {
            null
        }
    }
}
