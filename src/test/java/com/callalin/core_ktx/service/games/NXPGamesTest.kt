package com.callalin.core_ktx.service.games

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request.NXPCreateAuthTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response.NXPCreateAuthTokenResponse
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.games.Games
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.rest.RestStandInServer

@RunWith(RobolectricTestRunner::class)
class NXPGamesTest {
    private lateinit var server: RestStandInServer

    private class Answer(val values: List<String?>, val error: NXPError?)

    @Before
    fun setUp() {
        server = startStandIn()
        // The sign-in token is unknown to the SDK-API server, so the first call gets 205001 and
        // goes through the token refresh; the later calls send the token made then.
        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential("guid-7", "np-token-7"))
    }

    @After
    fun tearDown() = server.close()

    private fun put(key: String, content: String): Answer {
        var answer: Answer? = null
        NXPGames.putCloudSave(key, content) { a, b, c, d, e -> answer = Answer(listOf(a, b, c, d), e) }
        idleMainUntil { answer != null }
        return answer!!
    }

    private fun get(key: String): Answer {
        var answer: Answer? = null
        NXPGames.getCloudSave(key) { a, b, c, d, e, f -> answer = Answer(listOf(a, b, c, d, e), f) }
        idleMainUntil { answer != null }
        return answer!!
    }

    @Test
    fun putGetListDeleteWithTokenRefresh() {
        assertNull(put("slot 1", "{\"level\":3}").error)
        assertNull(put("슬롯2", "gold=10").error)
        assertEquals(1, server.requestLog.count { it == "POST /auth/token" })

        val loaded = get("slot 1")
        assertNull(loaded.error)
        assertEquals(listOf("guid-7", "slot 1", "{\"level\":3}"), loaded.values.take(3))

        var list: List<Map<String, String>>? = null
        NXPGames.getCloudSaveList { saves, _ -> list = saves }
        idleMainUntil { list != null }
        assertEquals(listOf("slot 1", "슬롯2"), list!!.map { it["fileKey"] })

        var deleteError: NXPError? = NXPError(-1)
        NXPGames.deleteCloudSave("slot 1") { _, _, _, _, e -> deleteError = e }
        idleMainUntil { deleteError?.errorCode != -1 }
        assertNull(deleteError)

        val gone = get("slot 1")
        assertEquals(listOf("0", "slot 1"), gone.values.take(2))
        assertEquals(200404, gone.error!!.errorCode)
        assertEquals(1, server.requestLog.count { it == "POST /auth/token" })
    }

    @Test
    fun expiredTokenIsRefreshedOnce() {
        // A session whose token the SDK-API server issued needs no refresh until it expires;
        // then the server answers 205002 and the request is sent again with a fresh token.
        val credential = NXPAuthRequestCredential("guid-7", "np-token-7")
        val issued = runBlocking {
            NXPSdkApiRequestManager().execute(NXPCreateAuthTokenRequest(credential), NXPCreateAuthTokenResponse::class.java)
        }.getOrThrow().result.authToken!!
        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential("guid-7", issued))
        assertNull(put("a", "1").error)
        assertEquals(1, server.requestLog.count { it == "POST /auth/token" })

        server.expireAuthTokens()
        assertEquals("1", get("a").values[2])
        assertEquals(2, server.requestLog.count { it == "POST /auth/token" })
    }

    @Test
    fun observersHearEachIdentifierChangeOnce() {
        val seen = mutableListOf<String?>()
        val observer = NXPGameIdentifiersObserver { seen.add(it.worldID + "/" + it.nxcmdServerID) }
        Games.getInstance().addGameIdentifiersChangeObserver(observer)
        NXPGames.setWorldID("w1")
        NXPGames.setWorldID("w1")
        NXPGames.setNXCMDServerID("s9")
        NXPGames.removeGameIdentifiersChangeObserver(observer)
        NXPGames.setWorldID("w2")
        assertEquals(listOf("w1/null", "w1/s9"), seen)
        assertEquals("w2", Games.getInstance().worldID)
    }
}
