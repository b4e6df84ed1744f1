package io.lorralor.sdk.forum

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.custom.widget.MTKConfirmButton
import io.lorralor.sdk.common.custom.widget.MTKExpandingEditText
import io.lorralor.sdk.forum.activity.ForumPostCreateActivity
import io.lorralor.sharedmodule.R
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForumPostCreateTest : ForumScreenTest() {

    private fun ForumPostCreateActivity.type(title: String, body: String) {
        view<MTKExpandingEditText>(R.id.boxed_form_input).getEditText().apply { requestFocus(); setText(body) }
        view<MTKBoxedTextField>(R.id.boxed_field).textField.setText(title)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun ForumPostCreateActivity.submit() {
        view<MTKConfirmButton>(R.id.boxed_form_confirm_button).performClick()
        waitUntil("the post to be sent") { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        assertTrue(shadowOf(this).resultIntent.getBooleanExtra("forceUpdate", false))
    }

    @Test
    fun writesAPostWithAnImageAndEditsIt() {
        seedForum()
        loadForum("s1")
        val create = start(ForumPostCreateActivity::class.java, Intent().putExtra("sectionId", "s1"))
        create.type("Screenshots", "")
        assertFalse("an empty body is refused", create.view<MTKConfirmButton>(R.id.boxed_form_confirm_button).isEnabled)
        create.type("Screenshots", "Look at this")
        assertTrue(create.view<MTKConfirmButton>(R.id.boxed_form_confirm_button).isEnabled)

        val (uri, file) = galleryImage("shot.png")
        shadowOf(create).clickMenuItem(R.id.action_attach_media)
        val gallery = shadowOf(create).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitUntil("the picked image") { create.view<RecyclerView>(R.id.boxed_form_list).adapter?.itemCount == 1 }
        create.submit()

        val stored = server.objects("ForumPost").single { it["postTitle"]?.jsonPrimitive?.content == "Screenshots" }
        assertTrue(stored["postText"]!!.jsonPrimitive.content.contains("Look at this"))
        val media = stored["medias"]!!.jsonArray.single().jsonObject
        assertEquals("image", media["type"]!!.jsonPrimitive.content)
        assertArrayEquals(file.readBytes(), server.file(media["key"]!!.jsonPrimitive.content))

        val postId = stored["objectId"]!!.jsonPrimitive.content
        val edit = start(ForumPostCreateActivity::class.java, Intent().putExtra("sectionId", "s1").putExtra("postId", postId))
        assertEquals("Screenshots", edit.view<MTKBoxedTextField>(R.id.boxed_field).text)
        assertEquals("Look at this", edit.view<MTKExpandingEditText>(R.id.boxed_form_input).getText())
        waitUntil("the stored image") { edit.view<RecyclerView>(R.id.boxed_form_list).adapter?.itemCount == 1 }
        edit.view<RecyclerView>(R.id.boxed_form_list).laidOut().getChildAt(0).view<android.view.View>(R.id.thumbnailIcon).performClick()
        waitUntil("the image removal") {
            serverObject("ForumPost", postId)["medias"]!!.jsonArray.isEmpty() &&
                edit.view<RecyclerView>(R.id.boxed_form_list).adapter?.itemCount == 0
        }
        assertEquals(0, edit.view<RecyclerView>(R.id.boxed_form_list).adapter?.itemCount)
        edit.type("Screenshots, again", "Look at this")
        edit.submit()
        assertEquals("Screenshots, again", serverObject("ForumPost", postId)["postTitle"]!!.jsonPrimitive.content)
    }
}
