package com.callalin.core_ktx.core.networking

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityThreadsRequest
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.incart.NXPIncartRequestManager
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPAddCartItemRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPGetCartProductCountRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPInitCartRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.response.NXPGetCartProductCountResponse
import com.callalin.core_ktx.core.networking.rpcs.incart.response.NXPInitCartResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampRequestManager
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampRestoreRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampStatusRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionLinkRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampRestoreResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionLinkResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionsResponse
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.rest.RestStandInServer

@RunWith(RobolectricTestRunner::class)
class NXPRequestManagersTest {
    private lateinit var server: RestStandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        NXPApplicationConfigManager.getInstance().setSetting("incartApiKey", "cart-key")
        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential("guid-5", "np-token-5"))
    }

    @After
    fun tearDown() = server.close()

    private fun <T> await(call: (NXPNetworkCallback<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        call(object : NXPNetworkCallback<T> {
            override fun onSuccess(response: T) { result = Result.success(response) }
            override fun onFailure(nxpError: NXPError) { result = Result.failure(nxpError) }
        })
        idleMainUntil { result != null }
        return result!!
    }

    @Test
    fun communityBadgeAndThreadSearchReachTheServer() {
        server.addCommunity("KR", 31)
        server.addThread(7, "patch notes & events")
        server.addThread(7, "guild recruiting")
        server.addBadge("31", 4)
        val info = await<NXPGetCommunityResponse> { NXPCommunity.fetchCommunityInfo("client-1", "KR", 0, null, it) }
        assertEquals(31L, info.getOrThrow().communityId)
        assertEquals(4, await<NXPNewRecordNumResponse> { NXPCommunity.fetchNewRecordNum(31, "boara-key", it) }
            .getOrThrow().result!!.newRecordNum)
        val threads = await<NXPGetCommunityThreadsResponse> { NXPCommunity.fetchThreads(7, it) }.getOrThrow()
        assertEquals(2, threads.totalElements)
        assertEquals("guild recruiting", threads.threads[1]["title"])

        // Query values are percent-encoded, so a keyword with spaces and "&" arrives whole.
        val search = runBlocking {
            NXPInfaceRequestManager().execute(NXPGetCommunityThreadsRequest(7, keywords = "notes & events"),
                NXPGetCommunityThreadsResponse::class.java)
        }.getOrThrow()
        assertEquals(listOf("patch notes & events"), search.threads.map { it["title"] })
    }

    @Test
    fun cartKeepsItemsPerCart() = runBlocking {
        val manager = NXPIncartRequestManager()
        val cartId = manager.execute(NXPInitCartRequest("shop-1"), NXPInitCartResponse::class.java).getOrThrow().cartId
        manager.execute(NXPAddCartItemRequest(cartId, listOf(mapOf("product_id" to "p1"), mapOf("product_id" to "p2"))),
            NXPGetCartProductCountResponse::class.java).getOrThrow()
        assertEquals(2, manager.execute(NXPGetCartProductCountRequest(cartId), NXPGetCartProductCountResponse::class.java).getOrThrow().count)
        val missing = manager.execute(NXPGetCartProductCountRequest("cart-none"), NXPGetCartProductCountResponse::class.java)
        assertEquals("No such cart.", (missing.exceptionOrNull() as NXPError).errorText)
    }

    @Test
    fun stampSubscriptionIsIssuedButNeverPaid() = runBlocking {
        val manager = NXPStampRequestManager()
        val issue = NXPStampApi.SdkApi.SubscriptionIssue("ticket-1", "client-1", "io.game", "user-1", "toy", "google",
            "monthly-pass", "new", "{}", "payload", "stamp-payload")
        val stampId = manager.execute(NXPStampSubscriptionIssueRequest(NXPStampApi(issue)), NXPStampSubscriptionIssueResponse::class.java)
            .getOrThrow().result!!.asJsonObject["stamp_id"].asString
        // The stand-in can't verify a store receipt: linking fails and the stamp stays unpaid.
        val link = manager.execute(NXPStampSubscriptionLinkRequest(NXPStampApi(NXPStampApi.SdkApi.SubscriptionLink("ticket-1", stampId, "receipt"))),
            NXPStampSubscriptionLinkResponse::class.java)
        assertEquals(402, (link.exceptionOrNull() as NXPError).errorCode)
        val status = manager.execute(NXPStampStatusRequest(NXPStampApi(NXPStampApi.SdkApi.StampStatus("ticket-1", stampId))),
            NXPStampStatusResponse::class.java).getOrThrow().result!!.asJsonObject["status"].asString
        assertEquals(NXPStampStatus.Issued.name, status)
        val restored = manager.execute(NXPStampRestoreRequest(NXPStampApi(NXPStampApi.SdkApi.Restore("ticket-1", "user-1", "toy", "google"))),
            NXPStampRestoreResponse::class.java).getOrThrow().result!!.asJsonArray
        assertEquals(0, restored.size())
        val listed = manager.execute(NXPStampSubscriptionsRequest(NXPStampApi(NXPStampApi.SdkApi.Subscriptions("ticket-1", "user-1"))),
            NXPStampSubscriptionsResponse::class.java).getOrThrow().result!!.asJsonArray
        assertEquals(1, listed.size())
    }

    @Test
    fun serviceKeepsTheGameInfoIdOfItsGtableEntry() {
        server.addGameInfo("gid-test", "eve-12")
        com.callalin.core_ktx.service.NXPService.fetchGtable(null)
        idleMainUntil { com.callalin.core_ktx.service.NXPService.eveGameInfoId != null }
        assertEquals("eve-12", com.callalin.core_ktx.service.NXPService.eveGameInfoId)
    }
}
