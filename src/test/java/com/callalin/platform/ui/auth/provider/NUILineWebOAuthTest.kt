package com.callalin.platform.ui.auth.provider

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import com.callalin.core_ktx.idleMainUntil
import com.callalin.platform.ui.auth.findWebView
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.auth.provider.line.NUILineWebOAuthCustomTabActivity
import com.callalin.platform.ui.auth.provider.line.NUILineWebOAuthHelper
import com.callalin.platform.ui.web.NUIWebDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class NUILineWebOAuthTest {
    private val providerCode = 7301

    private fun login(activity: Activity): Deferred<Pair<Int, Bundle>> =
        CoroutineScope(Dispatchers.Unconfined).async { NUILineWebOAuthHelper(providerCode).doLineLogin(activity) }

    /** A browser that has Custom Tabs, as the finder looks for one. */
    private fun installBrowser(activity: Activity) {
        val pm = shadowOf(activity.packageManager)
        val browser = ComponentName("org.browser.example", "org.browser.example.Main")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http"); addDataScheme("https")
        })
        val service = ComponentName("org.browser.example", "org.browser.example.Tabs")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter("android.support.customtabs.action.CustomTabsService"))
    }

    @Test
    fun customTabRedirectSignsIn() {
        val host = hostActivity()
        installBrowser(host)
        val result = login(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(providerCode, started.requestCode)
        assertEquals("org.browser.example", started.intent.getStringExtra("keyBrowserPackageName"))

        val tab = Robolectric.buildActivity(NUILineWebOAuthCustomTabActivity::class.java, started.intent).setup()
        val page = shadowOf(tab.get()).nextStartedActivity
        assertEquals("org.browser.example", page.`package`)
        val state = page.data!!.getQueryParameter("state")
        tab.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("nexonlineauth://${host.packageName}/complete?code=c-42&state=$state")))
        assertTrue(tab.get().isFinishing)

        // The host hands its activity results on to the SDK.
        NPActivityResultManager.getInstance().onActivityResult(providerCode, shadowOf(tab.get()).resultCode, shadowOf(tab.get()).resultIntent)
        idleMainUntil { result.isCompleted }
        val (code, bundle) = result.getCompleted()
        assertEquals(NUILineWebOAuthHelper.SUCCESS, code)
        assertEquals("c-42", bundle.getString("code"))
    }

    @Test
    fun refusalOnTheWebPageFails() {
        val host = hostActivity()
        val result = login(host)
        idleMainUntil { (ShadowDialog.getLatestDialog() as? NUIWebDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as NUIWebDialog
        val webView = findWebView(dialog.window!!.decorView)!!
        assertTrue(shadowOf(webView).lastLoadedUrl!!.contains("response_type=code"))
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "nexonlineauth://${host.packageName}/fail?error=access_denied")
        idleMainUntil { result.isCompleted }
        assertEquals(NUILineWebOAuthHelper.FAIL, result.getCompleted().first)
        assertTrue(!dialog.isShowing)

        // A redirect whose state is not ours fails too.
        val foreign = login(host)
        idleMainUntil { (ShadowDialog.getLatestDialog() as? NUIWebDialog)?.isShowing == true }
        val page = findWebView(ShadowDialog.getLatestDialog().window!!.decorView)!!
        @Suppress("DEPRECATION")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "nexonlineauth://${host.packageName}/complete?code=c-1&state=not-ours")
        idleMainUntil { foreign.isCompleted }
        assertEquals(NUILineWebOAuthHelper.FAIL, foreign.getCompleted().first)
    }
}
