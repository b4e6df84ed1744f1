package example

import android.app.Activity
import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.community.NUICommunityDialog
import com.gaa.sdk.iap.PurchaseClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import servers.parse.ParseStandIn
import stubs.nxlog.NXLogCollectorServer
import stubs.obd.ObdFileStandInServer
import stubs.obd.ObdGameInfoStandInServer
import stubs.obd.ObdResourceSetBuilder
import stubs.patch.PatchStandInServer
import stubs.rest.RestStandInServer
import stubs.rest.ToyAuthStandIn
import java.io.File
import java.time.Duration

/**
 * Starts the SDKs in their host: the stand-ins (Parse-style cloud, platform REST, NX log collector,
 * OBD game-info and file servers, patch server) with a little data, the host Activity with its
 * start calls, then each of its buttons in turn. Prints one line per start call and entry with what
 * came back or what the screen shows, and saves PNGs of the screens to target/example-host*.png.
 * Run: mvn -B test -Dtest=ExampleHostRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ExampleHostRun {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        val parse = ParseStandIn().start()
        val rest = RestStandInServer().start()
        val nxlog = NXLogCollectorServer().start()
        val obdDir = File(app.cacheDir, "obd-server")
        ObdResourceSetBuilder(obdDir).build("v1", mapOf("" to mapOf("config/settings.json" to "{\"quality\":\"high\"}".toByteArray())))
        val obdFiles = ObdFileStandInServer(obdDir).start()
        val obdInfo = ObdGameInfoStandInServer().start()
        val patch = PatchStandInServer(HostActivity.Settings.patchAppId).start()
        try {
            parse.seed("CampaignParticipant", """[{"objectId":"p1","screenName":"Ann","forumNickName":"ann","forumEmoji":"icons8_cat","campaign":{"objectId":"c1"}}]""")
            parse.seed("ForumSection", """[
                {"objectId":"s1","campaignId":"c1","sectionName":"General","sectionDesc":"Talk about anything","postCount":2},
                {"objectId":"s2","campaignId":"c1","sectionName":"Bug reports","sectionDesc":"What went wrong in the game","postCount":120},
                {"objectId":"s3","campaignId":"c1","sectionName":"Testers only","sectionDesc":"Private notes","isPrivate":true}]""")
            parse.seed("SurveyQuestion", """[
                {"objectId":"q1","questionType":"multipleChoice","customQuestionNumber":"1","text":"Pick a colour","choices":[{"text":"Red"},{"text":"Blue"}]},
                {"objectId":"q2","questionType":"openEnd","customQuestionNumber":"2","text":"What did you like?"}]""")
            parse.seed("SurveySection", """[{"objectId":"sec1","packId":"pack1","title":"First impressions","sectionSequence":1,
                "sequenceItems":[{"sectionId":"q1"},{"sectionId":"q2"}]}]""")

            rest.addCoupon("PIN-AAAA", "potion x10")
            rest.addProduct(RestStandInServer.Product("one", "gem_100", "consumable", "100 gems", "₩1,200", 1_200_000_000, "KRW"))
            PurchaseClient.registerProduct("gem_100")
            rest.addCommunity("KR", 31)
            rest.addBoard(31, 70, "Notice", notice = true)
            rest.addBanner(31, 1, "Winter event", "BOARD", "70")
            rest.addThread(70, "Patch notes")
            rest.toy.setService(HostActivity.Settings.serviceId, mapOf("title" to "Example game"))
            val user = rest.toy.addUser(ToyAuthStandIn.User("guid-ann", "np-ann", NXToyLoginType.LoginTypeGoogle.value))

            val obdApp = HostActivity.Settings.obdAppId
            obdInfo.putGame(obdApp, obdFiles.setupFileUrl, "v1", "99", "99", executionInfo = "exec-v1")
            patch.latestBuildNumber = 100
            patch.publish(1, mapOf("default" to mapOf("a.txt" to "hello".toByteArray())))

            // The device: the game's build and manifest meta-data, WorkManager as the merged
            // manifest starts it, the country, and the user signed in earlier.
            val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            info.longVersionCode = 100
            info.applicationInfo!!.metaData = (info.applicationInfo!!.metaData ?: Bundle()).apply {
                putString("com.callalin.pub.bar.PATCH_SERVER_URL", patch.baseUrl)
            }
            WorkManager.initialize(app, Configuration.Builder().build())
            NXToyCommonPreferenceController.getInstance().setCountry("KR")
            NXToySessionManager.getInstance().onUpdateUser(NXToySession(user.guid, user.npToken, user.loginType))

            with(HostActivity.Settings) {
                serverUrl = parse.baseUrl
                platformServerUrl = rest.baseUrl
                nxLogUrl = nxlog.baseUrl
                obdServerUrl = obdInfo.baseUrl
            }
            val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            waitUntil(20_000) { host.buttons.getChildAt(1).isEnabled && host.results.size >= 4 }
            host.results.forEach { (call, result) -> println("Start $call: $result") }
            println("NX log collector got: " + nxlog.logs.map { it.get("type")?.asString })

            for (i in 1 until host.buttons.childCount) {
                val button = host.buttons.getChildAt(i) as Button
                val label = button.text.toString()
                button.performClick()
                val started = shadowOf(host).nextStartedActivity
                val screen: View? = when {
                    started != null -> {
                        @Suppress("UNCHECKED_CAST")
                        val type = Class.forName(started.component!!.className) as Class<Activity>
                        val activity = Robolectric.buildActivity(type, started).setup().get()
                        waitUntil { texts(activity.window.decorView).size > 2 }
                        activity.window.decorView
                    }
                    label == "Community" -> {
                        val dialog = { host.fragmentManager.findFragmentByTag(NUICommunityDialog.TAG) as DialogFragment? }
                        waitUntil { host.results[label] != null || texts(dialog()?.dialog?.window?.decorView).any { it == "Patch notes" } }
                        dialog()?.dialog?.window?.decorView
                    }
                    else -> null.also { waitUntil { host.results[label] != null } }
                }
                println("$label: " + listOfNotNull(host.results[label], screen?.let { "shows " + texts(it) }).joinToString(", "))
                if (screen != null) save(screen, if (label == "Forum") "example-host" else "example-host-" + label.lowercase())
                (screen?.context as? Activity)?.finish()
            }
        } finally {
            for (server in listOf({ parse.stop() }, rest::close, nxlog::close, obdFiles::close, obdInfo::close, patch::close)) runCatching { server() }
        }
    }

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${png.absolutePath}")
    }

    /** Runs the main looper until done() holds; gives up quietly after timeoutMs, so every entry prints. */
    private fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!runCatching(done).getOrDefault(false) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
