/*
 * Hosts a stack of NUIWebView instances inside a transparent FrameLayout, driven by an NUIInAppWeb
 * model that must be set through newInstance before the view is created. The last NUIWebView child
 * is always treated as the current one: the base view is added in onViewCreated, chrome-client
 * popups push more views through createWindow, and closeWindow pops them. Commands arrive on
 * screenActionFlow, which is collected on the main scope, and several handlers reset it to IDLE so
 * that an equal action sent next is seen again. Load events from every web view toggle the
 * progress bar and are forwarded to the model's listener.
 */
package com.callalin.platform.ui.web

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import androidx.core.view.children

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.board.NUIInAppWebScreenAction
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class NUIInAppWebFragment: Fragment(), NUIProgressView<NUIProgressBar> {
    /**
     * Set only by newInstance, so a fragment built with the no-arg constructor leaves it unset,
     * and every path checks isInitialized before using it.
     */
    lateinit var nuiInAppWeb: NUIInAppWeb

    /**
     * Runs the screenActionFlow collector; only its children are cancelled in onDestroyView, so
     * the scope stays usable if the view is created again.
     */
    private val mainScope = MainScope()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Starts empty; the order of the children added later decides which web view counts as
        // current.
        return FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainScope.coroutineContext.cancelChildren()
    }

    override fun onPause() {
        super.onPause()
        if (::nuiInAppWeb.isInitialized) {
            // Only the top web view is paused, and any views below it in the stack are left as
            // they are.
            currentWebView(this@NUIInAppWebFragment).onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::nuiInAppWeb.isInitialized) {
            currentWebView(this@NUIInAppWebFragment).onResume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the model there is nothing to load, so the container stays empty and no
        // collector is started.
        if (!::nuiInAppWeb.isInitialized) {
            ToyLog.d(
                category = Web.IN_APP_WEB_VIEW,
                message = "NUIInAppWeb should be initialized"
            )
            return
        }

        // This cast holds because onCreateView always returns a FrameLayout.
        val rootFrame = view as FrameLayout

        // The base web view is the first child and sits at the bottom of the stack.
        val webView = NUIWebView(activity).apply {
            webViewListener = _webViewListener
            load(nuiInAppWeb.request)
            setWebViewLayout(this, nuiInAppWeb.webSettings)
            chromeClient.delegate = chromeClientDelegate
        }
        rootFrame.addView(webView)

        mainScope.launch {
            nuiInAppWeb.screenActionFlow.collect { action ->
                when(action) {
                    is NUIInAppWebScreenAction.LOAD -> {
                        // LOAD and REFRESH act on the top web view only, while SETTING re-lays out
                        // every web view.
                        currentWebView(this@NUIInAppWebFragment).load(action.request)
                    }
                    NUIInAppWebScreenAction.CLOSE -> {
                        close()
                    }
                    NUIInAppWebScreenAction.GO_BACK -> {
                        goBack()
                    }
                    NUIInAppWebScreenAction.IDLE -> {}
                    NUIInAppWebScreenAction.REFRESH -> {
                        currentWebView(this@NUIInAppWebFragment).refresh()
                    }

                    is NUIInAppWebScreenAction.SETTING -> {
                        setWebViewsLayout(view as ViewGroup, action.settings)
                    }
                }
            }
        }
    }

    fun canGoBack(): Boolean {
        val rootFrame: FrameLayout = view as FrameLayout

        // This returns true whenever a popup sits above the base view, even if that popup has no
        // history. For example, a base view plus one popup gives a count of 2, so the result is
        // true; otherwise the answer comes from the top view's own history.
        return containsWebViews(rootFrame) || currentWebView(this@NUIInAppWebFragment).canGoBack()
    }

    fun goBack() {
        currentWebView(this@NUIInAppWebFragment).goBack()
    }

    fun close() {
        // The commit is asynchronous, so closeListener runs before the removal has taken effect.
        fragmentManager.beginTransaction()
            .remove(this@NUIInAppWebFragment)
            .commit()

        if (::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.closeListener?.invoke()
        }
    }

    /**
     * The base view and all popups share this listener, so events from any of them drive the one
     * progress indicator and the forwarding to the model.
     */
    private val _webViewListener: NUIWebViewListener = object : NUIWebViewListener {
        override fun onFinishedLoading(url: String?) {
            // Events can arrive after the fragment is detached, and at that point the view lookup
            // used by hideProgress would fail.
            if (isAdded) {
                hideProgress()

                if (::nuiInAppWeb.isInitialized) {
                    nuiInAppWeb.canGoBack = canGoBack()
                    nuiInAppWeb.webViewListener?.onFinishedLoading(url)
                    // Resetting to IDLE after each load lets a repeated LOAD or REFRESH register
                    // as a new value.
                    nuiInAppWeb.screenActionFlow.value = NUIInAppWebScreenAction.IDLE
                }
            }
        }

        override fun onReceivedError(url: String?, result: NUIError?) {
            if (isAdded) {
                hideProgress()

                if (::nuiInAppWeb.isInitialized) {
                    nuiInAppWeb.webViewListener?.onReceivedError(url, result)
                }
            }
        }

        override fun onStartedLoading(url: String?) {
            if (isAdded) {
                showProgress()

                if (::nuiInAppWeb.isInitialized) {
                    nuiInAppWeb.webViewListener?.onStartedLoading(url)
                }
            }
        }
    }

    private fun containsWebViews(container: ViewGroup): Boolean {
        // This is true only when a popup is present, that is, at least two web views: one view
        // gives false and two give true.
        return container.children.filterIsInstance<NUIWebView>().count() > 1
    }

    /**
     * last() throws if the container holds no NUIWebView, so callers depend on onViewCreated
     * having added the base view.
     */
    private fun currentWebView(fragment: Fragment): NUIWebView {

        return (fragment.view as ViewGroup).children
            .filterIsInstance<NUIWebView>()
            .last()
    }

    /**
     * The getter builds a new delegate on every access, so each web view, including nested popups,
     * gets its own instance.
     */
    private val chromeClientDelegate: NUIWebChromeClientContainerChecker
        get() = object : NUIWebChromeClientContainerChecker {
        override fun didDismiss(): Boolean = !isAdded && !isVisible

        override fun createWindow(): NUIWebView {
            // The popup shares the listener and delegate, so it can open further popups of its
            // own.
            val webView = NUIWebView(activity).apply {
                webViewListener = _webViewListener
                chromeClient.delegate = chromeClientDelegate

                if (::nuiInAppWeb.isInitialized) {
                    setWebViewLayout(this, nuiInAppWeb.webSettings)
                }
            }

            // When the fragment is not added, the popup is returned without being attached to any
            // container.
            if (isAdded) {
                view?.let {
                    (it as FrameLayout).addView(webView)
                }
            }

            return webView
        }

        override fun closeWindow() {
            if (isAdded) {
                view?.let {
                    it as FrameLayout

                    // The base view is never removed, so a closeWindow call with only one web view
                    // does nothing.
                    if (containsWebViews(it)) {
                        removeLastWebView(it)
                    }
                }
            }
        }

        override fun onShowCustomView(
            view: View,
            callback: WebChromeClient.CustomViewCallback?
        ) {
            // The custom view is added at full size to the window's root view, outside this
            // fragment's container, while the top web view is hidden.
            currentWebView(this@NUIInAppWebFragment).visibility = View.GONE

            this@NUIInAppWebFragment.view?.rootView?.let {
                (it as? ViewGroup)?.addView(view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
            }
        }

        override fun onHideCustomView(
            view: View,
            callback: WebChromeClient.CustomViewCallback?
        ) {
            currentWebView(this@NUIInAppWebFragment).visibility = View.VISIBLE

            this@NUIInAppWebFragment.view?.rootView?.let {
                (it as? ViewGroup)?.removeView(view)
            }
        }
    }

    private fun removeLastWebView(container: ViewGroup) {
        container.children
            .filterIsInstance<NUIWebView>()
            .last()
            .also { webView ->
                container.removeView(webView)
            }

        if (::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.screenActionFlow.value = NUIInAppWebScreenAction.IDLE // resets screenActionFlow value (for equal subsequent CLOSE actions)
        }
    }

    /**
     * Margins are mapped left to marginStart and right to marginEnd, so in a right-to-left layout
     * the left value ends up on the right side.
     */
    private fun setWebViewLayout(view: View, webSettings: NUIWebSettings) {
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            marginStart = webSettings.margins.left
            marginEnd = webSettings.margins.right
            topMargin = webSettings.margins.top
            bottomMargin = webSettings.margins.bottom
        }

        if (::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.screenActionFlow.value = NUIInAppWebScreenAction.IDLE // resets screenActionFlow value (for equal subsequent SETTING actions)
        }
    }

    private fun setWebViewsLayout(container: ViewGroup, webSettings: NUIWebSettings) {
        // Popups receive the same margins as the base view.
        container.children
            .filterIsInstance<NUIWebView>()
            .forEach { webView ->
                setWebViewLayout(webView, webSettings)
            }
    }

    /**************************************************************************
     *                                                                        *
     * Implementation of NUIProgressView                                      *
     *                                                                        *
     **************************************************************************/

    // Assumption : a single WebView is visible, therefore at any given time the single ProgressBar belonging to it
    // will also be visible
    override val progressView: NUIProgressBar
        get() = currentWebView(this@NUIInAppWebFragment).progressBar.also {
            // The progress bar shares the top web view's layout params instance, so it follows
            // that view's margins.
            it.layoutParams = currentWebView(this@NUIInAppWebFragment).layoutParams as FrameLayout.LayoutParams
        }

    /**************************************************************************
     *                                                                        *
     * Factory function(s)                                                    *
     *                                                                        *
     **************************************************************************/

    companion object {
        /**
         * This is the only place nuiInAppWeb gets assigned.
         */
        fun newInstance(nuiInAppWeb: NUIInAppWeb): NUIInAppWebFragment {
            return NUIInAppWebFragment().apply {
                this.nuiInAppWeb = nuiInAppWeb
            }
        }
    }
}
