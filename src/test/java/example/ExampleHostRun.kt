package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import io.lorralor.sdk.forum.activity.ForumSectionListActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import servers.parse.ParseStandIn
import java.io.File
import java.time.Duration

/**
 * Starts the SDKs in their host: the Parse stand-in with a small forum, the host Activity, its
 * "Forum" button, then prints what the forum screen shows and saves it as target/example-host.png.
 * Run: mvn -B test -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ExampleHostRun {

    @Test
    fun run() {
        val server = ParseStandIn().start()
        try {
            server.seed("CampaignParticipant", """[{"objectId":"p1","screenName":"Ann","forumNickName":"ann","forumEmoji":"icons8_cat","campaign":{"objectId":"c1"}}]""")
            server.seed("ForumSection", """[
                {"objectId":"s1","campaignId":"c1","sectionName":"General","sectionDesc":"Talk about anything","postCount":2},
                {"objectId":"s2","campaignId":"c1","sectionName":"Bug reports","sectionDesc":"What went wrong in the game","postCount":120},
                {"objectId":"s3","campaignId":"c1","sectionName":"Testers only","sectionDesc":"Private notes","isPrivate":true}]""")
            HostActivity.Settings.serverUrl = server.baseUrl

            val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            val forumButton = host.buttons.getChildAt(1) as Button
            waitUntil { forumButton.isEnabled }
            forumButton.performClick()

            val forum = Robolectric.buildActivity(ForumSectionListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            waitUntil { texts(forum.window.decorView).contains("Testers only") }

            println("Forum screen shows: " + texts(forum.window.decorView))
            val decor = forum.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val png = File("target/example-host.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "the host timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
