package io.lorralor.sdk.sectionsurvey.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.cloud.QuestionValidator
import app.cloud.SurveyDataManager
import app.display.DisplayMode
import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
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

    @Test
    fun refusesAnInvalidConstantSumWithItsMessage() {
        seedSurvey()
        val screen = open(DisplayMode.VERTICAL_SCROLL).get()
        screen.answerSectionOne(b = "5")
        screen.confirm()
        val sum = screen.item(12)
        assertEquals("The numbers must add up to 10", sum.text(R.id.survey_question_status))
        assertEquals(screen.getColor(R.color.survey_status_warning), sum.find<TextView>(R.id.survey_question_status).currentTextColor)
        assertEquals(emptyList<Any>(), server.objects("SurveyAnswer"))
        assertEquals(false, screen.isFinishing)
    }

    @Test
    fun showsQuestionsWhoseAnswersAreAnEmptyList() {
        seedSurvey()
        val screen = open(DisplayMode.VERTICAL_SCROLL).get()
        listOf("q4", "q5", "q6", "q11").forEach { SurveyDataManager.findQuestionById(it)!!.answers = emptyList<Any>() }
        screen.find<RecyclerView>(R.id.survey_recycler).adapter!!.notifyDataSetChanged()
        val sum = screen.item(12).group(R.id.headerLayout)
        assertEquals(2, sum.childCount)
        assertEquals("", sum.getChildAt(1).find<EditText>(R.id.evNumber).text.toString())
    }

    @Test
    fun submitsGoesOnGoesBackAndFinishesWithTheCompletionId() {
        seedSurvey()
        val screen = open(DisplayMode.VERTICAL_SCROLL).get()
        screen.answerSectionOne()
        screen.confirm()
        waitUntil { SurveyDataManager.currentSection?.title == "Two" && screen.find<RecyclerView>(R.id.survey_recycler).adapter!!.itemCount == 2 }
        val sent = server.objects("SurveyAnswer").single()
        assertEquals("sec1", sent["sectionId"]!!.jsonPrimitive.content)
        assertEquals(13, sent["answers"]!!.jsonObject.size)
        assertTrue(sent["sectionDuration"]!!.jsonPrimitive.int >= 0)
        assertEquals("Anything else?", screen.item(1).text(R.id.survey_question_prompt))

        assertTrue(screen.find<View>(R.id.survey_back_card).isShown)
        screen.find<View>(R.id.survey_back_card).performClick()
        ShadowLooper.idleMainLooper()
        (screen.supportFragmentManager.fragments.single() as DialogFragment).dialog!!.let { it as AlertDialog }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { SurveyDataManager.currentSection?.title == "One" && screen.find<RecyclerView>(R.id.survey_recycler).adapter!!.itemCount == 15 }

        screen.answerSectionOne()
        screen.confirm()
        waitUntil { SurveyDataManager.currentSection?.title == "Two" && screen.find<RecyclerView>(R.id.survey_recycler).adapter!!.itemCount == 2 }
        screen.item(1).find<MTKExpandingEditText>(R.id.expandingEditText).getEditText().apply { requestFocus(); setText("No") }
        screen.confirm()
        waitUntil { screen.isFinishing }
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(server.objects("SurveyAnswer").last()["objectId"]!!.jsonPrimitive.content, result.getStringExtra("surveyCompletionId"))
        assertEquals("pack1", result.getStringExtra("surveyPackId"))
    }

    @Test
    fun resumesTheSectionLeftInProgress() {
        seedSurvey()
        val screen = open(DisplayMode.HORIZONTAL_PAGING, inProgress = "sec2").get()
        assertEquals("Two", SurveyDataManager.currentSection?.title)
        assertEquals(2, screen.find<ViewPager2>(R.id.survey_pager).adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.find<View>(R.id.survey_navigation_bar).find<View>(R.id.prevButton).visibility)
        assertEquals(mapOf("packId" to "pack1", "sectionId" to "sec2", "sequence" to "2"),
            Platform.getPreferenceMap(context, "MTK_SURVEY_SECTION_IN_PROGRESS", "p1"))
    }

    @Test
    fun pagesForwardAndBackAndSubmitsFromTheNavigationBar() {
        seedSurvey()
        val screen = open(DisplayMode.HORIZONTAL_PAGING, inProgress = "sec2").get()
        val pager = screen.find<ViewPager2>(R.id.survey_pager)
        val bar = screen.find<View>(R.id.survey_navigation_bar)
        bar.find<View>(R.id.nextButton).performClick()
        assertEquals(1, pager.currentItem)
        bar.find<View>(R.id.backButton).performClick()
        assertEquals(0, pager.currentItem)
        bar.find<View>(R.id.nextButton).performClick()
        waitUntil { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1) != null }
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView
            .find<MTKExpandingEditText>(R.id.expandingEditText).getEditText().apply { requestFocus(); setText("Done") }
        ShadowLooper.idleMainLooper()
        bar.find<View>(R.id.confirmButton).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("""{"q20":["Done"]}""", server.objects("SurveyAnswer").single()["answers"].toString())
        assertEquals(server.objects("SurveyAnswer").single()["objectId"]!!.jsonPrimitive.content,
            shadowOf(screen).resultIntent.getStringExtra("surveyCompletionId"))
    }
}
