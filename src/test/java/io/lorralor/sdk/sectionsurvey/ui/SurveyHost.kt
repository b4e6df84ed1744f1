package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.cloud.AppConfig
import app.cloud.ParseCloud
import app.cloud.StandInTest
import app.display.DisplayMode
import io.lorralor.sharedmodule.R
import model.KmmCampaignParticipant
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import android.widget.EditText
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The host's part for the survey tests: seeds a two-section survey and opens the screen. */
abstract class SurveyHost : StandInTest() {

    protected fun seedSurvey() {
        AppConfig.user = ParseCloud.json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), seedParticipant().first())
        server.seed("SectionAsset", """[{"objectId":"a1","desc":"Welcome to the test"}]""")
        server.seed("SurveyPack", """[{"objectId":"pack1","allowPrev":true}]""")
        server.seed("SurveyQuestion", """[
            {"objectId":"q1","questionType":"multipleChoice","text":"Pick a colour","choices":[{"text":"Red"},{"text":"Blue"}]},
            {"objectId":"q2","questionType":"multipleChoice","text":"Pick two","choices":[{"text":"A"},{"text":"B"},{"text":"C"}],
             "multipleChoiceRule":{"allowMultipleSelection":true,"selectionRule":{"at least":2,"up to":3}}},
            {"objectId":"q3","questionType":"multipleChoice","text":"Pick a picture","choices":[{"text":"Cat"},{"text":"Dog"}],
             "multipleChoiceRule":{"allowEmptyAnswer":true}},
            {"objectId":"q4","questionType":"likert","text":"Agree?","rangeRule":{"scale":5,"labels":["1","2","3","4","5"]}},
            {"objectId":"q5","questionType":"range","text":"Rate","rangeRule":{"scale":5,"labels":["Low","Mid","High"]}},
            {"objectId":"q6","questionType":"smiley","text":"Mood","rangeRule":{"scale":5}},
            {"objectId":"q7","questionType":"rankOrder","text":"Rank","choices":[{"text":"X"},{"text":"Y"},{"text":"Z"}],"rankOrderRule":{}},
            {"objectId":"q8","questionType":"openEnd","text":"Why?"},
            {"objectId":"q9","questionType":"openEnd","text":"How many?","openEndRule":{"keyboardType":"number","numericMin":1,"numericMax":10,"isShortForm":true,"minShortFormCount":1,"maxShortFormCount":1}},
            {"objectId":"q10","questionType":"openEnd","text":"Email?","openEndRule":{"keyboardType":"email","isShortForm":true,"minShortFormCount":1,"maxShortFormCount":1}},
            {"objectId":"q11","questionType":"fillBlank","text":"Split 10","fillBlankRule":{"prefixes":["a","b"],"suffixes":["pt","pt"],"totalNumber":"10"}},
            {"objectId":"g1","questionType":"grid","text":"Grid","rowText":"Row 1","section":{"title":"One"},"gridRule":{"scale":2,"labels":["L1","L2"]}},
            {"objectId":"g2","questionType":"grid","text":"Grid","rowText":"Row 2","section":{"title":"One"},"gridRule":{"scale":2,"labels":["L1","L2"]}},
            {"objectId":"q12","questionType":"info","text":"Thanks"},
            {"objectId":"q20","questionType":"openEnd","text":"Anything else?"}]""")
        server.seed("SurveySection", """[
            {"objectId":"sec1","packId":"pack1","title":"One","sectionSequence":1,"sequenceItems":[{"assetId":"a1"},
             {"sectionId":"q1"},{"sectionId":"q2"},{"sectionId":"q3"},{"sectionId":"q4"},{"sectionId":"q5"},{"sectionId":"q6"},
             {"sectionId":"q7"},{"sectionId":"q8"},{"sectionId":"q9"},{"sectionId":"q10"},{"sectionId":"q11"},{"items":["g1","g2"]},
             {"sectionId":"q12"}]},
            {"objectId":"sec2","packId":"pack1","title":"Two","sectionSequence":2,"sequenceItems":[{"sectionId":"q20"}]}]""")
    }

    /** A one-section pack with a picture/video upload, a voice and a video question. */
    protected fun seedMedia() {
        AppConfig.user = ParseCloud.json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), seedParticipant().first())
        server.seed("SurveyQuestion", """[
            {"objectId":"m1","questionType":"imageUpload","text":"Show us"},
            {"objectId":"m2","questionType":"voice","text":"Tell us","recordingRule":{"length":5,"locale":"ko"}},
            {"objectId":"m3","questionType":"video","text":"Film it","recordingRule":{"length":2,"locale":"en"}}]""")
        server.seed("SurveySection", """[{"objectId":"sec3","packId":"pack2","title":"Media","sectionSequence":1,
            "sequenceItems":[{"sectionId":"m1"},{"sectionId":"m2"},{"sectionId":"m3"}]}]""")
    }

    /** Opens the survey screen as the host does and waits for its section. */
    protected fun open(mode: DisplayMode, inProgress: String? = null, pack: String = "pack1"): ActivityController<MTKSectionSurveyActivity> {
        val intent = MTKSectionSurveyActivity.createIntent(context, "survey", "p1", pack, inProgress, null, mode)
        val controller = Robolectric.buildActivity(MTKSectionSurveyActivity::class.java, intent).setup()
        val activity = controller.get()
        waitUntil {
            val adapter = if (mode == DisplayMode.VERTICAL_SCROLL) activity.find<RecyclerView>(R.id.survey_recycler).adapter
            else activity.find<ViewPager2>(R.id.survey_pager).adapter
            (adapter?.itemCount ?: 0) > 0
        }
        return controller
    }

    protected fun waitUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Advances the main clock too, so delayed UI work runs.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        ShadowLooper.idleMainLooper()
    }

    /** The item view at [position] of the vertical list, laid out. */
    protected fun Activity.item(position: Int): View {
        ShadowLooper.idleMainLooper()
        // Laid out far taller than the screen, so every item has its view.
        val list = find<RecyclerView>(R.id.survey_recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 60000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    protected fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
    protected fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    protected fun <T : View> android.app.Dialog.find(id: Int): T = findViewById<T>(id)!!

    /** Answers every question of section one on the vertical list; [b] and [count] can be made invalid. */
    protected fun MTKSectionSurveyActivity.answerSectionOne(b: String = "6", count: String = "7") {
        fun click(position: Int, group: Int, vararg children: Int) = children.forEach {
            item(position).group(group).getChildAt(it).performClick()
            ShadowLooper.idleMainLooper()
        }
        click(2, R.id.container, 0)
        click(3, R.id.container, 0, 1)
        click(4, R.id.container, 1)
        ((item(5).group(R.id.radioGroupLayout).getChildAt(3) as ViewGroup).getChildAt(0)).performClick()
        ((item(6).group(R.id.optionGroup).getChildAt(2) as ViewGroup).getChildAt(1)).performClick()
        click(7, R.id.smileyContainer, 4)
        click(8, R.id.container, 2, 0, 1)
        item(9).find<MTKExpandingEditText>(R.id.expandingEditText).getEditText().apply { requestFocus(); setText("Because") }
        (item(10).group(R.id.shortFormContainer).getChildAt(0) as MTKBoxedTextField).textField.setText(count)
        (item(11).group(R.id.shortFormContainer).getChildAt(0) as MTKBoxedTextField).textField.setText("a@b.co")
        listOf("4", b).forEachIndexed { i, value ->
            item(12).group(R.id.headerLayout).getChildAt(i).find<EditText>(R.id.evNumber).apply { requestFocus(); setText(value); clearFocus() }
        }
        ShadowLooper.idleMainLooper()
        item(13).find<View>(R.id.actionButton).performClick()
        val started = shadowOf(this).nextStartedActivityForResult
        val grid = Robolectric.buildActivity(MtkGridQuestionScrollActivity::class.java, started.intent).setup().get()
        val rows = grid.find<ViewGroup>(R.id.grid_rows_layout)
        ((rows.getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        ((rows.getChildAt(1) as ViewGroup).getChildAt(2) as ViewGroup).getChildAt(0).performClick()
        grid.find<View>(R.id.grid_done_button).performClick()
        shadowOf(this).receiveResult(started.intent, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
        ShadowLooper.idleMainLooper()
    }

    /** Taps the list's confirm button once it is enabled. */
    protected fun MTKSectionSurveyActivity.confirm() {
        val button = find<View>(R.id.survey_skip_button)
        waitUntil { button.isEnabled && button.visibility == View.VISIBLE }
        assertEquals("Submit", button.find<TextView>(R.id.mtk_confirm_button).text.toString())
        assertEquals(View.GONE, find<View>(R.id.survey_confirm_button).visibility)
        button.performClick()
        ShadowLooper.idleMainLooper()
    }

    protected fun View.text(id: Int): String = find<TextView>(id).text.toString()

    protected fun View.group(id: Int): ViewGroup = find(id)
}
