package io.lorralor.sdk.sectionsurvey.ui

import android.view.View
import androidx.viewpager2.widget.ViewPager2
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
}
