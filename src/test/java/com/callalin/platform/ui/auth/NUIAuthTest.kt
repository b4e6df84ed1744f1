package com.callalin.platform.ui.auth

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToyPendingAuthenticationInfo
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.service.NXPService
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.auth.playnow.NXPLocalCredential
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.rest.RestStandInServer
import stubs.rest.ToyAuthStandIn

@RunWith(RobolectricTestRunner::class)
class NUIAuthTest {
    private lateinit var server: RestStandInServer
    private lateinit var activity: Activity
    private lateinit var ann: ToyAuthStandIn.User
    private lateinit var bo: ToyAuthStandIn.User

    @Before
    fun setUp() {
        server = startStandIn()
        activity = hostActivity()
        NXToySessionManager.getInstance().onUpdateUser(null as NXToySession?)
        ann = server.toy.addUser(ToyAuthStandIn.User("guid-ann", "np-ann", NXToyLoginType.LoginTypeNXCom.value, "ann@mail.example",
            mobileGames = listOf("Dungeon Run"), pcGames = listOf("Sky Fleet")))
        bo = server.toy.addUser(ToyAuthStandIn.User("guid-bo", "np-bo", NXToyLoginType.LoginTypeGoogle.value, "bobby@mail.example"))
    }

    @After
    fun tearDown() {
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.UNKNOWN
        server.close()
    }

    private fun awaitError(start: ((NUIError?) -> Unit) -> Unit): Array<NUIError?> {
        val box = arrayOfNulls<NUIError?>(1)
        var done = false
        start { box[0] = it; done = true }
        idleMainUntil { done }
        assertTrue("no answer", done)
        return box
    }

    @Test
    fun signOutWithoutPopupEndsTheServerAndLocalSession() {
        signIn(ann)
        assertNull(awaitError { NUIAuth.signOut(activity, false, it) }[0])
        assertTrue(server.toy.user("guid-ann")!!.signedOut)
        assertNull(NXToySessionManager.getInstance().validSession)
        assertFalse(server.toy.user("guid-bo")!!.signedOut)
    }

    @Test
    fun signOutPopupCancelKeepsTheSessionAndConfirmSignsOut() {
        signIn(bo)
        var answer: NUIError? = NUIError(-1, "none")
        var answered = false
        NUIAuth.signOut(activity, true) { answer = it; answered = true }
        val alert = awaitAlert()
        assertTrue(alert.messageText(), alert.messageText().contains("Google (bo***@mail.example)"))
        alert.clickNegative()
        idleMainUntil { answered }
        assertEquals(NXToyErrorCode.LOGOUT_USER_CANCELED.code, answer!!.code)
        assertFalse(server.toy.user("guid-bo")!!.signedOut)

        answered = false
        NUIAuth.signOut(activity, true) { answer = it; answered = true }
        awaitAlert().clickPositive()
        idleMainUntil { answered }
        assertTrue(answered)
        assertNull(answer)
        assertTrue(server.toy.user("guid-bo")!!.signedOut)
    }

    @Test
    fun deleteArenaAccountAfterConfirmingThePlayedGames() {
        signIn(ann)
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.ARENA
        var answered = false
        var answer: NUIError? = null
        NUIAuth.deleteAccount(activity) { answer = it; answered = true }
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog()
        val texts = collectTexts(alert.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("• Dungeon Run") && texts.contains("• Sky Fleet"))
        clickButton(alert.window!!.decorView, "OK")
        idleMainUntil { answered }
        assertTrue(answered)
        assertNull(answer)
        assertTrue(server.toy.user("guid-ann")!!.deleted)
        assertNull(NXToySessionManager.getInstance().validSession)
    }

    @Test
    fun globalArenaAccountGoesToTheSupportPageOverHttps() {
        server.toy.user("guid-ann")!!.globalAccount = true
        signIn(ann)
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.ARENA
        var answer: NUIError? = null
        NUIAuth.deleteAccount(activity) { answer = it }
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickButton(ShadowDialog.getLatestDialog().window!!.decorView, "OK")
        awaitAlert().clickPositive()
        idleMainUntil { ShadowDialog.getLatestDialog() is com.callalin.platform.ui.web.NUIWebDialog }
        val web = ShadowDialog.getLatestDialog()
        val webView = findWebView(web.window!!.decorView)!!
        assertEquals("https://support.example/gid-test", org.robolectric.Shadows.shadowOf(webView).lastLoadedUrl)
        web.dismiss()
        idleMainUntil { answer != null }
        assertEquals(AuthErrorCode.ArenaCSPageClosed.value, answer!!.code)
        assertFalse(server.toy.user("guid-ann")!!.deleted)
    }

    @Test
    fun krpcDeletionClosedWithoutUnregisteringFails() {
        signIn(ann)
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.KRPC
        var answer: NUIError? = null
        NUIAuth.deleteAccount(activity) { answer = it }
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog()
        allViews(alert.window!!.decorView).filterIsInstance<android.widget.Button>().last().performClick()
        idleMainUntil { ShadowDialog.getLatestDialog() is com.callalin.platform.ui.web.NUIWebDialog }
        val web = ShadowDialog.getLatestDialog()
        val page = org.robolectric.Shadows.shadowOf(findWebView(web.window!!.decorView)!!).lastLoadedUrl
        assertTrue(page, page.startsWith(server.baseUrl + "/membership/unregister?token=enc-guid-ann"))
        web.dismiss()
        idleMainUntil { answer != null }
        assertEquals(AuthErrorCode.UnregisterNexonAccountFailed.value, answer!!.code)
        assertFalse(server.toy.user("guid-ann")!!.deleted)
        assertEquals("guid-ann", NXToySessionManager.getInstance().validSession!!.userId)
    }

