package com.callalin.platform.ui.service

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToyOtpUserSession
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.service.NXPService
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.ui.auth.awaitAlert
import com.callalin.platform.ui.auth.clickNegative
import com.callalin.platform.ui.auth.clickPositive
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.auth.messageText
import com.callalin.platform.ui.auth.signIn
import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.rest.RestStandInServer
import stubs.rest.ToyAuthStandIn

@RunWith(RobolectricTestRunner::class)
class NUIServiceTest {
    private lateinit var server: RestStandInServer
    private lateinit var activity: Activity
    private lateinit var ann: ToyAuthStandIn.User

    @Before
    fun setUp() {
        server = startStandIn()
        activity = hostActivity()
        NXToySessionManager.getInstance().onUpdateUser(null as NXToySession?)
        server.toy.setService("gid-test", mapOf("title" to "Dungeon Run", "useGbNpsn" to 1, "useGbArena" to 1,
            "useArena2FA" to 1, "appAppAuthLoginIconUrl" to "https://icon.example/a.png"))
        server.toy.addTerm("gid-test", ToyAuthStandIn.Term("t-service", "Terms of service"))
        server.toy.addTerm("gid-test", ToyAuthStandIn.Term("t-push", "Push notices", type = "push", optional = 1))
        ann = server.toy.addUser(ToyAuthStandIn.User("guid-ann", "np-ann", NXToyLoginType.LoginTypeNXCom.value))
        server.toy.addUser(ToyAuthStandIn.User("guid-bo", "np-bo", NXToyLoginType.LoginTypeGoogle.value))
    }

    @After
    fun tearDown() {
        NXPService.authenticationEnvironment = NXPAuthenticationEnvironment.UNKNOWN
        NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString()
        server.close()
    }

    private fun startEnterToy(): () -> EnterToyResult? {
        var result: EnterToyResult? = null
        NUIService.getInstance().enterToy(activity) { result = it }
        return { result }
    }

    @Test
    fun enterToyLoadsTheServiceAndAgreesPendingTerms() {
        signIn(ann)
        val result = startEnterToy()
        val alert = awaitAlert()
        assertEquals("Terms of service\nPush notices", alert.messageText())
        alert.clickPositive()
        idleMainUntil { result() != null }
        assertEquals(0, result()!!.errorCode)

        val service = NUIService.getInstance()
        assertTrue(service.isLoaded)
        assertEquals(NXPAuthenticationEnvironment.ARENA, service.getAuthenticationEnvironment())
        assertEquals(NXPAuthenticationEnvironment.ARENA, NXPService.authenticationEnvironment)
        assertTrue(service.isAvailableArena2FA && service.canDeleteAccount() && service.canDeleteGlobalAccount())
        assertFalse(service.canDeleteKRPCAccount())
        assertEquals("https://icon.example/a.png", service.getAppAppAuthLoginIconUrl())
        assertEquals("Dungeon Run", NXToyCommonPreferenceController.getInstance().serviceTitle)
        // The agreement gave Ann a new token, which the session took; both terms' policies are on.
        val stored = server.toy.user("guid-ann")!!
        assertEquals(setOf("t-service", "t-push"), stored.agreedTerms)
        assertEquals(setOf("t-service", "t-push"), stored.enabledPolicies)
        assertEquals(stored.npToken, NXToySessionManager.getInstance().validSession!!.nptoken)
    }

    @Test
    fun declinedTermsSignOutWithAuthNotValid() {
        signIn(ann)
        val result = startEnterToy()
        awaitAlert().clickNegative()
        idleMainUntil { result() != null }
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, result()!!.errorCode)
        assertTrue(server.toy.user("guid-ann")!!.signedOut)
        assertNull(NXToySessionManager.getInstance().validSession)
    }

    @Test
    fun bannedUserIsToldThenSignedOut() {
        server.toy.user("guid-ann")!!.banMessage = "Banned for cheating."
        server.toy.user("guid-ann")!!.agreedTerms.addAll(listOf("t-service", "t-push"))
        signIn(ann)
        val result = startEnterToy()
        val alert = awaitAlert()
        assertEquals("Banned for cheating.", alert.messageText())
        alert.clickPositive()
        idleMainUntil { result() != null }
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, result()!!.errorCode)
        assertTrue(server.toy.user("guid-ann")!!.signedOut)
    }

    @Test
    fun autoSignInUserOfAnOtpServiceMustPassOtpFirst() {
        server.toy.user("guid-ann")!!.securityState = 1
        NXToySessionManager.getInstance().otpUserSession = NXToyOtpUserSession(0, 0, "guid-ann")
        val result = startEnterToy()
        idleMainUntil { result() != null }
        assertEquals(NXToyErrorCode.NEED_OTP_AUTHENTICATION.code, result()!!.errorCode)
        assertTrue(server.requestLog.contains("POST /sdk/userSecurityInfo"))
        NXToySessionManager.getInstance().otpUserSession = null
    }

    @Test
    fun maintenanceIsCachedAndReplayedWithoutARequest() {
        server.toy.setMaintenance("gid-test", true)
        var result = startEnterToy()
        idleMainUntil { result() != null }
        assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.code, result()!!.errorCode)
        val requests = server.requestLog.count { it == "POST /sdk/enterToy" }

        server.toy.setMaintenance("gid-test", false)
        result = startEnterToy()
        idleMainUntil { result() != null }
        assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.code, result()!!.errorCode)
        assertEquals(requests, server.requestLog.count { it == "POST /sdk/enterToy" })
    }

    @Test
    fun checkMaintenancePerGameServer() {
        fun check(code: String): CheckMaintenanceResult {
            var result: CheckMaintenanceResult? = null
            NUIService.getInstance().checkMaintenance(activity, code) { result = it }
            idleMainUntil { result != null }
            return result!!
        }
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, check("world-1").errorCode)
        signIn(ann)
        server.toy.setGameServerMaintenance("world-2", true)
        assertEquals(AuthErrorCode.Success.value, check("world-1").errorCode)
        assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.code, check("world-2").errorCode)
        assertEquals(NXToyErrorCode.CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.code, check("").errorCode)
    }
}
