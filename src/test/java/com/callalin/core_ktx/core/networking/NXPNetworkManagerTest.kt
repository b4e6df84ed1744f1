package com.callalin.core_ktx.core.networking

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.coupon.NXPCouponRequestManager
import com.callalin.core_ktx.core.networking.rpcs.coupon.request.NXPRedeemCouponRequest
import com.callalin.core_ktx.core.networking.rpcs.coupon.response.NXPRedeemCouponResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.rest.RestStandInServer

@RunWith(RobolectricTestRunner::class)
class NXPNetworkManagerTest {
    private lateinit var server: RestStandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        server.addGameInfo("gid-1", "eve-77")
        server.addCoupon("PIN-1", "sword")
        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential("guid-1", "np-token-1"))
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun executeParsesSuccessAndMapsAPlainTextErrorStatus() = runBlocking {
        val manager = NXPInfaceRequestManager()
        val found = manager.execute(NXPGtableRequest("gid-1"), NXPGtableResponse::class.java)
        assertEquals("eve-77", found.getOrThrow().eve_gameinfo_id)

        // 404 with a non-JSON body: the error comes from the HTTP status alone.
        val missing = manager.execute(NXPGtableRequest("gid-none"), NXPGtableResponse::class.java)
        val error = missing.exceptionOrNull() as NXPError
        assertEquals(404, error.errorCode)
        assertEquals(getErrorCodeByHttpStatus(404, NXPGtableResponse::class.java).errorText, error.errorText)
    }

    @Test
    fun enqueueReportsTheServersErrorFieldsOnTheMainThread() {
        var failure: NXPError? = null
        var onMain = false
        NXPCouponRequestManager().enqueue(
            NXPRedeemCouponRequest("order-1", "PIN-NONE", null, null, null, null, null),
            NXPRedeemCouponResponse::class.java,
            object : NXPNetworkCallback<NXPRedeemCouponResponse> {
                override fun onSuccess(response: NXPRedeemCouponResponse) = Unit
                override fun onFailure(nxpError: NXPError) {
                    onMain = android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
                    failure = nxpError
                }
            })
        idleMainUntil { failure != null }
        assertEquals(67404, failure!!.errorCode)
        assertEquals("The coupon pin does not exist.", failure!!.errorText)
        assertTrue(failure!!.errorDetail.contains("PIN-NONE"))
        assertTrue(onMain)
    }

    @Test
    fun executeRetriesAndThenReportsAConnectionError() = runBlocking {
        val deadPort = ServerSocket(0).use { it.localPort }
        NXPApplicationConfigManager.getInstance().setServerURL(ServerType.Gtable, "http://127.0.0.1:$deadPort")
        val result = NXPInfaceRequestManager().execute(NXPGtableRequest("gid-1"), NXPGtableResponse::class.java)
        assertEquals(NXP_CONNECTION_ERROR_CODE, (result.exceptionOrNull() as NXPError).errorCode)
    }
}
