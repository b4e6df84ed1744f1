package app.cloud

import model.KmmQuestion
import model.KmmSurveyQuestion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionValidatorTest {
    private fun question(json: String, answers: List<Any>?) =
        KmmSurveyQuestion(ParseCloud.json.decodeFromString(KmmQuestion.serializer(), json), null).also { it.answers = answers }

    @Test
    fun requiredQuestionsNeedAnAnswerAndOptionalOnesDoNot() {
        val required = question("""{"objectId":"q1","questionType":"openEnd","required":true}""", listOf(" "))
        val optional = question("""{"objectId":"q2","questionType":"openEnd","required":false}""", null)
        assertFalse(QuestionValidator.isValid(required))
        assertTrue(QuestionValidator.isValid(optional))
        SurveyDataManager.dataObjects = listOf(required, optional)
        assertEquals(listOf(required), QuestionValidator.getInvalidItems())
        assertEquals(0, QuestionValidator.countValidItems())
        required.answers = listOf("done")
        assertEquals(1, QuestionValidator.countValidItems())
    }

    @Test
    fun constantSumMustHitTheTotal() {
        val json = """{"objectId":"q3","questionType":"fillBlank","fillBlankRule":{"totalNumber":"10"}}"""
        assertTrue(QuestionValidator.isValid(question(json, listOf(mapOf("value" to 4), mapOf("value" to 6)))))
        assertFalse(QuestionValidator.isValid(question(json, listOf(mapOf("value" to 4), mapOf("value" to 5)))))
    }

    @Test
    fun typeRulesApply() {
        val email = """{"objectId":"q4","questionType":"openEnd","openEndRule":{"keyboardType":"email"}}"""
        assertFalse(QuestionValidator.isValid(question(email, listOf("not-an-email"))))
        assertTrue(QuestionValidator.isValid(question(email, listOf("a@b.co"))))
        val pick = """{"objectId":"q5","questionType":"multipleChoice","multipleChoiceRule":{"noneOfAbove":"None","selectionRule":{"at least":2}}}"""
        assertFalse(QuestionValidator.isValid(question(pick, listOf("A"))))
        assertTrue(QuestionValidator.isValid(question(pick, listOf("None"))))
        assertTrue(QuestionValidator.isValid(question(pick, listOf("A", "B"))))
    }
}
