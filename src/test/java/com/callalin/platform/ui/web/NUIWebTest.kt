package com.callalin.platform.ui.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.widget.FrameLayout
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.ui.auth.awaitAlert
import com.callalin.platform.ui.auth.findWebView
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.coupon.NUICoupon
import com.callalin.platform.ui.coupon.NUIWebRedeemCouponInfo
import com.callalin.platform.ui.util.NXPCookieUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NUIWebTest {

    @Test
    fun webViewLoadsWithHeadersAndRegistersItsBridges() {
        val webView = NUIWebView(hostActivity())
        val bridge = NUIGalleryJsInterface(hostActivity(), null) { _, _ -> }
        webView.addJavascriptInterface(bridge)
        webView.load(NUIWebURLRequest("https://page.example/a", mapOf("locale" to "ko_KR")))

        val shadow = shadowOf(webView.webView)
        assertEquals("https://page.example/a", shadow.lastLoadedUrl)
        assertEquals("ko_KR", shadow.lastAdditionalHttpHeaders["locale"])
        assertSame(bridge, shadow.getJavascriptInterface("toyGalleryJS"))
        webView.load("")
        assertEquals("https://page.example/a", shadow.lastLoadedUrl)
    }

    @Test
    fun inAppWebFollowsTheHostsActionsAndCloses() {
        val activity = hostActivity()
        val container = FrameLayout(activity).apply { id = 4242 }
        activity.setContentView(container)
        val inAppWeb = NUIInAppWeb(NUIWebURLRequest("https://page.example/first"))
        var closed = false
        inAppWeb.closeListener = { closed = true }
        inAppWeb.show(activity, 4242)
        idleMainUntil { container.childCount > 0 }

        val web = (container.getChildAt(0) as FrameLayout).getChildAt(0) as NUIWebView
        assertEquals("https://page.example/first", shadowOf(web.webView).lastLoadedUrl)
        inAppWeb.load(NUIWebURLRequest("https://page.example/second"))
        idleMainUntil { shadowOf(web.webView).lastLoadedUrl == "https://page.example/second" }
        inAppWeb.close()
        idleMainUntil { closed && container.childCount == 0 }
        assertTrue(closed)
    }

    @Test
    fun customTabWithoutABrowserAlertsAndReportsNotSupported() {
        var error: NXPError? = null
        NUICustomTabs.showCustomTab(hostActivity(), "page.example", { error = it })
        awaitAlert()
        assertEquals(NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code, error!!.errorCode)
    }

    @Test
    fun galleryBridgeOpensTheChooserAndHandsBackThePickedFile() {
        val activity = hostActivity()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var picked: Pair<String?, String?>? = null
        NUIGalleryJsInterface(activity, "Photos") { path, tag -> picked = path to tag }.callGallery("{\"slot\":1}")
        idleMainUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val started = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        assertEquals(10011, started.requestCode)
        NPActivityResultManager.getInstance().onActivityResult(10011, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media/1")))
        assertEquals("content://media/1" to "{\"slot\":1}", picked)
    }

    @Test
    fun fileChooserReportsNothingWhenTheCameraIsDenied() {
        val activity = hostActivity()
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        var answered = false
        var value: String? = "unset"
        NUIFileChooser.show(activity, null, "image/*") { value = it; answered = true }
        // The SDK's confirm dialog comes first; declining it ends the flow.
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<android.widget.Button>(com.callalin.platform.ui.R.id.permissionDisagreeButton)!!.performClick()
        idleMainUntil { answered }
        assertNull(value)
    }

    @Test
    fun cookiesAreRemoved() {
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://page.example", "a=1")
        var done = false
        NXPCookieUtil.removeAllCookies { done = true }
        idleMainUntil { done }
        assertNull(cookies.getCookie("https://page.example"))
    }

    @Test
    fun couponWebOpensTheCouponPageAndEndsWhenClosed() {
        val server = startStandIn()
        try {
            val activity = hostActivity()
            var result: Result<Unit>? = null
            CoroutineScope(Dispatchers.Main).launch {
                result = NUICoupon().showCouponRedemptionWeb(activity, NUIWebRedeemCouponInfo(characterName = "Ann", characterLevel = null))
            }
            idleMainUntil { ShadowDialog.getLatestDialog() is NUIWebDialog }
            val dialog = ShadowDialog.getLatestDialog() as NUIWebDialog
            val web = findWebView(dialog.window!!.decorView)!!
            val url = shadowOf(web).lastLoadedUrl
            assertTrue(url, url.startsWith(server.baseUrl + "/") && "in-app?gid=gid-test" in url && "gcName=Ann" in url && "gcLevel" !in url)
            dialog.dismiss()
            idleMainUntil { result != null }
            assertTrue(result!!.isSuccess)
        } finally {
            server.close()
        }
    }
}
