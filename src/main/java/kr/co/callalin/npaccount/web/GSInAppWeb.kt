package kr.co.callalin.npaccount.web

import android.app.Activity
import android.graphics.Rect
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener

/**
 * The host's in-app web: hands on to the platform's NUIInAppWeb, which [show] places over the
 * activity's content.
 */
class GSInAppWeb(private var margins: Rect = Rect(), private val tag: String = "") {
    private var web: NUIInAppWeb? = null
    private var closeListener: NPCloseListener? = null
    private var onStarted: ((String) -> Unit)? = null
    private var onFinished: ((String) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    private val webViewListener = object : NUIWebViewListener {
        override fun onStartedLoading(url: String?) { onStarted?.invoke(url.orEmpty()) }
        override fun onFinishedLoading(url: String?) { onFinished?.invoke(url.orEmpty()) }
        override fun onReceivedError(url: String?, result: NUIError?) {
            onError?.invoke(NXPJsonUtil.toJsonString(mapOf(
                "url" to url, "errorCode" to result?.code, "errorText" to result?.message
            )) ?: "{}")
        }
    }

    fun show(activity: Activity, request: GSInAppWebRequestInfo) {
        web = NUIInAppWeb(request.toURLRequest(), NUIWebSettings(margins)).also {
            it.webViewListener = webViewListener
            it.closeListener = { closeListener?.onClose(NXToyCloseResult()) }
            it.show(activity, android.R.id.content)
        }
    }

    fun load(request: GSInAppWebRequestInfo) { web?.load(request.toURLRequest()) }

    fun canGoBack(): Boolean = web?.canGoBack ?: false

    fun goBack() { web?.goBack() }

    fun close() { web?.close() }

    fun getMarginSetting(): Rect = margins

    fun setMarginSetting(margins: Rect) {
        this.margins = margins
        web?.setting(NUIWebSettings(margins))
    }

    fun getTag(): String = tag

    fun setOnCloseListener(listener: NPCloseListener?) { closeListener = listener }

    fun setOnStartedLoadingListener(listener: (String) -> Unit) { onStarted = listener }

    fun setOnFinishedLoadingListener(listener: (String) -> Unit) { onFinished = listener }

    fun setOnReceivedErrorListener(listener: (String) -> Unit) { onError = listener }
}