    @Test
    fun krpcDeletionSucceedsOnlyWhenTheStatusLookupFindsTheAccountGone() {
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.KRPC
        fun deleteThroughThePage(user: ToyAuthStandIn.User, onPage: () -> Unit): NUIError? {
            signIn(user)
            var answer: NUIError? = NUIError(-1, "none")
            NUIAuth.deleteAccount(activity) { answer = it }
            idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<android.widget.Button>().last().performClick()
            idleMainUntil { ShadowDialog.getLatestDialog() is com.callalin.platform.ui.web.NUIWebDialog }
            onPage()
            ShadowDialog.getLatestDialog().dismiss()
            idleMainUntil { answer?.code != -1 }
            return answer
        }
        assertNull(deleteThroughThePage(ann) { ann.deleted = true })
        // The page is left while the server can't be reached: the status is unknown, not "deleted".
        assertEquals(AuthErrorCode.UnregisterNexonAccountFailed.value, deleteThroughThePage(bo) { server.close() }!!.code)
    }

    @Test
    fun guestCannotVerifyParentalIdentity() {
        signIn(server.toy.addUser(ToyAuthStandIn.User("guid-guest", "np-guest", NXToyLoginType.LoginTypeGuest.value)))
        var failure: NUIError? = null
        NUIAuth.verifyParentalIdentity(activity, object : NUIAuth.VerifyParentalIdentityCallback {
            override fun onSuccess(iivKey: String) = error("no verification for guests")
            override fun onFailure(error: NUIError) { failure = error }
        })
        val alert = awaitAlert()
        assertTrue(alert.messageText().endsWith("(${AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value})"))
        assertNull(failure)
        alert.clickPositive()
        assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, failure!!.code)
    }

    @Test
    fun parentalIdentityVerificationGivesThePageKey() {
        signIn(ann)
        var key: String? = null
        NUIAuth.verifyParentalIdentity(activity, object : NUIAuth.VerifyParentalIdentityCallback {
            override fun onSuccess(iivKey: String) { key = iivKey }
            override fun onFailure(error: NUIError) = error("verification failed: $error")
        })
        idleMainUntil { ShadowDialog.getLatestDialog() is com.callalin.platform.ui.web.NUIWebDialog }
        val web = ShadowDialog.getLatestDialog()
        val webView = findWebView(web.window!!.decorView)!!
        val page = org.robolectric.Shadows.shadowOf(webView).lastLoadedUrl
        assertTrue(page, page.startsWith(server.baseUrl + "/iiv/parent?state=") && page.contains("webToken=wt-"))
        // The page finishes on its result URL; closing the dialog hands its key on.
        webView.loadUrl("$page&iivKey=key-42")
        web.dismiss()
        idleMainUntil { key != null }
        assertEquals("key-42", key)
    }

    @Test
    fun resetPasswordOfPendingNModeUserSendsTheMailThenSetsThePassword() {
        signIn(ann)
        NXToySessionManager.getInstance().pendingAuthenticationInfo = NXToyPendingAuthenticationInfo("ann@mail.example")
        var answered = false
        var answer: NUIError? = NUIError(-1, "none")
        NUIAuth.showResetPasswordViewForNModeUser(activity) { answer = it; answered = true }
        idleMainUntil { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        assertEquals(listOf("ann@mail.example"), server.toy.sentEmails)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText("s3cret-pass")
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idleMainUntil { answered }
        assertTrue(answered)
        assertNull(answer)
        assertEquals("s3cret-pass", server.toy.user("guid-ann")!!.password)
    }

    @Test
    fun arenaMigrationConfirmedDiscardsTheTemporaryCredential() {
        val login = ToyLoginResult().apply {
            result.guid = "guid-bo"; result.token = "np-bo"; result.prevGuid = "guid-old"; result.prevMemberId = "old-member"
        }
        var completed = false
        NUIAuth.showArenaMigrationDialog(activity, login, NXToyLoginType.LoginTypeGoogle.value, { completed = true }) { _, _ -> error("failed") }
        assertEquals("guid-bo", NXToySessionManager.getInstance().validSession!!.userId)
        val alert = awaitAlert()
        assertEquals("old-member", alert.messageText())
        alert.clickPositive()
        idleMainUntil { completed }
        assertTrue(completed)
        assertNull(NXToySessionManager.getInstance().validSession)
    }

    @Test
    fun deleteGuestIdAndLocalCredential() {
        val context = RuntimeEnvironment.getApplication()
        val guest = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGuest.value) as NXPGuest
        guest.editor.putString(NXPGuest.GUEST_USER_ID, "uuid-1").commit()
        NXPLocalCredential("local-1").save(context)
        NUIAuth.deleteGuestUserId()
        assertEquals("", guest.pref.getString(NXPGuest.GUEST_USER_ID, null))
        NUIAuth.deleteLocalCredential(context)
        assertNull(NXPLocalCredential.load(context))
    }
}
