package com.callalin.datasdk.core

import com.callalin.datasdk.exception.NXDExceptionManager
import com.callalin.datasdk.feature.offline.NPAOfflineInfo
import com.callalin.datasdk.network.NPANetwork
import com.callalin.datasdk.util.NPAFileManager
import com.callalin.datasdk.util.NXDLogger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The log queue and its sender. Logs are kept one a line in
 * files/analytics_subdata/log/nexonanalytics_log.txt until the collector takes them; the sender
 * runs on its own thread every period. A log the collector refuses (4xx) is dropped, other
 * failures leave it for the next round; each failure is kept as an exception message.
 */
object NPALogSendWorker {
    private const val LOG_DIRECTORY = "/analytics_subdata/log"
    private const val LOG_FILE_NAME = "nexonanalytics_log.txt"
    private const val LOG_PATH = "$LOG_DIRECTORY/$LOG_FILE_NAME"
    private const val MAX_LOGS_PER_ROUND = 100

    /** Log collector host or base URL. */
    @Volatile
    var domain: String = ""

    private var period: Long = 10
    private var periodUnit: TimeUnit = TimeUnit.SECONDS
    private var executor: ScheduledExecutorService? = null
    private val exceptionPostLock = Any()
    private val sendLock = Any()
    private var schedule: ScheduledFuture<*>? = null

    private val context get() = NPAContextManager.getInstance().context

    /** Adds a log to the queue. */
    fun enqueue(log: String): Boolean = synchronized(this) {
        NPAFileManager.getInstance().writeAppendableFile(context, log, LOG_DIRECTORY, LOG_FILE_NAME)
    }

    /** Starts (or starts again) the sender; stored exception messages are posted first. */
    @Synchronized
    fun start() {
        executor?.shutdownNow()
        // The executor catches its tasks' exceptions, so the capture goes on the threads' default handler.
        NXDExceptionManager.registerDefaultUncaughtExceptionHandler()
        executor = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "NXLogSender")
        }.apply {
            // One post at a time, so a quick second start does not post the same messages again.
            execute { synchronized(exceptionPostLock) { NXDExceptionManager.postExceptionLogs() } }
        }
        schedule()
    }

    @Synchronized
    fun restart(newPeriod: Long, unit: TimeUnit): Boolean {
        if (newPeriod <= 0 || executor == null) return false
        period = newPeriod
        periodUnit = unit
        schedule()
        return true
    }

    /** Sends the queue now, on the sender thread. */
    @Synchronized
    fun sendNow() {
        executor?.execute(::sendQueuedLogs)
    }

    private fun schedule() {
        schedule?.cancel(false)
        schedule = executor?.scheduleWithFixedDelay(::sendQueuedLogs, period, period, periodUnit)
    }

    private fun sendQueuedLogs(): Unit = synchronized(sendLock) {
        try {
        if (NPAOfflineInfo.getInstance().isOfflineModeOn) return
        val files = NPAFileManager.getInstance()
        val logs = synchronized(this) { files.readLines(context, LOG_PATH, MAX_LOGS_PER_ROUND) } ?: return
        var done = 0
        for (log in logs) {
            val response = NPANetwork.getInstance().post(log, domain)
            if (!response.isSuccessful) {
                NXDExceptionManager.createErrorMessage("NXLog post failed", response)
                if (response.statusCode !in 400..499) break
                NXDLogger.i("The collector refused a log; it is dropped.")
            }
            done++
        }
        synchronized(this) {
            files.deleteFileContent(context, LOG_PATH, done)
            files.deleteFileForZeroLength(context, LOG_PATH)
        }
        } catch (e: Exception) {
            NXDExceptionManager.writeUncaughtException(e)
        }
    }
}
