package io.lorralor.sdk.forum

import android.content.Intent
import android.view.View
import app.cloud.AppConfig
import app.cloud.ParseCloud
import model.KmmCampaignParticipant
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.forum.activity.ForumPostDetailActivity
import io.lorralor.sdk.forum.activity.ForumPostListActivity
import io.lorralor.sdk.forum.activity.ForumSectionListActivity
import io.lorralor.sharedmodule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForumBrowseTest : ForumScreenTest() {

    @Test
    fun sectionsLeadToPostsAndToThePostWithItsComments() {
        seedForum()
        val sections = start(ForumSectionListActivity::class.java)
        val sectionList = sections.view<RecyclerView>(R.id.nav_list_recycler)
        waitUntil("sections") { sections.screenTexts().containsAll(listOf("General", "2", "Bugs", "0")) }
        sectionList.rowWith("General").performClick()
        val toPosts = shadowOf(sections).nextStartedActivityForResult
        assertEquals("s1", toPosts.intent.getStringExtra("sectionId"))

        val posts = start(ForumPostListActivity::class.java, toPosts.intent)
        val postList = posts.view<RecyclerView>(R.id.recyclerView)
        waitUntil("posts") { posts.screenTexts().containsAll(listOf("General", "Welcome", "My question")) }
        val row = postList.rowWith("Welcome")
        assertShows(texts(row), "bob", "Welcome", "Hello all", "2")
        row.view<android.view.View>(R.id.infoText).performClick()
        val toDetail = shadowOf(posts).nextStartedActivityForResult.intent
        assertEquals("post1", toDetail.getStringExtra("postId"))

        val detail = start(ForumPostDetailActivity::class.java, toDetail)
        val comments = detail.view<RecyclerView>(R.id.detail_list)
        waitUntil("comments") { comments.adapter?.itemCount == 2 }
        assertShows(detail.screenTexts(), "bob", "Welcome", "Hello all")
        assertShows(texts(comments.rowWith("Thanks")), "@Bob")
    }

    @Test
    fun aParticipantWithoutTheForumGetsNoSections() {
        seedForum()
        AppConfig.user = ParseCloud.json.decodeFromString(KmmCampaignParticipant.serializer(),
            """{"objectId":"p1","disabledFeatures":["forum"],"campaign":{"objectId":"c1","additionalFeature":["DiscussionBoard"]}}""")
        val sections = start(ForumSectionListActivity::class.java)
        waitUntil { true }
        assertEquals(View.GONE, sections.view<RecyclerView>(R.id.nav_list_recycler).visibility)
        assertTrue(server.requests.none { it.path.endsWith("getForumSections") })
    }

    @Test
    fun theNotificationExtrasOpenThePostFromTheServer() {
        seedForum()
        val detail = start(ForumPostDetailActivity::class.java, Intent()
            .putExtra("fromNotification", true).putExtra("campaignId", "c1").putExtra("postId", "post1"))
        val comments = detail.view<RecyclerView>(R.id.detail_list)
        waitUntil("comments") { comments.adapter?.itemCount == 2 }
        assertShows(detail.screenTexts(), "Welcome", "Hello all")
        assertShows(texts(comments.rowWith("First!")), "Bob")
    }
}
