package app.cloud

import app.support.ErrorUtils
import enums.AppType
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import model.KmmCampaignParticipant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import security.SigningKeys
import types.ResponseType

@RunWith(RobolectricTestRunner::class)
class ParseCloudTest : StandInTest() {
    private fun failure(block: suspend () -> Any?): Throwable = runCatching { await(block) }.exceptionOrNull()!!

    @Test
    fun cloudFunctionSendsTheParseHeadersAndDecodesTheResult() {
        seedParticipant()
        AppConfig.sessionId = "session-1"
        AppConfig.accessToken = "token-1"
        val result = await { ParseCloud.callCloudFunction("getCampaignParticipantObject", mapOf("objectId" to "p1"), ResponseType.JSON_OBJECT) }
        assertEquals("Ann", (result as JsonObject)["screenName"]?.jsonPrimitive?.content)
        val sent = server.requests.last()
        assertEquals("/parse/functions/getCampaignParticipantObject", sent.path)
        assertEquals("game-1", sent.headers["x-parse-application-id"])
        assertEquals("client-1", sent.headers["x-parse-client-key"])
        assertEquals("session-1", sent.headers["x-parse-session-token"])
        assertTrue(sent.body.contains("\"id\":\"token-1\""))

        val error = failure { ParseCloud.callCloudFunction("noSuchFunction", null, ResponseType.JSON_OBJECT) }
        assertEquals("Invalid function: \"noSuchFunction\"", with(ErrorUtils) { error.getErrorMessage() })
    }

    @Test
    fun aFailureNamesTheUserWithoutTheirTokens() {
        AppConfig.user = ParseCloud.json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), seedParticipant().first())
        AppConfig.sessionId = "session-1"
        AppConfig.accessToken = "token-1"
        val error = failure { ParseCloud.callCloudFunction("noSuchFunction", null, ResponseType.JSON_OBJECT) }
        val report = ParseCloud.json.parseToJsonElement(error.message!!).jsonObject
        assertEquals(listOf("p1", "Ann"), listOf("userId", "screenName").map { report[it]?.jsonPrimitive?.content })
    }

    @Test
    fun expiredSessionLogsOut() {
        server.validSessions += "live"
        AppConfig.sessionId = "stale"
        var loggedOut = false
        AppConfig.logoutHandler = { loggedOut = true }
        val error = failure { ParseCloud.callCloudFunction("getForumSections", mapOf("campaignId" to "c1"), ResponseType.JSON_ARRAY) }
        assertEquals("Invalid session token", with(ErrorUtils) { error.getErrorMessage() })
        assertTrue(loggedOut)
    }

    @Test
    fun routeReturnsPlainValuesAndTheServersErrorText() {
        seedParticipant()
        val reply = await { ParseCloud.callRoute("/getCampaignParticipantObject", mapOf("objectId" to "p1"), false) } as Map<*, *>
        assertEquals("ann", (reply["result"] as Map<*, *>)["forumNickName"])
        assertEquals("/getCampaignParticipantObject", server.requests.last().path)
        assertEquals("objectId is required", failure { ParseCloud.callRoute("getCampaignParticipantObject", null, false) }.message)
    }

    @Test
    fun appTestBuildLoadsSectionsThroughSignedRoutes() {
        AppConfig.appType = AppType.APP_TEST_SDK
        AppConfig.appTestKey = "app-key"
        AppConfig.partnerId = "studio"
        SigningKeys.secret = "secret"
        server.seed("SurveyQuestion", """[{"objectId":"q1","questionType":"openEnd","required":true}]""")
        server.seed("SurveySection", """[{"objectId":"s1","packId":"k","title":"Only","sectionSequence":1,"sequenceItems":[{"sectionId":"q1"}]}]""")
        var error: Throwable? = Throwable("no callback")
        await { SurveyDataManager.getSurveySection(mapOf("packId" to "k"), null) { error = it } }
        assertEquals(null, error)
        assertEquals("Only", SurveyDataManager.currentSection?.title)
        val sent = server.requests.last()
        assertEquals("/getSurveySection", sent.path)
        assertEquals("studio", sent.headers["project-name"])
        assertTrue(sent.headers["user-code"]!!.split(".").size == 3)
    }
}
