package io.lorralor.sdk.forum

import android.app.Activity
import android.widget.GridLayout
import app.cloud.AppConfig
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton
import io.lorralor.sdk.forum.activity.ForumProfileCreateActivity
import io.lorralor.sharedmodule.R
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForumProfileCreateTest : ForumScreenTest() {

    @Test
    fun setsTheForumNicknameAndIcon() {
        seedForum()
        val screen = start(ForumProfileCreateActivity::class.java)
        val field = screen.view<MTKBoxedTextField>(R.id.grid_form_field)
        val confirm = screen.view<MTKConfirmButton>(R.id.grid_form_confirm_button)
        assertEquals("ann", field.text)
        val grid = screen.view<GridLayout>(R.id.grid_form_grid)
        assertEquals(listOf("icons8_cat", "icons8_fox", "nf60_star", "nf60_moon"), (0 until grid.childCount).map { grid.getChildAt(it).tag })

        field.textField.setText("a")
        waitUntil { true }
        assertFalse("one letter is too short", confirm.isEnabled)
        field.textField.setText("annie")
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.tag == "nf60_star" }.performClick()
        waitUntil { true }
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitUntil("the profile to be saved") { screen.isFinishing }

        val stored = serverObject("CampaignParticipant", "p1")
        assertEquals("annie", stored["forumNickName"]!!.jsonPrimitive.content)
        assertEquals("nf60_star", stored["forumEmoji"]!!.jsonPrimitive.content)
        assertEquals("annie", AppConfig.user?.forumNickName)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("refresh", false))
    }
}
