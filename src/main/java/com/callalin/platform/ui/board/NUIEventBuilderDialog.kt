/*
 * Hosts a web app in a full-screen transparent dialog and answers its JavaScript bridge calls. The
 * companion factory must build the dialog, because it sets the lateinit info, listener and view
 * model and attaches the web request headers. Bridge getters log the call, fetch a value from the
 * info object or view model, and hand it back by evaluating the page's named callback. Link
 * opening goes through the view model, which calls back into buildLinkError to act on the link
 * type. Closing by button, back key, web error or a META link reports to listener and then
 * dismisses. A close button sits over the page and gets a default image after two seconds unless
 * the page supplies one.
 */
package com.callalin.platform.ui.board

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.UiThread
import com.bumptech.glide.Glide
import com.callalin.core.util.NXToastUtil
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.core_ktx.core.utils.NXPUIUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("ValidFragment")
class NUIEventBuilderDialog : NUIWebDialogBase(), NUIWebJavascriptInterface, NUIEventBuilderJSInterface {
    lateinit var eventBuilderInfo: INUIEventBuilderInfo
    lateinit var viewModel: NUIEventBuilderViewModel
    /**
     * Each call here passes, in order, a result code as a string, a message, meta, pid and the
     * link type's int value. "0" with empty strings marks a plain close.
     */
    lateinit var listener: (String, String, String, String, Int) -> Unit
    private lateinit var btnClose: ImageButton
    /** true: 웹앱에서 setCloseButtonImage JS 호출로 표시할 URL을 지정함 */
    private var isCloseButtonUrlReceived: Boolean = false

    companion object {
        /**
         * Assignment order matters: viewModel must exist before getDefaultHeader is read for the
         * web headers. The theme goes in as a fragment argument under the "android:theme" key.
         */
        fun newInstance(
            activity: Activity,
            eventBuilderInfo: INUIEventBuilderInfo,
            url: String,
            listener: (String, String, String, String, Int) -> Unit
        ): NUIEventBuilderDialog {
            val eventBuilderDialog = NUIEventBuilderDialog()

            eventBuilderDialog.eventBuilderInfo = eventBuilderInfo
            eventBuilderDialog.listener = listener
            eventBuilderDialog.viewModel = NUIEventBuilderViewModel(eventBuilderInfo)

            val bundle = Bundle().also {
                it.putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
            }
            eventBuilderDialog.arguments = bundle

            val webInfo = NUIWebInfo(url)
            webInfo.headers = eventBuilderDialog.viewModel.getDefaultHeader()
            eventBuilderDialog.setWebInfo(webInfo)
            return eventBuilderDialog
        }

        /**
         * Passed to viewModel.openLink as the action for a parsed link. A code of 0 with an empty
         * message means the link was handled, and any other code carries a localized message for
         * openLink's alert.
         */
        private fun buildLinkError(
            dialog: NUIEventBuilderDialog,
            linkType: EventBuilderLinkType,
            url: String,
            meta: String,
            pid: String
        ): NUIError {
            return when (linkType) {
                EventBuilderLinkType.URL_WEBVIEW -> {
                    NUIWeb.showWeb(dialog.activity, NUIWebInfo(url))
                    NUIError(0, "")
                }
                EventBuilderLinkType.URL_BROWSER -> {
                    // startActivity throws when no app can handle the URI. The failure is logged
                    // and mapped to NO_BROWSER_FOUND rather than propagated to the JS bridge
                    // thread.
                    runCatching {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        dialog.activity.startActivity(intent)
                        NUIError(0, "")
                    }.getOrElse { e ->
                        ToyLog.e(Promotion.EventBuilder, "[EventBuilder] openLink failed: ${e.message}")
                        val error = EventBuilderErrorCode.NO_BROWSER_FOUND
                        NUIError(error.code, EventBuilderErrorCode.errorMessage(error, dialog.activity))
                    }
                }
                // META links open nothing themselves. They hand meta, pid and the type value to
                // the listener under code "0" and close the dialog.
                EventBuilderLinkType.META,
                EventBuilderLinkType.META_PURCHASED -> {
                    dialog.listener.invoke("0", "", meta, pid, linkType.value)
                    dialog.dismiss()
                    NUIError(0, "")
                }
                else -> {
                    ToyLog.e(Promotion.EventBuilder, "[EventBuilder] openLink failed: invalid linkType($linkType)")
                    val error = EventBuilderErrorCode.INVALID_LINK_TYPE
                    NUIError(error.code, EventBuilderErrorCode.errorMessage(error, dialog.activity))
                }
            }
        }
    }

