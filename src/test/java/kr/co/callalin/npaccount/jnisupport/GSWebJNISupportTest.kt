package kr.co.callalin.npaccount.jnisupport

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.idleMainUntil
import com.callalin.platform.ui.web.NUIWebView
import kr.co.callalin.npaccount.web.NXPWebSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GSWebJNISupportTest {

    @Test
    fun hostCreatesShowsLoadsAndClosesTheWeb() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val web = GSWebJNISupport.create("""{"margins":{"left":10,"top":20,"right":30,"bottom":40},"tag":"main"}""")
        var closed = false
        GSWebJNISupport.setCloseListener(web) { closed = true }

        GSWebJNISupport.showWithUrl(web, activity, "https://page.example/first")
        idleMainUntil { content.childCount > 0 }
        val webView = (content.getChildAt(0) as FrameLayout).getChildAt(0) as NUIWebView
        val page: WebView = webView.webView
        assertEquals("https://page.example/first", shadowOf(page).lastLoadedUrl)
        assertEquals(20, (webView.layoutParams as FrameLayout.LayoutParams).topMargin)
        assertFalse(GSWebJNISupport.canGoBack(web))

        GSWebJNISupport.loadUrl(web, "https://page.example/second")
        idleMainUntil { shadowOf(page).lastLoadedUrl == "https://page.example/second" }
        assertEquals("https://page.example/second", shadowOf(page).lastLoadedUrl)

        GSWebJNISupport.close(web)
        idleMainUntil { closed && content.childCount == 0 }
        assertTrue(closed)
        assertEquals(0, content.childCount)
    }

    @Test
    fun schemeActionOfTheRequestReachesTheHost() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val web = GSWebJNISupport.create("{}")
        val performed = mutableListOf<String>()
        GSWebJNISupport.showWithRequest(web, activity,
            """{"url":"https://page.example/shop","schemeActions":[{"scheme":"probegame://"}]}""") { scheme, data -> performed += "$scheme $data" }
        idleMainUntil { content.childCount > 0 }
        val page = ((content.getChildAt(0) as FrameLayout).getChildAt(0) as NUIWebView).webView
        fun link(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link("probegame://reward?item=1")))
        assertEquals(listOf("probegame:// probegame://reward?item=1"), performed)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Another scheme goes out to the system; an intent link can't name the app's own screen.
        val own = "intent:#Intent;component=${activity.packageName}/${activity.javaClass.name};S.key=v;end"
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link(own)))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("v", started.getStringExtra("key"))
        assertNull(started.component)
        assertTrue(started.hasCategory(android.content.Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun badSettingsStringGivesADefaultWeb() {
        val settings = NXPJsonUtil.fromObject<NXPWebSettings>(GSWebJNISupport.getWebSettings(GSWebJNISupport.create("not json")))!!
        assertEquals(listOf(0, 0, 0, 0), settings.margins.run { listOf(left, top, right, bottom) })
        assertEquals("", settings.tag)
        assertEquals("{}", GSWebJNISupport.getWebSettings(null))
    }
}
