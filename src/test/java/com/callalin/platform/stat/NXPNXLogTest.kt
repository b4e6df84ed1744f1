package com.callalin.platform.stat

import android.os.Looper
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.idleMainUntil
import com.callalin.datasdk.exception.NXDExceptionManager
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.datasdk.util.NXDErrorUtil
import com.callalin.platform.stat.result.NPAnalyticsResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.nxlog.NXLogCollectorServer

@RunWith(RobolectricTestRunner::class)
class NXPNXLogTest {
    private lateinit var collector: NXLogCollectorServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        collector = NXLogCollectorServer(maxBodyBytes = 4096).start()
        NXToySessionManager.getInstance().onUpdateUser(null)
        val config = NXPApplicationConfigManager.getInstance()
        config.setSetting("serviceId", "gid-test")
        config.setSetting("analyticsServiceID", "analytics-svc")
        config.setSetting("analyticsRegionHost", collector.baseUrl)
        // The host's start: the application is known, NXLog initializes and sends the sender
        // period of one second.
        config.initialize(app)
        NXPNXLog.restartLogSender()
    }

    @After
    fun tearDown() = collector.close()

    private fun waitFor(done: () -> Boolean) = idleMainUntil(done)

    @Test
    fun sendNXLogReachesTheCollectorWithCommonFieldsAndTheListenerOnMain() {
        // The host's own start call after the settings' start: NXLog starts once.
        NXPNXLog.initialize(app)
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("4242", "np-token", 1))
        var result: NPAnalyticsResult? = null
        var onMain = false
        NXPNXLog.sendNXLog("TOY_Test", """{"stage":3,"name":"boss"}""") {
            onMain = Looper.myLooper() == Looper.getMainLooper()
            result = it
        }
        NXPNXLog.sendNXLog("TOY_Big", """{"blob":"${"x".repeat(5000)}"}""", null)

        waitFor { collector.logsOfType("Mobile_ApplicationFlow").isNotEmpty() }
        assertEquals("onCreate", collector.logsOfType("Mobile_ApplicationFlow")[0]["Mobile_ApplicationFlow"].asJsonObject["applicationflowtype"].asString)
        waitFor { result != null && collector.logsOfType("TOY_Test").isNotEmpty() && collector.refused.isNotEmpty() }
        assertTrue(result!!.result.success)
        assertTrue(onMain)
        val log = collector.logsOfType("TOY_Test").single()
        assertEquals("analytics-svc", log["serviceid"].asString)
        assertEquals("1.6.25", log["toyversion"].asString)
        assertEquals(4242L, log["npsn"].asLong)
        assertEquals("A", log["ostype"].asString)
        assertTrue(log["sessionid"].asString.startsWith("N1"))
        assertTrue(log.has("createdate") && log.has("sequenceno"))
        assertEquals(3L, log["TOY_Test"].asJsonObject["stage"].asLong)
        assertEquals(1, collector.logsOfType("NXLog_InternalStage").size)
        // The session change was reported as command info with the user's id.
        waitFor { collector.logsOfType("TOY_NXCommandInfo").isNotEmpty() }
        assertEquals("4242", collector.logsOfType("TOY_NXCommandInfo").last()["TOY_NXCommandInfo"].asJsonObject["guid"].asString)
        // The too large log was refused, not retried, and kept as a request failure.
        assertEquals(listOf(413), collector.refused.toList())
        waitFor { NXDExceptionManager.readException() != null }
        assertTrue(NXDExceptionManager.readException()!!.single().contains("ErrorCode: 413"))
    }

    @Test
    fun enqueueLogOnlyOnceDropsTheSecondLog() {
        val results = mutableListOf<NPAnalyticsResult>()
        NXPNXLog.enqueueLogOnlyOnce("TOY_FirstRun", """{"n":1}""") { results.add(it) }
        NXPNXLog.enqueueLogOnlyOnce("TOY_FirstRun", """{"n":2}""") { results.add(it) }
        NXPNXLog.enqueueLog("TOY_Queued", """{"n":3}""") { results.add(it) }

        waitFor { results.size == 3 && collector.logsOfType("TOY_Queued").isNotEmpty() }
        val once = collector.logsOfType("TOY_FirstRun")
        assertEquals(1, once.size)
        assertEquals(1L, once.single()["TOY_FirstRun"].asJsonObject["n"].asLong)
    }

    @Test
    fun logsWaitInTheQueueWhileTheCollectorIsUnreachable() {
        val port = collector.baseUrl.substringAfterLast(':')
        collector.close()
        var result: NPAnalyticsResult? = null
        NXPNXLog.sendNXLog("TOY_Offline", """{"n":7}""") { result = it }
        waitFor { result != null && NXDExceptionManager.readException() != null }
        assertTrue(result!!.result.success)
        assertTrue(NXDExceptionManager.readException()!!.single().contains("ErrorCode: -1"))

        // The collector is back on the same address: the queued log goes at the next round.
        collector = NXLogCollectorServer(port = port.toInt()).start()
        waitFor { collector.logsOfType("TOY_Offline").isNotEmpty() }
        assertEquals(7L, collector.logsOfType("TOY_Offline").single()["TOY_Offline"].asJsonObject["n"].asLong)
    }

    @Test
    fun fieldsTheGameSetsReachLaterLogsUntilRemoved() {
        val results = mutableListOf<NPAnalyticsResult>()
        NXPNXLog.setExtraCommonField("build", "qa-7") { results.add(it) }
        NXPNXLog.setCurrentGameState("dungeon", null)
        NXPNXLog.assignInfoUser("level", 12, null)
        NXPNXLog.sendFunnel("tutorial", """{"step":2}""") { results.add(it) }
        NXPNXLog.sendNXLog("TOY_Fields", """{"n":1}""") { results.add(it) }
        waitFor { results.size == 3 && collector.logsOfType("TOY_Fields").isNotEmpty() && collector.logsOfType("NXLog_Funnel").isNotEmpty() }
        assertTrue(results.all { it.result.success })
        val funnel = collector.logsOfType("NXLog_Funnel").single()
        assertEquals("tutorial", funnel["NXLog_Funnel"].asJsonObject["funnelname"].asString)
        assertEquals(2L, funnel["NXLog_Funnel"].asJsonObject["step"].asLong)
        assertFalse(funnel["NXLog_Funnel"].asJsonObject.has("info_user"))
        val log = collector.logsOfType("TOY_Fields").single()
        assertEquals("qa-7", log["build"].asString)
        assertEquals("dungeon", log["TOY_Fields"].asJsonObject["gamestate"].asString)
        assertEquals(12L, log["TOY_Fields"].asJsonObject["info_user"].asJsonObject["level"].asLong)

        var removed: NPAnalyticsResult? = null
        NXPNXLog.removeExtraCommonField("build", null)
        NXPNXLog.removeInfoUserLogBody { removed = it }
        NXPNXLog.sendNXLog("TOY_After", """{"n":2}""", null)
        waitFor { removed != null && collector.logsOfType("TOY_After").isNotEmpty() }
        assertTrue(removed!!.result.success)
        val after = collector.logsOfType("TOY_After").single()
        assertFalse(after.has("build"))
        assertFalse(after["TOY_After"].asJsonObject.has("info_user"))
    }

    @Test
    fun invalidLogsAreAnsweredWithTheirErrorAndDevLogsFollowTheLevel() {
        val results = mutableMapOf<String, NPAnalyticsResult>()
        NXPNXLog.enqueueErrorLog(5, null) { results["error"] = it }
        NXPNXLog.enqueueLog("TOY_Bad", "not json") { results["bad"] = it }
        NXPNXLog.sendDevLog(3, "level off") { results["off"] = it }
        NXPNXLog.setDevLogLevel(2, null)
        NXPNXLog.sendDevLog(1, "below the level") { results["low"] = it }
        NXPNXLog.sendDevLog(3, "at the level") { results["high"] = it }
        waitFor { results.size == 5 && collector.logsOfType("NXLog_DevLog").isNotEmpty() }
        assertEquals(NXDErrorUtil.NXLOG_INVALID_PARAMETER.code, results["error"]!!.errorCode)
        assertEquals(NXDErrorUtil.NXLOG_INVALID_PARAMETER_CONVERT_TO_MAP.code, results["bad"]!!.errorCode)
        assertEquals(NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_LOG.code, results["off"]!!.errorCode)
        assertEquals(NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_LOG.code, results["low"]!!.errorCode)
        assertTrue(results["high"]!!.result.success)
        val devLogs = collector.logsOfType("NXLog_DevLog").map { it["NXLog_DevLog"].asJsonObject["message"].asString }
        assertEquals(listOf("at the level"), devLogs)
    }

    @Test
    fun uncaughtExceptionIsWrittenThenPostedAtTheNextStart() {
        // A start with the capture on, then a crash of a thread the host did not register.
        NXDExceptionManager.isUncaughtExceptionOn = true
        NXPNXLog.isInitialized = false
        NXPNXLog.initialize(app)
        waitFor { collector.logsOfType("NXLog_InternalStage").size == 2 }
        val thread = Thread { throw IllegalStateException("sdk worker failed") }
        thread.start()
        thread.join()
        assertTrue(NXDExceptionManager.isOccurrenceUncaughtException)
        assertTrue(NXDExceptionManager.readException()!!.single().contains("sdk worker failed"))

        NXPNXLog.isInitialized = false // the next process
        NXPNXLog.initialize(app)

        waitFor { collector.logsOfType("NXLog_Exception").isNotEmpty() && NXDExceptionManager.readException() == null }
        val messages = collector.logsOfType("NXLog_Exception").flatMap { log ->
            log["NXLog_Exception"].asJsonObject["crashdumps"].asJsonArray.map { it.asJsonObject["exceptionmessage"].asString }
        }
        assertEquals(1, messages.count { it.contains("sdk worker failed") })
        assertNull(NXDExceptionManager.readException())
    }

    @Test
    fun crashOfAThreadRegisteredOnItsOwnIsWrittenOnce() {
        NXDExceptionManager.isUncaughtExceptionOn = true
        NXPNXLog.isInitialized = false
        NXPNXLog.initialize(app)
        waitFor { collector.logsOfType("NXLog_InternalStage").size == 2 }
        val thread = Thread { throw IllegalStateException("registered worker failed") }
        NXDExceptionManager.registerUncaughtExceptionHandler(thread)
        thread.start()
        thread.join()
        assertEquals(1, NPAConvertUtil.fromListJson(NXDExceptionManager.readException()!!.single())!!.size)
    }
}
