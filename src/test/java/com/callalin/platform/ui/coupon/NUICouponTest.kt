package com.callalin.platform.ui.coupon

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.rest.RestStandInServer

@RunWith(RobolectricTestRunner::class)
class NUICouponTest {
    private lateinit var server: RestStandInServer
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startStandIn()
        server.addCoupon("PIN-AAAA", "potion x10")
        server.addCoupon("PIN-BBBB", "sword")
    }

    @After
    fun tearDown() = server.close()

    private fun redeem(info: NUIRedeemCouponInfo): Result<Unit> {
        val deferred = CoroutineScope(Dispatchers.Main).async { NUICoupon().redeemCoupon(context, info) }
        idleMainUntil { deferred.isCompleted }
        return deferred.getCompleted()
    }

    @Test
    fun redeemsKnownPinsOnceAndReportsTheServersErrors() {
        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential("guid-3", "np-token-3"))
        val info = NUIRedeemCouponInfo("order-1", "PIN-AAAA", "hero", "world-1", 12, "knight", "realm-1")
        assertTrue(redeem(info).isSuccess)
        assertTrue(redeem(info.copy(orderId = "order-2", pin = "PIN-BBBB")).isSuccess)

        val used = redeem(info.copy(orderId = "order-3")).exceptionOrNull() as NUIError
        assertEquals(67409, used.code)
        assertEquals("The coupon pin has already been used.", used.message)

        val wrong = redeem(info.copy(pin = "PIN-ZZZZ")).exceptionOrNull() as NUIError
        assertEquals(67404, wrong.code)
        assertTrue(wrong.detail.contains("PIN-ZZZZ"))
        assertEquals(4, server.requestLog.count { it == "POST /v1/sdk/pins/use" })
    }

    @Test
    fun checksSignInAndParametersBeforeAnyRequest() {
        NXToySessionManager.getInstance().onDiscardCredential()
        val signedOut = redeem(NUIRedeemCouponInfo("order-1", "PIN-AAAA")).exceptionOrNull() as NUIError
        assertEquals(com.callalin.core.auth.AuthErrorCode.InvalidAuth.value, signedOut.code)

        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential("guid-3", "np-token-3"))
        val noPin = redeem(NUIRedeemCouponInfo("order-1", " ")).exceptionOrNull() as NUIError
        assertEquals(NUICouponErrorCode.InvalidParameter.rawValue, noPin.code)
        assertTrue(server.requestLog.isEmpty())
    }
}
