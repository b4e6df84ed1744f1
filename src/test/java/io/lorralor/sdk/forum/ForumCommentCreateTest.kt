package io.lorralor.sdk.forum

import android.app.Activity
import android.content.Intent
import app.cloud.ForumRepository
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.forum.activity.ForumCommentCreateActivity
import io.lorralor.sharedmodule.R
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForumCommentCreateTest : ForumScreenTest() {

    private fun compose(extra: String? = null, id: String? = null, text: String, expectHeader: List<String>): Intent? {
        val screen = start(ForumCommentCreateActivity::class.java, Intent().putExtra("sectionId", "s1").putExtra("postId", "post1")
            .apply { extra?.let { putExtra(it, id) } })
        assertShows(screen.screenTexts(), *expectHeader.toTypedArray())
        screen.view<MTKExpandingEditText>(R.id.composer_input).getEditText().apply { requestFocus(); setText(text) }
        screen.view<MTKConfirmButton>(R.id.composer_submit_button).performClick()
        waitUntil("the comment to be sent") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result: Intent? = shadowOf(screen).resultIntent
        return result
    }

    private fun storedComment(text: String) = server.objects("ForumComment").single { it["commentText"]!!.jsonPrimitive.content.contains(text) }

    @Test
    fun commentsRepliesAndEditsAComment() {
        seedForum()
        loadForum("s1")
        val section = ForumRepository.findPost("s1")
        await { ForumRepository.fetchForumComments("p1", section, ForumRepository.getCommentById("s1", "post1"), "c1", null) {} }

        assertTrue(compose(text = "Great post", expectHeader = listOf("bob", "Hello all"))!!.getBooleanExtra("scrollToBottom", false))
        assertEquals("\"p1\"", storedComment("Great post")["participantId"].toString())

        compose("toCommentId", "cm1", "Agreed", listOf("Bob", "First!"))
        assertEquals("\"cm1\"", storedComment("Agreed")["toCommentId"].toString())

        compose("selfCommentId", "cm2", "Thanks a lot", listOf("Bob", "First!", "Thanks"))
        assertTrue(serverObject("ForumComment", "cm2")["commentText"]!!.jsonPrimitive.content.contains("Thanks a lot"))
    }
}
