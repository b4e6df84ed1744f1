package io.lorralor.sdk.sectionsurvey.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.cloud.QuestionValidator
import app.cloud.SurveyDataManager
import app.display.DisplayMode
import io.lorralor.sharedmodule.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SectionSurveyTest : SurveyHost() {

    @Test
    fun showsTheSectionAsAListAndAsPagesWithHintsAndAssets() {
        seedSurvey()
        val list = open(DisplayMode.VERTICAL_SCROLL).get()
        assertEquals("One", list.item(0).text(R.id.survey_question_prompt))
        val asset = list.item(1)
        assertEquals("Welcome to the test", asset.text(R.id.survey_question_hint))
        assertEquals(View.GONE, asset.find<View>(R.id.survey_question_title).visibility)
        val first = list.item(2)
        assertEquals("Select one answer", first.text(R.id.survey_question_status))
        assertEquals("Pick a colour", first.text(R.id.survey_question_prompt))
        assertEquals("Enter a number from 1 to 10", list.item(10).text(R.id.survey_question_status))

        val pages = open(DisplayMode.HORIZONTAL_PAGING).get()
        val pager = pages.find<ViewPager2>(R.id.survey_pager)
        assertEquals(View.VISIBLE, pager.visibility)
        assertEquals(15, pager.adapter!!.itemCount)
        assertEquals(View.GONE, pages.find<View>(R.id.survey_recycler).visibility)
    }

    @Test
    fun answersEveryQuestionKind() {
        seedSurvey()
        open(DisplayMode.VERTICAL_SCROLL).get().answerSectionOne()
        assertEquals(mapOf("q1" to listOf("Red"), "q2" to listOf("A", "B"), "q3" to listOf("Dog"), "q4" to listOf("4"),
            "q5" to listOf("3"), "q6" to listOf("5"), "q7" to listOf("Z", "X", "Y"), "q8" to listOf("Because"),
            "q9" to listOf("7"), "q10" to listOf("a@b.co"),
            "q11" to listOf(mapOf("prefix" to "a", "value" to 4), mapOf("prefix" to "b", "value" to 6)),
            "g1" to listOf("L1"), "g2" to listOf("L2")), SurveyDataManager.collectAnswers())
        assertEquals(emptyList<Any>(), QuestionValidator.getInvalidItems())
    }
}
