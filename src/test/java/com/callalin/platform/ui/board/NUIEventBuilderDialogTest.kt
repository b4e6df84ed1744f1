package com.callalin.platform.ui.board

import android.content.Context
import android.os.Looper
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.idleMainUntil
import com.callalin.platform.ui.auth.awaitAlert
import com.callalin.platform.ui.auth.clickPositive
import com.callalin.platform.ui.auth.hostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NUIEventBuilderDialogTest {
    private val results = mutableListOf<List<Any>>()

    private val info = object : INUIEventBuilderInfo {
        override fun getOptionalInfo(): String? = null
        override fun getBillingServicePayload(): String? = "{\"payload\":\"p1\"}"
        override fun getBillingMeta(): String? = null
    }

    private fun open(): NUIEventBuilderDialog {
        NXPApplicationConfigManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("guid-ann", "np-ann", 1))
        val activity = hostActivity()
        val dialog = NUIEventBuilderDialog.newInstance(activity, info, "http://127.0.0.1:1/promo") { code, msg, meta, pid, type ->
            results.add(listOf(code, msg, meta, pid, type))
        }
        dialog.showDialog(activity, "EventBuilder")
        idleMainUntil { dialog.isAdded && shadowOf(dialog.currentWebView.webView).lastLoadedUrl != null }
        return dialog
    }

    private fun lastScript(dialog: NUIEventBuilderDialog): String {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(dialog.currentWebView.webView).lastEvaluatedJavascript
    }

    @Test
    fun loadsThePageWithHeadersAndAnswersTheNeonBridge() {
        val dialog = open()
        val web = shadowOf(dialog.currentWebView.webView)
        assertEquals("http://127.0.0.1:1/promo", web.lastLoadedUrl)
        assertEquals("np-ann", web.lastAdditionalHttpHeaders["npToken"])
        assertSame(dialog, web.getJavascriptInterface("Neon"))

        dialog.getUserInfo("onUser")
        val script = lastScript(dialog)
        assertTrue(script, script.startsWith("onUser({") && "\"userId\":\"guid-ann\"" in script)
        dialog.getOptionalInfo("onOptional")
        assertEquals("onOptional({});", lastScript(dialog))

        dialog.doNotShowToday("spring-sale", "Y", "onSaved")
        assertEquals("onSaved({\"result\":true});", lastScript(dialog))
        val saved = RuntimeEnvironment.getApplication()
            .getSharedPreferences("NUIEventBuilderDoNotShowToday", Context.MODE_PRIVATE).getString("spring-sale", null)
        assertNotNull(saved)
    }

    @Test
    fun metaLinkHandsMetaToTheGameAndCloses() {
        val dialog = open()
        dialog.openLink("{\"linkType\":3,\"meta\":\"m-1\",\"pid\":\"pid-1\"}", "onLink")
        assertEquals(listOf("0", "", "m-1", "pid-1", 3), results.single())
        assertEquals("onLink({\"code\":0,\"message\":\"\"});", lastScript(dialog))
    }

    @Test
    fun badLinkTellsThePageAlertsAndReportsInvalidLinkType() {
        val dialog = open()
        dialog.openLink("not json", "onLink")
        val code = EventBuilderErrorCode.INVALID_LINK_TYPE.code
        assertTrue(lastScript(dialog).startsWith("onLink({\"code\":$code"))
        awaitAlert().clickPositive()
        assertEquals(code.toString(), results.single()[0])
    }

    @Test
    fun pageErrorWithTextCodeIsReportedAsUnknownAfterTheAlert() {
        val dialog = open()
        dialog.errorCallback("oops", "Sold out", null)
        awaitAlert().clickPositive()
        assertEquals(listOf(EventBuilderErrorCode.UNKNOWN.code.toString(), "Sold out", "", "", 0), results.single())
    }

    @Test
    fun closeByWebWithoutMessageClosesAtOnce() {
        val dialog = open()
        dialog.errorCallback(EventBuilderErrorCode.CLOSE_BY_WEB.code.toString(), null, null)
        assertEquals(EventBuilderErrorCode.CLOSE_BY_WEB.code.toString(), results.single()[0])
        idleMainUntil { !dialog.isAdded }
    }
}
