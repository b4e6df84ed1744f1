package com.callalin.platform.ui.auth.provider

import android.app.Activity
import android.os.Bundle
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.findWebView
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.auth.provider.jp.NXPNexonJapanOAuth
import com.callalin.platform.ui.security.otp.NXPGoogleAuthenticatorOtpProvider
import com.callalin.platform.ui.web.NUIWebDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.rest.RestStandInServer
import stubs.rest.ToyAuthStandIn

/** Web sign-in steps whose pages answer by redirecting to the scheme the code waits for. */
@RunWith(RobolectricTestRunner::class)
class NUIWebSignInTest {
    private lateinit var server: RestStandInServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = startStandIn()
        activity = hostActivity()
        server.toy.addUser(ToyAuthStandIn.User("guid-cy", "np-cy", NXToyLoginType.LoginTypeGoogle.value, "cy@mail.example"))
            .securityState = 1 // an OTP user (JPPC_OTP_USER)
        server.toy.addUser(ToyAuthStandIn.User("guid-di", "np-di", NXToyLoginType.LoginTypeGoogle.value, "di@mail.example"))
    }

    @After
    fun tearDown() = server.close()

    /** Waits for the web dialog and returns the URL it loaded. */
    private fun awaitWebDialog(): NUIWebDialog {
        idleMainUntil { (ShadowDialog.getLatestDialog() as? NUIWebDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as NUIWebDialog
    }

    /** The page navigates to [url], as the sign-in page does when it is done. */
    @Suppress("DEPRECATION")
    private fun NUIWebDialog.navigate(url: String): Boolean {
        val webView = findWebView(window!!.decorView)!!
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }

    private fun NUIWebDialog.loadedUrl() = shadowOf(findWebView(window!!.decorView)!!).lastLoadedUrl

    private class Answer : NXPProviderAuthenticationListener {
        var info: NXPProviderAuthenticationInfo? = null
        var error: NXPAuthError? = null
        override fun onSuccess(info: NXPProviderAuthenticationInfo) { this.info = info }
        override fun onFailure(error: NXPAuthError) { this.error = error }
        fun done() = info != null || error != null
    }

    private fun otp(provider: NXPGoogleAuthenticatorOtpProvider, id: String): Answer = Answer().also {
        provider.authenticateWithOtp(activity, NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeGoogle.value, id, charArrayOf(), ""), it)
    }

    @Test
    fun otpRightCodeSucceedsAndWrongCodeCancelsThenAnotherCallRuns() {
        val provider = NXPGoogleAuthenticatorOtpProvider()
        // Wrong code: the page stays, the user leaves by its close link.
        val wrong = otp(provider, "guid-cy")
        val dialog = awaitWebDialog()
        assertTrue(dialog.loadedUrl()!!.endsWith("/authopenotp?nexonSN=guid-cy"))
        assertFalse(dialog.navigate("https://toylogin.example/authopenotp/next"))
        assertTrue(dialog.navigate("nxptoy://toylogin.example/webviewclose"))
        idleMainUntil { wrong.done() }
        assertEquals(90201, wrong.error!!.errorCode)
        assertFalse(dialog.isShowing)

        // The failed call let go of its listener: the next one runs, and the right code signs in.
        val right = otp(provider, "guid-cy")
        val second = awaitWebDialog()
        assertTrue(second !== dialog)
        second.navigate("nxptoy://toylogin.example/authsuccess?a=1&memberSN=enc-cy")
        idleMainUntil { right.done() }
        assertEquals("enc-cy", right.info!!.encryptedMemberSN)
        assertEquals("guid-cy", right.info!!.id)
        assertFalse(second.isShowing)
    }

    @Test
    fun otpSuccessWithAnEmptyMemberSNStillAnswers() {
        val provider = NXPGoogleAuthenticatorOtpProvider()
        val first = otp(provider, "guid-cy")
        awaitWebDialog().navigate("nxptoy://toylogin.example/authsuccess?a=1&memberSN=")
        idleMainUntil { first.done() }
        assertEquals("", first.info!!.encryptedMemberSN)
    }

    @Test
    fun otpRefusedForUnknownUserAndSkippedForNonOtpUser() {
        val provider = NXPGoogleAuthenticatorOtpProvider()
        val refused = otp(provider, "guid-nobody")
        idleMainUntil { refused.done() }
        assertTrue(refused.error!!.errorCode != NXToyErrorCode.SUCCESS.code)

        val plain = otp(provider, "guid-di")
        idleMainUntil { plain.done() }
        assertEquals("guid-di", plain.info!!.encryptedMemberSN)
    }

    private fun japanSignIn(): Pair<NUIWebDialog, Array<Any?>> {
        val box = arrayOfNulls<Any?>(3)
        NXPNexonJapanOAuth(activity) { code, message, data -> box[0] = code; box[1] = message; box[2] = data }.signIn(activity)
        return awaitWebDialog() to box
    }

    @Test
    fun japanOAuthSuccessGivesMemberAndEmailAndCancelReportsOnce() {
        val (dialog, box) = japanSignIn()
        assertTrue(dialog.loadedUrl()!!.endsWith("/login"))
        dialog.navigate("nxptoy://toylogin.example/authsuccess?result=0&memberSN=7001&email=cy@mail.example")
        idleMainUntil { box[0] != null }
        assertEquals(NXToyErrorCode.SUCCESS.code, box[0])
        val data = box[2] as Bundle
        assertEquals("7001", data.getString("KEY_ID"))
        assertEquals("cy@mail.example", data.getString("KEY_EMAIL"))
        assertFalse(dialog.isShowing)

        val (closed, cancel) = japanSignIn()
        closed.dismiss()
        idleMainUntil { cancel[0] != null }
        assertEquals(90201, cancel[0])
        assertEquals(null, cancel[2])
    }
}
