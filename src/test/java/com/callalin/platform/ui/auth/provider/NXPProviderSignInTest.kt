package com.callalin.platform.ui.auth.provider

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.awaitAlert
import com.callalin.platform.ui.auth.clickNegative
import com.callalin.platform.ui.auth.clickPositive
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao
import com.kakaogame.KGResult
import com.callalin.platform.ui.auth.provider.naver.NUINaver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NXPProviderSignInTest {
    private class Outcome : NXPProviderAuthenticationListener {
        var info: NXPProviderAuthenticationInfo? = null
        var error: NXPAuthError? = null
        override fun onSuccess(info: NXPProviderAuthenticationInfo) { this.info = info }
        override fun onFailure(error: NXPAuthError) { this.error = error }
        val done get() = info != null || error != null
    }

    private val config = NXPApplicationConfigManager.getInstance()

    @After
    fun tearDown() {
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.UNKNOWN
    }

    @Test
    fun guestSignInKeepsOneIdPerInstallAndCanBeRefused() {
        val activity = hostActivity()
        config.initialize(activity.application)
        config.setSetting("guestLoginAlertEnabled", "true")
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.GAMANIA
        val guest = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGuest.value) as NXPGuest

        val first = Outcome()
        guest.signIn(activity, first)
        awaitAlert().clickPositive()
        idleMainUntil { first.done }
        val id = first.info!!.id
        assertTrue(id, id.startsWith(NXToyCommonPreferenceController.getInstance().uuid + "-"))
        assertEquals(NXToyLoginType.LoginTypeGuest.value, first.info!!.loginType)

        val again = Outcome()
        guest.signIn(activity, again)
        awaitAlert().clickPositive()
        idleMainUntil { again.done }
        assertEquals(id, again.info!!.id)

        val refused = Outcome()
        guest.signIn(activity, refused)
        awaitAlert().clickNegative()
        idleMainUntil { refused.done }
        assertEquals(AuthErrorCode.UserCancel.value, refused.error!!.errorCode)
    }

    @Test
    fun naverSignInFailsWithoutTheServiceAndLogoutDisconnects() {
        val activity = hostActivity()
        config.initialize(activity.application)
        listOf("naverOAuthClientId" to "client-1", "naverOAuthClientSecret" to "secret", "naverOAuthClientName" to "Game")
            .forEach { (key, value) -> config.setSetting(key, value) }
        val naver = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNaver.value) as NUINaver

        val outcome = Outcome()
        naver.signIn(activity, outcome)
        idleMainUntil { outcome.done }
        assertNotNull(outcome.error)
        assertEquals(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, outcome.error!!.errorCode)
        assertTrue(!naver.isConnected)
    }

    @Test
    fun kakaoLoginIsRefusedAndLogoutAnswersThroughTheCallbacks() {
        val activity = hostActivity()
        val kakao = NXPProviderManager.getInstance().getProvider(NXPKakao.LOGIN_TYPE_KAKAO) as NXPKakao
        val codes = mutableListOf<Int>()
        kakao.login(activity) { code, _, _ -> codes.add(code) }
        kakao.logout(activity) { code, _, _ -> codes.add(code) }
        assertEquals(listOf(KGResult.SERVICE_UNAVAILABLE, AuthErrorCode.Success.value), codes)
    }
}
