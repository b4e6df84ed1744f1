package app.cloud

import enums.AppType
import io.lorralor.sharedmodule.Platform
import model.KmmCampaignParticipant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import security.SigningKeys
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class ConfigAndTokenTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun token(key: String?) = kotlinx.coroutines.runBlocking { TokenFetcher.fetchToken(key) }

    @Test
    fun userCodeComesFromPreferencesOrTheToyMember() {
        AppConfig.appType = AppType.APP_TEST_PATCHER
        assertNull(AppConfig.getUserCode(context))
        context.getSharedPreferences("MTK_APP_TEST_PREFERENCE", 0).edit().putString("MTK_APP_TEST_USER_CODE", "code-7").commit()
        assertEquals("code-7", AppConfig.getUserCode(context))
        AppConfig.appType = AppType.TOY_SDK
        AppConfig.memberSn = "member-3"
        assertEquals("member-3", AppConfig.getUserCode(context))
    }

    @Test
    fun tokenIsSignedOnlyForAppTestBuilds() {
        AppConfig.appType = AppType.APP
        assertNull(token("app-key"))
        AppConfig.appType = AppType.TOY_SDK
        AppConfig.toyToken = "toy"
        assertEquals("toy", token("app-key"))

        AppConfig.appType = AppType.APP_TEST_SDK
        SigningKeys.secret = "secret"
        SigningKeys.client = "client"
        assertNull(token(null))
        val (client, payload, signature) = token("app-key")!!.split(".").map { Base64.getUrlDecoder().decode(it) }
        assertEquals("client", client.decodeToString())
        assertEquals("app-key", payload.decodeToString().substringBefore("**"))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("secret".toByteArray(), "HmacSHA256")) }
        assertEquals(mac.doFinal(payload).toList(), signature.toList())
    }

    @Test
    fun participantsAndCampaignsAreFoundByKey() {
        val json = ParseCloud.json
        val ann = json.decodeFromString(KmmCampaignParticipant.serializer(), """{"objectId":"p1","campaign":{"objectId":"c1"}}""")
        val bob = json.decodeFromString(KmmCampaignParticipant.serializer(), """{"objectId":"p2","screenName":"Bob"}""")
        ThinkerDataManager.putParticipant(ann)
        ThinkerDataManager.putParticipant(bob)
        assertEquals("Bob", ThinkerDataManager.findParticipantByKey("p2")?.screenName)
        AppConfig.user = ann
        assertEquals("c1", ThinkerDataManager.findCampaignById("p1")?.objectId)
        assertNull(ThinkerDataManager.findCampaignById("p2"))
    }
}
