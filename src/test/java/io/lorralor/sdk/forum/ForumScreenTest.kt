package io.lorralor.sdk.forum

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.cloud.ParseCloud
import app.cloud.StandInTest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import model.KmmCampaignParticipant
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The forum screens against the Parse stand-in seeded with a small forum; "ann" (p1) is signed in. */
abstract class ForumScreenTest : StandInTest() {

    protected fun seedForum() {
        val me = server.seed("CampaignParticipant", """[
            {"objectId":"p1","screenName":"Ann","forumNickName":"ann","forumEmoji":"icons8_cat","campaign":{"objectId":"c1"}},
            {"objectId":"p2","screenName":"Bob","forumNickName":"bob","forumEmoji":"nf60_moon","campaign":{"objectId":"c1"}}]""").first()
        server.seed("ForumSection", """[
            {"objectId":"s1","campaignId":"c1","sectionName":"General","sectionDesc":"Talk about anything","postCount":2},
            {"objectId":"s2","campaignId":"c1","sectionName":"Bugs","sectionDesc":"What went wrong","postCount":0}]""")
        server.seed("ForumPost", """[
            {"objectId":"post1","sectionId":"s1","participantId":"p2","postTitle":"Welcome","postText":"<p>Hello all</p>",
             "commentCount":2,"createdAt":"2026-12-01T10:00:00Z","updatedAt":"2026-12-01T10:00:00Z",
             "medias":[{"id":"m1","url":"${server.baseUrl}/s3/seed/photo.png","type":"image"},
                       {"id":"m2","type":"video","videoUrl":"${server.baseUrl}/s3/seed/clip.mp4","thumbnailUrl":"${server.baseUrl}/s3/seed/clip.png"},
                       {"id":"m3","type":"video","videoUrl":"https://www.youtube.com/watch?v=abcDEF12345"}]},
            {"objectId":"post2","sectionId":"s1","participantId":"p1","postTitle":"My question","postText":"<p>How do I start?</p>",
             "createdAt":"2026-12-02T10:00:00Z","updatedAt":"2026-12-02T10:00:00Z"}]""")
        server.seed("ForumComment", """[
            {"objectId":"cm1","postId":"post1","participantId":"p2","commentText":"First!","createdAt":"2026-12-01T11:00:00Z","updatedAt":"2026-12-01T11:00:00Z"},
            {"objectId":"cm2","postId":"post1","participantId":"p1","commentText":"Thanks","originalCommentId":"cm1","toCommentId":"cm1",
             "createdAt":"2026-12-01T12:00:00Z","updatedAt":"2026-12-01T12:00:00Z"}]""")
        AppConfig.user = ParseCloud.json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), me)
        AppConfig.partnerId = "c1"
        AppConfig.sessionId = "session-1"
        server.sessionUsers["session-1"] = "user-1"
    }

    /** Loads the sections (and a section's posts) into the repository, as the list screens do. */
    protected fun loadForum(section: String? = null) {
        await { ForumRepository.fetchForumSections("c1", "p1", null) {} }
        section?.let { id -> await { ForumRepository.fetchForumPosts(ForumRepository.findPost(id), "c1", null) {} } }
    }

    protected fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(context, cls)).setup().get()

    /** Runs main-thread work until [done] holds (the stand-in answers on its own threads). */
    protected fun waitUntil(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** The texts of the visible text views under [view], in layout order. */
    protected fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun <V : View> Activity.view(id: Int): V = findViewById<V>(id)!!
    protected fun <V : View> View.view(id: Int): V = findViewById<V>(id)!!

    protected fun Activity.screenTexts() = texts(window.decorView)

    protected fun assertShows(shown: List<String>, vararg expected: String) =
        check(shown.containsAll(expected.toList())) { "expected ${expected.toList()} among $shown" }

    /** Lays the list out so that its rows exist. */
    protected fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    /** The row of the list that shows [text]. */
    protected fun RecyclerView.rowWith(text: String): View {
        laidOut()
        return (0 until childCount).map { getChildAt(it) }.firstOrNull { text in texts(it) }
            ?: error("no row shows \"$text\" in ${(0 until childCount).map { texts(getChildAt(it)) }}")
    }

    /** A PNG put in the test gallery; its content URI is what the gallery hands back. */
    protected fun galleryImage(name: String): Pair<Uri, File> {
        Robolectric.setupContentProvider(Gallery::class.java, "forum.test.gallery")
        shadowOf(context as android.app.Application).grantPermissions(
            android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO)
        val file = File(context.cacheDir, name).apply { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", this) }
        val uri = Uri.parse("content://forum.test.gallery/$name")
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri to file
    }

    /** The device gallery: files in the cache folder, with the MediaStore DATA column (their bytes are registered above). */
    class Gallery : ContentProvider() {
        private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
        override fun onCreate() = true
        override fun getType(uri: Uri) = if (uri.toString().endsWith(".mp4")) "video/mp4" else "image/png"
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file(uri).path)) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    protected fun serverObject(className: String, id: String) = server.objects(className).first { it["objectId"].toString() == "\"$id\"" }
}
