package io.lorralor.sdk.forum

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.custom.widget.MTKNavigationBarLayout
import io.lorralor.sdk.forum.activity.ForumPostDetailActivity
import io.lorralor.sharedmodule.R
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForumDetailActionsTest : ForumScreenTest() {

    private fun open(postId: String): ForumPostDetailActivity {
        val detail = start(ForumPostDetailActivity::class.java, Intent().putExtra("sectionId", "s1").putExtra("postId", postId))
        waitUntil("the comments") { detail.view<RecyclerView>(R.id.detail_list).adapter?.itemCount == if (postId == "post1") 2 else 0 }
        return detail
    }

    private fun likedBy(className: String, id: String) = serverObject(className, id)["likedUsers"]?.jsonArray?.map { it.jsonPrimitive.content }

    @Test
    fun likesAndUnlikesThePostAndAComment() {
        seedForum()
        loadForum("s1")
        val detail = open("post1")
        detail.view<android.view.View>(R.id.detail_image).performClick()
        waitUntil("the like") { likedBy("ForumPost", "post1") == listOf("user-1") }
        assertEquals("1", detail.view<TextView>(R.id.detail_subtitle).text.toString())
        detail.view<android.view.View>(R.id.detail_image).performClick()
        waitUntil("the unlike") { likedBy("ForumPost", "post1") == emptyList<String>() }
        assertEquals("0", detail.view<TextView>(R.id.detail_subtitle).text.toString())

        val comments = detail.view<RecyclerView>(R.id.detail_list)
        comments.rowWith("First!").view<android.view.View>(R.id.forum_comment_like).performClick()
        waitUntil("the comment like") { likedBy("ForumComment", "cm1") == listOf("user-1") }
        waitUntil("the comment's count") { "1" in texts(comments.rowWith("First!")) }
    }

    @Test
    fun deletesOwnCommentAndOwnPost() {
        seedForum()
        loadForum("s1")
        val detail = open("post1")
        assertNull("no menu on another's post", detail.view<MTKNavigationBarLayout>(R.id.navigation_bar).toolbar!!.menu.findItem(R.id.action_delete))
        val comments = detail.view<RecyclerView>(R.id.detail_list)
        assertEquals(listOf("Bob", "Dec 1, 2026", "First!", "0", "Reply"), texts(comments.rowWith("First!")))
        comments.rowWith("Thanks").view<android.view.View>(R.id.forum_comment_delete).performClick()
        waitUntil("the deletion") { serverObject("ForumComment", "cm2")["isDeleted"]?.jsonPrimitive?.content == "true" }
        waitUntil("the deleted label") { "[Deleted]" in texts(comments) }
        assertEquals("1", serverObject("ForumPost", "post1")["commentCount"]!!.jsonPrimitive.content)

        val own = open("post2")
        assertNotNull(own.view<MTKNavigationBarLayout>(R.id.navigation_bar).toolbar!!.menu.findItem(R.id.action_delete))
        shadowOf(own).clickMenuItem(R.id.action_delete)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the post deletion") { own.isFinishing }
        assertEquals("true", serverObject("ForumPost", "post2")["isDeleted"]!!.jsonPrimitive.content)
        assertEquals("1", serverObject("ForumSection", "s1")["postCount"]!!.jsonPrimitive.content)
        assertEquals(Activity.RESULT_OK, shadowOf(own).resultCode)
        assertTrue(shadowOf(own).resultIntent.getBooleanExtra("forceUpdate", false))
    }

    @Test
    fun aDeleteConfirmationRebuiltByARotationClosesAndCanBeAskedAgain() {
        seedForum()
        loadForum("s1")
        val controller = org.robolectric.Robolectric.buildActivity(ForumPostDetailActivity::class.java,
            Intent(context, ForumPostDetailActivity::class.java).putExtra("sectionId", "s1").putExtra("postId", "post2")).setup()
        waitUntil("the menu") { controller.get().view<MTKNavigationBarLayout>(R.id.navigation_bar).toolbar!!.menu.findItem(R.id.action_delete) != null }
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue("an empty dialog came back", ShadowDialog.getShownDialogs().none { it.isShowing })

        waitUntil("the menu") { controller.get().view<MTKNavigationBarLayout>(R.id.navigation_bar).toolbar!!.menu.findItem(R.id.action_delete) != null }
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.delete_post_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
