package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens the LINE sign-in in a Custom Tab of the browser named by "keyBrowserPackageName" and
 * catches the nexonlineauth redirect. It finishes with SUCCESS and the login "bundle", FAIL, or,
 * when the user comes back from the tab without a redirect, CANCEL.
 */
class NUILineWebOAuthCustomTabActivity : Activity() {
    private lateinit var dataHandler: NUILineWebOAuthDataHandler
    private var tabOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataHandler = NUILineWebOAuthDataHandler(this)
        CustomTabsIntent.Builder().build().apply {
            intent.setPackage(getIntent().getStringExtra("keyBrowserPackageName"))
        }.launchUrl(this, dataHandler.createLoginUri())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data?.takeIf { it.scheme == "nexonlineauth" && it.host == packageName } ?: return
        if (data.path == "/complete") {
            val bundle = dataHandler.createLoginResult(data.toString())
            if (bundle.isEmpty) setResult(NUILineWebOAuthHelper.FAIL)
            else setResult(NUILineWebOAuthHelper.SUCCESS, Intent().putExtra("bundle", bundle))
        } else {
            setResult(NUILineWebOAuthHelper.FAIL)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows the tab's launch; a later one without a redirect is the user's return.
        if (tabOpened && !isFinishing) finish()
        tabOpened = true
    }
}
