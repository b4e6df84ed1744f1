package app.cloud

import enums.AppType
import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import model.KmmCampaignParticipant
import model.KmmSurveyCompletion
import model.KmmSectionAsset
import model.KmmSurveyQuestion
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import security.SigningKeys
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SurveyDataManagerTest : StandInTest() {
    private fun seedPack() {
        AppConfig.user = ParseCloud.json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), seedParticipant().first())
        server.seed("SurveyQuestion", """[
            {"objectId":"q1","questionType":"multipleChoice","required":true,"text":"Pick","choices":[{"text":"Red"},{"text":"Blue"}]},
            {"objectId":"q2","questionType":"openEnd","required":true,"text":"Why?"}]""")
        server.seed("SectionAsset", """[{"objectId":"a1","desc":"Intro"}]""")
        server.seed("SurveyPack", """[{"objectId":"pack1","allowPrev":true}]""")
        server.seed("SurveySection", """[
            {"objectId":"sec1","packId":"pack1","title":"One","sectionSequence":1,"sequenceItems":[{"assetId":"a1"},{"sectionId":"q1"}]},
            {"objectId":"sec2","packId":"pack1","title":"Two","sectionSequence":2,"sequenceItems":[{"sectionId":"q2"}]}]""")
    }

    private fun section(call: suspend ((Throwable?) -> Unit) -> Unit): Throwable? {
        var error: Throwable? = Throwable("no callback")
        await { call { error = it } }
        return error
    }

    @Test
    fun walksSectionsForwardAndBackAndFinishes() {
        seedPack()
        assertNull(section { SurveyDataManager.getSurveySection(mapOf("packId" to "pack1", "participantId" to "p1"), null, it) })
        assertEquals("One", SurveyDataManager.currentSection?.title)
        val (asset, question) = SurveyDataManager.dataObjects!!
        assertEquals(0, (asset as KmmSectionAsset).indexInDataObjects)
        assertEquals(1, (question as KmmSurveyQuestion).sortOrder)
        question.answers = listOf("Red", " ")
        assertEquals(mapOf("q1" to listOf("Red")), SurveyDataManager.collectAnswers())

        var completion: KmmSurveyCompletion? = null
        await {
            SurveyDataManager.completeSurveySection(mapOf("packId" to "pack1", "sectionId" to "sec1", "participantId" to "p1",
                "answers" to SurveyDataManager.collectAnswers()), null) { c, _ -> completion = c }
        }
        assertFalse(completion!!.isFinished)
        assertEquals("Two", SurveyDataManager.currentSection?.title)
        assertEquals("""{"q1":["Red"]}""", server.objects("SurveyAnswer").single()["answers"].toString())
        assertTrue(SurveyDataManager.canGoBack())

        assertNull(section { SurveyDataManager.getPrevSection(mapOf("packId" to "pack1", "currentSectionId" to "sec2"), null, it) })
        assertEquals("One", SurveyDataManager.currentSection?.title)
        assertEquals("No previous section",
            section { SurveyDataManager.getPrevSection(mapOf("packId" to "pack1", "currentSectionId" to "sec1"), null, it) }
                ?.let { with(app.support.ErrorUtils) { it.getErrorMessage() } })

        await {
            SurveyDataManager.completeSurveySection(mapOf("packId" to "pack1", "sectionId" to "sec2", "participantId" to "p1",
                "answers" to mapOf("q2" to listOf("Because"))), null) { c, _ -> completion = c }
        }
        assertTrue(completion!!.isFinished)
        assertEquals("ann", ThinkerDataManager.findParticipantByKey("p1")?.forumNickName)
    }

    @Test
    fun anAppTestBuildReportsTheSectionDuration() {
        seedPack()
        AppConfig.appType = AppType.APP_TEST_SDK
        AppConfig.appTestKey = "app-key"
        SigningKeys.secret = "secret"
        assertNull(section { SurveyDataManager.getSurveySection(mapOf("packId" to "pack1", "participantId" to "p1"), null, it) })
        await { SurveyDataManager.completeSurveySection(mapOf("packId" to "pack1", "sectionId" to "sec1", "participantId" to "p1"), null) { _, _ -> } }
        assertNotNull(server.objects("SurveyAnswer").single()["sectionDuration"]?.jsonPrimitive?.intOrNull)
    }

    @Test
    fun keepsTheSectionInProgressPerUser() {
        seedPack()
        SurveyDataManager.markSectionInProgress(context, "pack1", "sec2", 2)
        assertEquals(mapOf("packId" to "pack1", "sectionId" to "sec2", "sequence" to "2"),
            Platform.getPreferenceMap(context, "MTK_SURVEY_SECTION_IN_PROGRESS", "p1"))
        SurveyDataManager.removeSectionInProgress(context, "pack1")
        assertNull(Platform.getPreferenceMap(context, "MTK_SURVEY_SECTION_IN_PROGRESS", "p1"))
    }

    @Test
    fun uploadsAnImageAnswerAndFetchesASingleQuestion() {
        seedPack()
        val bytes = "jpeg bytes".encodeToByteArray()
        val image = File.createTempFile("answer", ".jpg").apply { writeBytes(bytes); deleteOnExit() }
        val upload = await { SurveyDataManager.uploadImageAnswer("q2", "image/jpeg", image.path, listOf(10, 10), mapOf("Make" to "X"), 1) }!!
        assertEquals("q2", upload["questionId"]?.jsonPrimitive?.content)
        assertArrayEquals(bytes, server.file(upload["key"]!!.jsonPrimitive.content))

        var text: String? = null
        await { SurveyApi.fetchSurveyQuestion(mapOf("questionId" to "q2")) { q, _ -> text = q?.text } }
        assertEquals("Why?", text)
        assertEquals(listOf("q2"), SurveyDataManager.dataObjects!!.map { (it as KmmSurveyQuestion).name })
    }
}
