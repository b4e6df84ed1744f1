package app.cloud

import app.support.ErrorUtils
import enums.AppType
import kotlinx.serialization.json.decodeFromJsonElement
import model.ForumAttachedFile
import model.ForumSection
import model.KmmCampaignParticipant
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import security.SigningKeys
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ForumRepositoryTest : StandInTest() {
    private fun openForum() {
        AppConfig.user = ParseCloud.json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), seedParticipant().first())
        server.seed("ForumSection", """[{"objectId":"s1","campaignId":"c1","sectionName":"General"},
            {"objectId":"s2","campaignId":"c1","sectionName":"Bugs"},
            {"objectId":"s3","campaignId":"c1","sectionName":"Closed","isSuspended":true}]""")
        var error: Throwable? = Throwable("no callback")
        await { ForumRepository.fetchForumSections("c1", "p1", "user-1") { error = it } }
        assertNull(error)
    }

    @Test
    fun listsCreatesEditsAndDeletesPostsWithUploadedImages() {
        openForum()
        assertEquals(listOf("General", "Bugs"), ForumRepository.listSections().map { it.sectionName })
        val section = ForumRepository.listSections().first()
        val bytes = ByteArray(6 * 1024 * 1024) { (it % 251).toByte() }
        val image = File.createTempFile("forum", ".jpg").apply { writeBytes(bytes); deleteOnExit() }
        var progress = 0L
        val first = await {
            ForumRepository.createForumPostWithImages(listOf(ForumAttachedFile(image.path, listOf(640, 480))), "c1", "p1", null,
                "Hello", "First post", section.objectId, "user-1") { sent, _ -> progress = sent }
        }
        assertEquals(bytes.size.toLong(), progress)
        assertArrayEquals(bytes, server.file(first.medias!!.single().url!!.substringAfter("/s3/")))
        val second = await { ForumRepository.createForumPostWithImages(emptyList(), "c1", "p1", null, "Bye", "Second", section.objectId, "user-1", null) }

        await { ForumRepository.fetchForumPosts(section, "c1", "user-1") {} }
        assertEquals(setOf("Hello", "Bye"), ForumRepository.sortedPosts(section)!!.map { it.postTitle }.toSet())
        assertTrue(ForumRepository.isPostAuthoredByCurrentUser(first))

        await { ForumRepository.updateForumPostWithImages(emptyList(), "c1", "p1", first.objectId, "Hello again", "Edited", section.objectId, "user-1", null) }
        assertEquals("Hello again", ForumRepository.getCommentById(section.objectId, first.objectId)?.postTitle)

        await { ForumRepository.deleteForumPost(second.objectId, "c1", "user-1") }
        assertEquals(listOf(first.objectId), ForumRepository.sortedPosts(section)!!.map { it.objectId })

        val refused = runCatching { await { ForumRepository.deleteForumPost("missing", "c1", "user-1") } }.exceptionOrNull()!!
        assertEquals("Post not found", with(ErrorUtils) { refused.getErrorMessage() })
    }

    @Test
    fun likesAndRepliesBuildTheCommentTree() {
        openForum()
        val section = ForumRepository.listSections().first()
        val post = await { ForumRepository.createForumPostWithImages(emptyList(), "c1", "p1", null, "Q", "Question", section.objectId, "user-1", null) }
        assertFalse(ForumRepository.isCommentLikedByCurrentUser(post))
        val liked = await { ForumRepository.setForumPostLike("p1", post.objectId, "c1", true, "user-1") }
        assertTrue(ForumRepository.isCommentLikedByCurrentUser(liked))
        assertEquals(1, liked.likeCount)
        AppConfig.appType = AppType.APP_TEST_SDK
        SigningKeys.secret = "secret"
        repeat(2) { Thread.sleep(2); await { ForumRepository.setForumPostLike("p1", post.objectId, "c1", true, TokenFetcher.fetchToken("tester")) } }
        assertEquals(listOf("user-1", "tester"), ForumRepository.getCommentById(section.objectId, post.objectId)?.likedUsers)
        val forged = await { TokenFetcher.fetchToken("tester") }!!.dropLast(4) + "AAAA"
        val refused = runCatching { await { ForumRepository.setForumPostLike("p1", post.objectId, "c1", true, forged) } }.exceptionOrNull()!!
        assertEquals("Invalid user code", with(ErrorUtils) { refused.getErrorMessage() })
        AppConfig.appType = AppType.APP

        val a = await { ForumRepository.createForumCommentWithImages("A", "p1", post.objectId, null, section.objectId, emptyList(), "user-1", null) }
        val b = await { ForumRepository.createForumCommentWithImages("B", "p1", post.objectId, null, section.objectId, emptyList(), "user-1", null) }
        await { ForumRepository.createForumCommentWithImages("A1", "p1", post.objectId, a.objectId, section.objectId, emptyList(), "user-1", null) }
        var error: Throwable? = Throwable("no callback")
        await { ForumRepository.fetchForumComments("p1", section, post, "c1", "user-1") { error = it } }
        assertNull(error)
        assertEquals(listOf("A", "A1", "B"), ForumRepository.buildReplyTree(section, post)!!.map { it.commentText })
        assertEquals(3, ForumRepository.getCommentById(section.objectId, post.objectId)?.commentCount)

        val likedComment = await { ForumRepository.setCommentLike(section.objectId, post.objectId, b.objectId, true, "user-1") }
        assertEquals(listOf("user-1"), likedComment.likedUsers)
        val profile = await { ForumRepository.setForumProfile("annie", "dog", "p1", "user-1") }
        assertEquals("annie", profile.forumNickName)
        assertEquals("annie", AppConfig.user?.forumNickName)
    }

    @Test
    fun aPrivateSectionFetchedFirstShowsOnlyOwnPosts() {
        openForum()
        server.seed("CampaignParticipant", """[{"objectId":"p2","screenName":"Bo"}]""")
        val section = ParseCloud.json.decodeFromJsonElement<ForumSection>(server.seed("ForumSection",
            """[{"objectId":"s4","campaignId":"c1","sectionName":"Testers only","isPrivate":true}]""").single())
        server.seed("ForumPost", """[{"sectionId":"s4","participantId":"p1","postTitle":"Mine"},
            {"sectionId":"s4","participantId":"p2","postTitle":"Theirs"}]""")
        await { ForumRepository.fetchForumPosts(section, "c1", "user-1") {} }
        assertEquals(listOf("Mine"), ForumRepository.sortedPosts(section)!!.map { it.postTitle })
    }
}
