/*
 * Shows one image full screen inside a WebView and closes when the user taps it. The start method
 * passes the URL as an intent extra, and onCreate reads it back. onCreate then builds the WebView
 * and loads an inline HTML page that centres the image, scales it to fit, and picks a white or
 * black background to follow dark mode. A tap anywhere on the page runs a script that calls
 * closeActivity through the "Android" JavaScript bridge, which finishes the activity. onDestroy
 * then detaches the WebView, clears it and destroys it.
 */
package io.lorralor.sdk.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui.binding.EmptyLayoutBinding

class MTKImageActivity : Activity() {
    /**
     * Inflated lazily, the first time onCreate passes the root to setContentView; createWebView
     * later adds the WebView to that same root.
     */
    private val binding by lazy {
        EmptyLayoutBinding.inflate(layoutInflater)
    }
    /**
     * Held only so onDestroy can tear the WebView down; it stays null when onCreate finishes early
     * because no URL was given.
     */
    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(): WebView {
        val webView = WebView(applicationContext)
        webView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        binding.root.addView(webView)

        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        // Exposes this activity to page script as the global object Android; only the methods
        // marked @JavascriptInterface, here closeActivity, can be called from the page.
        webView.addJavascriptInterface(this, "Android")
        webView.settings.apply {
            javaScriptEnabled = true
            // Pinch zoom is allowed, while the on-screen zoom buttons stay hidden.
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }
        return webView
    }

    // The url is escaped so it cannot break out of the src attribute
    private fun buildHtml(url: String): String {
        return """
        <html>
        <head>
            <style>
                body, html {
                    height: 100%;
                    margin: 0;
                    display: flex;
                    justify-content: center;
                    align-items: center;
                    background-color: white;
                }
                @media (prefers-color-scheme: dark) {
                    body, html {
                        background-color: black;
                    }
                }
                img {
                    max-width: 100%;
                    max-height: 100%;
                    object-fit: contain;
                }
            </style>
            <script type="text/javascript">
                document.addEventListener("click", function() {
                    Android.closeActivity();
                });
            </script>
        </head>
        <body>
            <img src="${TextUtils.htmlEncode(url)}" alt="Image" />
        </body>
        </html>
    """
    }

    /**
     * Called by the page's click handler; WebView invokes bridge methods on its own background
     * thread, not the main thread.
     */
    @JavascriptInterface
    fun closeActivity() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        val url = intent.getStringExtra("INTENT_URL")
        // A null or empty extra leaves nothing to show, so the activity closes before any WebView
        // is made.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        webView = createWebView().also {
            // A null base URL loads the markup as inline data, and the escaped extra is the image
            // source.
            it.loadDataWithBaseURL(null, buildHtml(url), "text/html", "UTF-8", null)
            it.setOnClickListener { finish() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is first removed from the layout, then stripped of its bridge, page, history
        // and cache before destroy(); any error during teardown is printed rather than thrown.
        binding.root.removeAllViews()
        webView?.run {
            try {
                removeJavascriptInterface("Android")
                loadUrl("about:blank")
                clearHistory()
                webChromeClient = null
                removeAllViews()
                clearCache(true)
                removeAllViewsInLayout()
                visibility = View.GONE
                destroy()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        webView = null
    }

    companion object {
        /**
         * Puts the URL under the same extra key that onCreate reads.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, MTKImageActivity::class.java)
            intent.putExtra("INTENT_URL", url)
            context.startActivity(intent)
        }
    }
}
