package app.cloud

import android.content.Context
import enums.AppType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import servers.parse.ParseStandIn

/** Starts the Parse stand-in and points AppConfig at it. */
abstract class StandInTest {
    protected lateinit var server: ParseStandIn
    protected val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ParseStandIn().start()
        AppConfig.region = server.baseUrl
        AppConfig.appType = AppType.APP
        AppConfig.gameId = "game-1"
        AppConfig.clientKey = "client-1"
        AppConfig.sessionId = null
        AppConfig.accessToken = null
        AppConfig.userCode = "user-1"
        AppConfig.user = null
        AppConfig.logoutHandler = null
    }

    @After
    fun stopServer() = server.stop()

    /** Runs a suspend call off the main thread while running the main-thread work it posts. */
    protected fun <T> await(block: suspend () -> T): T {
        val call = CoroutineScope(Dispatchers.IO).async { block() }
        val end = System.currentTimeMillis() + 20_000
        while (!call.isCompleted) {
            check(System.currentTimeMillis() < end) { "call timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return runBlocking { call.await() }
    }

    protected fun seedParticipant() = server.seed("CampaignParticipant",
        """[{"objectId":"p1","screenName":"Ann","forumNickName":"ann","forumEmoji":"cat","campaign":{"objectId":"c1","campaignName":"Camp"}}]""")
}
