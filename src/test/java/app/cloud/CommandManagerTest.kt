package app.cloud

import enums.AppType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import model.KmmJob
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CommandManagerTest : StandInTest() {
    private val jobs = mutableListOf<String>()
    private var finishRecording: ((String) -> Unit)? = null

    private val listener = object : JobListener {
        override fun onScreenCapture(job: KmmJob) { jobs += "capture:${job.commandID}" }
        override fun onSurvey(job: KmmJob) { jobs += "survey:${job.commandID}" }
        override fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit) {
            jobs += "recording:${job.commandID}"
            finishRecording = onRecordingFinished
        }
        override fun onAlwaysOnRecording(job: KmmJob) { jobs += "alwaysOn:${job.commandID}" }
    }

    @Before
    fun toyUser() {
        AppConfig.appType = AppType.TOY_SDK
        AppConfig.toyToken = "tok-1"
        AppConfig.recordingEnabled = true
        AppConfig.sdkReady = true
        AppConfig.initialized = true
        CommandManager.setActionHandler(listener)
    }

    private fun command(id: String, type: String, action: String, lifetime: Long = 0, conditions: String = "", user: String = "tok-1") =
        """{"userCode":"$user","commandID":"$id","filter":{"type":"$type","conditions":[$conditions]},
            "action":{"type":"$action","cacheSettings":{"lifetime":$lifetime}}}"""

    private fun login() {
        var result: Pair<Boolean, String>? = null
        CommandManager.login { ok, text -> result = ok to text }
        val end = System.currentTimeMillis() + 20_000
        while (result == null) {
            check(System.currentTimeMillis() < end) { "login timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertEquals(true, result!!.first)
    }

    private fun log(type: String, payload: String = "{}") = CommandManager.handleNxLog("""{"type":"$type","$type":$payload}""")

    @Test
    fun loginTakesTheUsersCommandsAndHandsMatchingEventsToTheListener() {
        server.seed("Command", "[" + listOf(
            command("c-capture", "stage", "screenCapture", conditions = """{"operator":"greaterEqual","valueType":"int64","key":"level","value":"10"}"""),
            command("c-survey", "purchase", "survey", conditions = """{"operator":"equal","valueType":"string","key":"item","value":"sword"}"""),
            command("c-record", "boss", "recordingStart", lifetime = 60_000),
            command("c-always", "death", "alwaysOnRecording", conditions = """{"operator":"range","valueType":"double","key":"hp","value":"0,0.5"}"""),
            command("c-other", "stage", "survey", user = "someone-else"),
        ).joinToString(",") + "]")
        login()

        val sent = server.objects("Login").single()
        assertEquals("tok-1", sent["userCode"]?.jsonPrimitive?.content)
        assertEquals(listOf("true", "true", "true", "android"), listOf("recording", "survey", "capture", "os").map { sent[it]?.jsonPrimitive?.content })

        log("stage", """{"level":3}""")          // no filter matches
        log("chat", """{"text":"hi"}""")          // no command of this type
        log("stage", """{"level":12}""")
        log("purchase", """{"item":"sword"}""")
        log("boss")
        log("death", """{"hp":0.25}""")
        assertEquals(listOf("capture:c-capture", "survey:c-survey", "recording:c-record", "alwaysOn:c-always"), jobs)
        finishRecording!!("boss.mp4")
    }

    @Test
    fun oneTimeCommandsAreDroppedAndARecordingWaitsForItsCacheToExpire() {
        server.seed("Command", "[" + listOf(
            command("c-survey", "purchase", "survey"),
            command("c-boss", "boss", "recordingStart", lifetime = 60_000),
            command("c-raid", "raid", "recordingStart", lifetime = 300),
        ).joinToString(",") + "]")
        login()

        log("purchase")
        log("purchase")                            // a survey fires once
        log("boss")
        log("boss")                                // ignored while the recording is cached
        finishRecording!!("boss.mp4")
        log("boss")                                // finishing clears the cache
        finishRecording!!("boss.mp4")
        log("raid")
        log("raid")                                // still within its 300 ms lifetime
        Thread.sleep(400)
        log("raid")                                // expired
        assertEquals(listOf("survey:c-survey", "recording:c-boss", "recording:c-boss", "recording:c-raid", "recording:c-raid"), jobs)
        finishRecording!!("raid.mp4")
    }
}