    override val name: String
        get() = "Neon"

    override val screenName: String = "EventBuilder"

    override fun initContent(dialog: Dialog) {
        super.initContent(dialog)
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
            NXPUIUtil.displayCutoutModeShortEdges(this)
        }
        // The WebView is added first and the close button after it, so the button draws above the
        // page in the FrameLayout.
        val rootView = FrameLayout(activity).also { it.setBackgroundColor(Color.TRANSPARENT) }.apply {
            addView(
                currentWebView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            addControllerButton(this)
        }

        dialog.setContentView(
            rootView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webViewContainer = rootView
        // Registers this object so the page can call the @JavascriptInterface methods below.
        currentWebView.addJavascriptInterface(this)
        currentWebView.setBackground(0)
        // activity!! throws if the dialog is not attached when content is built.
        currentWebView.webViewClient = object : NUIWebViewClient(activity!!) {
            override fun onReceivedError(webView: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                // On a load error the view model builds the message from the error details and
                // listener. The dialog then dismisses and the message is shown as a toast.
                val onReceivedErrorMessage =
                    viewModel.onReceivedError(activity, errorCode, description ?: "", failingUrl ?: "", listener)
                dismiss()
                NXToastUtil.show(applicationContext, onReceivedErrorMessage, 0)
            }
        }
    }

    @JavascriptInterface
    override fun getOptionalInfo(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getOptionalInfo: $callback")
        // Null or empty info becomes "{}", so the page's callback always gets a JSON object here.
        evaluateJavascript(makeJavaScript(callback, orEmptyJsonString(eventBuilderInfo.getOptionalInfo())))
    }

    @JavascriptInterface
    override fun getBillingServicePayload(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getBillingServicePayload: $callback")
        evaluateJavascript(makeJavaScript(callback, orEmptyJsonString(eventBuilderInfo.getBillingServicePayload())))
    }

    @JavascriptInterface
    override fun getBillingMeta(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getBillingMeta: $callback")
        evaluateJavascript(makeJavaScript(callback, orEmptyJsonString(eventBuilderInfo.getBillingMeta())))
    }

    @JavascriptInterface
    override fun getUserInfo(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getUserInfo: $callback")
        // Unlike the info getters above, the view model's user info is passed through without the
        // "{}" fallback.
        evaluateJavascript(makeJavaScript(callback, viewModel.getUserInfo()))
    }

    @JavascriptInterface
    override fun errorCallback(errorCode: String, message: String?, reqId: String?) {
        ToyLog.d(Promotion.EventBuilder, "errorCallback: $errorCode, $message")
        // A non-numeric code such as "abc" falls back to UNKNOWN's code before lookup.
        val error = EventBuilderErrorCode.from(errorCode.toIntOrNull() ?: EventBuilderErrorCode.UNKNOWN.code)
        val resultMessage = if (message.isNullOrEmpty()) EventBuilderErrorCode.errorMessage(error, activity) else message

        // A CLOSE_BY_WEB error with no message is a silent close: the listener gets the code and
        // the default message, with no alert.
        if (error == EventBuilderErrorCode.CLOSE_BY_WEB &&
            message.isNullOrEmpty()) {
            listener.invoke(error.code.toString(), resultMessage, "", "", 0)
            dismiss()
            return
        }

        // Bridge methods run off the main thread, so the alert is built on the main dispatcher.
        // The listener and dismiss run only when the user confirms.
        MainScope().launch {
            val alert = NUIAlertDialog(activity)
            alert.setMessage("$resultMessage\n(${error.code})")
            alert.setPositiveButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.confirm)) {
                listener.invoke(error.code.toString(), resultMessage, "", "", 0)
                dismiss()
            }
            alert.show()
        }
    }

    @JavascriptInterface
    override fun getLocale(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getLocale: $callback")
        evaluateJavascript(makeJavaScript(callback, viewModel.getLocale()))
    }

    @JavascriptInterface
    override fun getServerRegion(callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getServerRegion: $callback")
        evaluateJavascript(makeJavaScript(callback, viewModel.getServerRegion()))
    }

    @JavascriptInterface
    override fun doNotShowToday(placementSlug: String, state: String, callback: String) {
        ToyLog.d(
            Promotion.EventBuilder,
            "[EventBuilder] doNotShowToday: placementSlug($placementSlug), state($state), callback($callback)"
        )
        // Whatever the view model returns for the placement and state goes straight back to the
        // page's callback.
        evaluateJavascript(makeJavaScript(callback, viewModel.doNotShowToday(placementSlug, state)))
    }

    /**
     * Back is treated like the close button and reports a plain close before dismissing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        listener.invoke("0", "", "", "", 0)
        dismiss()
    }

    /**
     * 우측 상단에 닫기 버튼을 추가한다. 2초가 지나도 setCloseButtonImage 호출이 없으면 기본 Light 이미지를 표시한다.
     */
    @SuppressLint("RtlHardcoded")
    @UiThread
    private fun addControllerButton(layout: FrameLayout) {
        // Creating the button inside a launched coroutine defers it past this call, so btnClose is
        // uninitialized until the coroutine runs. loadCloseButton guards for that.
        MainScope().launch {
            btnClose = ImageButton(activity).also {
                it.scaleType = ImageView.ScaleType.FIT_XY
                it.setBackground(null)
                it.setPadding(0, 0, 0, 0)
                it.setOnClickListener(object : NUIClickListener() {
                    override fun onSwallowClick(anchor: View) {
                        listener.invoke("0", "", "", "", 0)
                        dismiss()
                    }
                })
            }

            // The button is 48dp square, pinned to the top right with 12dp top and 22dp right
            // margins.
            val param = FrameLayout.LayoutParams(48f.dpToPx().toInt(), 48f.dpToPx().toInt()).also {
                it.gravity = Gravity.RIGHT
                it.setMargins(0, 12f.dpToPx().toInt(), 22f.dpToPx().toInt(), 0)
            }
            layout.addView(btnClose, param)

            // setCloseButtonImage 호출을 받기 전까지 기본 Light 이미지를 표시
            withContext(Dispatchers.Main) {
                // Suspends for two seconds without blocking the main thread, giving the page time
                // to call setCloseButtonImage.
                delay(2_000)
            }
            // The default image is skipped if the dialog is no longer added or if the page already
            // chose an image.
            if (isAdded && !isCloseButtonUrlReceived) {
                btnClose.setImageResource(R.drawable.bg_eventbuilder_web_close_light)
            }
        }
    }

    /**
     * Both null and "" become "{}", while any other string is returned as is.
     */
    private fun orEmptyJsonString(raw: String?): String {
        return if (raw.isNullOrEmpty()) "{}" else raw
    }

    /**
     * [url]이 비어 있으면 기본 Light 이미지를, 있으면 Glide로 불러와 닫기 버튼에 표시한다.
     * 로딩 중에는 기본 Light 이미지가 보인다.
     */
    private fun loadCloseButton(url: String? = null) {
        // Calls that arrive before the button exists are dropped.
        if (!this::btnClose.isInitialized) return

        // setCloseButtonImage reaches here on the bridge thread, so view updates are moved to the
        // main dispatcher.
        MainScope().launch {
            if (url.isNullOrEmpty()) {
                btnClose.setImageResource(R.drawable.bg_eventbuilder_web_close_light)
            } else {
                // The placeholder shows the default light image until the remote one loads.
                Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.bg_eventbuilder_web_close_light)
                    .into(btnClose)
            }
        }
    }

    @JavascriptInterface
    override fun setCloseButtonImage(imageUrl: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] setCloseButtonImage: $imageUrl")
        // The flag is set before loading so the two-second default in addControllerButton does not
        // overwrite the page's image.
        isCloseButtonUrlReceived = true
        loadCloseButton(imageUrl)
    }

    @JavascriptInterface
    override fun openLink(linkOptions: String, callback: String) {
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] openLink: $linkOptions, $callback")
        // The view model parses linkOptions and invokes buildLinkError with the type, url, meta
        // and pid. Its resulting NUIError is what e holds.
        val e =
            viewModel.openLink(activity, linkOptions) { t: EventBuilderLinkType, url: String, meta: String, pid: String ->
                buildLinkError(this, t, url, meta, pid)
            }
        // The page always gets a callback with the outcome, even when an alert follows.
        evaluateJavascript(makeJavaScript(callback, viewModel.createOpenLinkCallbackJavaScript(e)))

        // Any nonzero code shows the message with its code in parentheses. Confirming reports that
        // code and message to the listener and closes the dialog.
        if (e.code != 0) MainScope().launch {
            val alert = NUIAlertDialog(activity)
            alert.setMessage("${e.message}\n(${e.code})")
            alert.setPositiveButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.confirm)) {
                listener.invoke(e.code.toString(), e.message, "", "", 0)
                dismiss()
            }
            alert.show()
        }
    }
}
