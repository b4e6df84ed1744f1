/*
 * Stores SDK exceptions and failed-request messages in an appendable file on the device and later
 * sends them as logs. The writers add time-sync, occurrence-time and uptime fields and append one
 * JSON string per entry. On the read side, createExceptionLogs and postExceptionLogs read the file
 * back, wrap the entries into NXDExceptionLog objects, post them and delete as many entries as
 * were sent. Every file access takes one lock, so appends, reads and deletions do not interleave.
 * Uncaught-exception capture is installed per thread or as the default handler, and only when
 * isUncaughtExceptionOn is set.
 */
package com.callalin.datasdk.exception

import android.os.Looper
import android.util.Log

import com.callalin.datasdk.core.NPAContextManager
import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPALogSendWorker
import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.feature.offline.NPAOfflineInfo
import com.callalin.datasdk.log.NXDExceptionLog
import com.callalin.datasdk.network.NPANetwork
import com.callalin.datasdk.network.NPAResponse
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.datasdk.util.NPAEmptyUtil
import com.callalin.datasdk.util.NPAFileManager
import com.callalin.datasdk.util.NPAStringUtil
import com.callalin.datasdk.util.NXDLogger

object NXDExceptionManager {

    /**
     * Keys added to each stored entry; the stacktrace key appears only for uncaught exceptions.
     */
    const val EXCEPTION_MESSAGE_KEY = "exceptionmessage"
    const val EXCEPTION_STACKTRACE_KEY = "stacktrace"
    const val EXCEPTION_SDKPLAYTIME_KEY = "sdkplaytime"
    const val EXCEPTION_OCCURREDTIME_KEY = "occurredtime"
    const val EXCEPTION_TIMESYNC_KEY = "exceptiontimesync"

    const val EXCEPTION_FILE_NAME = "nexonanalytics_exception.txt"
    const val EXCEPTION_FILE_PACKAGE_NAME = "/analytics_subdata/exception"
    /**
     * Key in an exception log's body; the length of its list sets how many stored entries are
     * deleted after a successful post.
     */
    const val EXCEPTION_ARRAY_KEY = "crashdumps"
    /**
     * Caps how many request-failure messages createErrorMessage stores; uncaught exceptions are
     * not counted against it.
     */
    const val EXCEPTION_LIMIT_COUNT = 10

    /**
     * Guards every read, write and delete of the exception file.
     */
    private val LOCK = Any()

    /**
     * Only grows in this object; once it reaches the limit, createErrorMessage stores nothing
     * more.
     */
    private var currentExceptionCount = 0

    const val META_KEY_UNCAUGHT_EXCEPTION_ON =
        "com.callalin.platform.AnalyticsUncaughtExceptionOn"

    /**
     * Must be true before either register function is called, otherwise they install nothing.
     */
    var isUncaughtExceptionOn: Boolean = false
    /**
     * Set by both handlers as soon as a crash is captured; readable from outside, writable only
     * here.
     */
    var isOccurrenceUncaughtException: Boolean = false
        private set

    /**
     * Recomputed on each read from the time manager's fixedCurrentTime.
     */
    private val occurredTime: String
        get() {
            return NPAConvertUtil.convertToTimeString(
                NPATimeManager.getInstance().fixedCurrentTime
            )
        }
    /**
     * Uptime in seconds with three decimals, using the US locale so the separator is a dot; for
     * example, 12345 ms gives "12.345".
     */
    private val sdkUpTime: String
        get() {
            return NPAStringUtil.formatWithUSLocale(
                "%.3f",
                NPATimeManager.getInstance().currentUpTimestamp / 1000.0
            )
        }

    /**
     * SDK에서 앱 종료 예외(UncaughtException)가 발생했을 때 단말에 저장
     * @param throwable UncaughtException
     * @see registerUncaughtExceptionHandler
     */
    fun writeUncaughtException(throwable: Throwable) {
        // Both the full stack trace and the throwable's toString text are stored.
        writeException(
            mapOf(
                Pair(EXCEPTION_STACKTRACE_KEY, Log.getStackTraceString(throwable)),
                Pair(EXCEPTION_MESSAGE_KEY, throwable.toString())
            )
        )
    }

    /**
     * 요청 실패 에러 메시지를 단말에 저장
     * @param errorMessage Exception Message
     */
    fun writeRequestFailErrorException(errorMessage: String) {
        writeException(mapOf(Pair(EXCEPTION_MESSAGE_KEY, errorMessage)))
    }


    /**
     * 예외 정보를 단말에 저장
     * @param params 예외메시지 - K:V
     */
    private fun writeException(params: Map<String, Any>) {
        val fileManager = NPAFileManager.getInstance()
        // The lock is held across the whole append, so concurrent writers each produce a whole
        // entry.
        synchronized(LOCK) {
            fileManager.writeAppendableFile(
                NPAContextManager.getInstance().context,
                NPAConvertUtil.convertMapToString(params.toMutableMap().apply {
                    put(
                        EXCEPTION_TIMESYNC_KEY, NPATimeManager.getInstance().isTimeSync
                    )
                    put(EXCEPTION_OCCURREDTIME_KEY, occurredTime)
                    put(EXCEPTION_SDKPLAYTIME_KEY, sdkUpTime)
                    put("moduleVersion", "4.4.0")
                }).apply {
                    // apply returns the same string, so this logging does not change what is
                    // written.
                    NXDLogger.d("Exception Msg : $this")
                },
                EXCEPTION_FILE_PACKAGE_NAME,
                EXCEPTION_FILE_NAME
            )
            NXDLogger.i("Writing Exception, Completed!")
        }
    }


    /**
     * 기존의 예외를 처리하기 위해, 예외를 읽어들인다.
     * @return 유효한 예외 문자열 List
     */
    fun readException(): List<String>? {
        val fileManager = NPAFileManager.getInstance()
        synchronized(LOCK) {
            // 최대 512KB까지 읽는다
            return fileManager.readFileBySplitting(
                NPAContextManager.getInstance().context,
                524288L,
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
            )?.let {
                // An empty list becomes null, so callers see either null or a non-empty list.
                it.ifEmpty { null }
            }?.let {
                NXDLogger.d("Success Exception File Read !")
                it
            }
        }
    }


    /**
     * 예외 처리를 완료하였을 경우 모든 예외를 제거한다.
     */
    fun clearException(): Boolean {
        val fileManager = NPAFileManager.getInstance()
        synchronized(LOCK) {
            return fileManager.deleteFile(
                NPAContextManager.getInstance().context,
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
            ).also {
                NXDLogger.d("File Delete Success : $it")
            }
        }
    }


    /**
     * 요청 실패 에러 메시지를 만들어 예외로 저장한다.
     * @param error Exception message
     * @param response NPAResponse
     */
    fun createErrorMessage(error: String, response: NPAResponse) {
        // Cases are checked in order: offline mode wins over the limit, and neither case stores
        // anything or raises the count.
        when {
            NPAOfflineInfo.getInstance().isOfflineModeOn -> {
                NXDLogger.i("createErrorMessage(), Offline mode is turned on")
            }

            currentExceptionCount >= EXCEPTION_LIMIT_COUNT -> {
                NXDLogger.i("createErrorMessage(), The count exceeded the limit")
            }

            else -> {
                val responseCode = response.statusCode
                val body: String? = response.body
                val sb = StringBuilder()
                // For example, error "Request failed" with status 500 and body "oops" gives
                // "Request failed. ErrorCode: 500, ErrorBody:oops"; a null or empty body drops the
                // body part.
                sb.append(NPAStringUtil.formatWithUSLocale("%s. ErrorCode: %d", error, responseCode))
                if (!NPAEmptyUtil.isNullOrEmpty(body)) {
                    sb.append(NPAStringUtil.formatWithUSLocale(", ErrorBody:%s", body))
                }
                sb.toString().also {
                    // Raised once per stored message, so after ten stored messages every later one
                    // is dropped.
                    currentExceptionCount++
                    writeRequestFailErrorException(it)
                    NXDLogger.d("createErrorMessage(), $it")
                }
            }
        }
    }

    /**
     * 예외 메시지와 스택 트레이스로 NXDDatabaseException을 만든다.
     * @param e Exception
     * @return NXDDatabaseException
     */
    fun createDatabaseException(e: Exception): NXDDatabaseException {
        return NXDDatabaseException(e.message).apply {
            // The stack trace is copied so the new exception points to where e was thrown, not to
            // this line.
            stackTrace = e.stackTrace
        }
    }

    /**
     * 저장된 예외메시지를 로그로 만들기 위해 예외메시지 리스트를 NXLog형태로 만든다.
     * @return 로그 NXLog List
     */
    fun createExceptionLogs(): List<NXDExceptionLog>? {
        // A missing file, an empty file or a failed read ends here with null.
        val exceptions = readException() ?: run {
            NXDLogger.i("Exception Log is empty!")
            return null
        }
        // Returns null instead of an empty list when no chunk yields a log.
        return ArrayList<NXDExceptionLog>().apply {
            exceptions.forEach { exception ->
                try {
                    // Each chunk that is read is parsed as a JSON list of entry maps, so one
                    // NXDExceptionLog can carry several stored entries.
                    val params: List<Map<String, Any?>>? = NPAConvertUtil.fromListJson(exception)
                    NXDExceptionLog().apply {
                        exceptionInfo = params
                    }.run {
                        // A log whose body cannot be built is skipped, as is a chunk that fails to
                        // parse; the rest are kept.
                        if (createLogBody()) this else null
                    }
                } catch (e: java.lang.Exception) {
                    NXDLogger.e("createExceptionLog(), $e, exception:$exception")
                    null
                }?.let {
                    add(it)
                }
            }
        }.ifEmpty { null }
    }

    /**
     * 전송한 예외메시지를 지우기 위해 지우고자 하는 예외메시지 개수를 전달한다.
     * @param count 전송 성공한 예외 메시지 개수
     * @return 삭제한 예외 메시지 개수
     */

    fun deleteExceptionMessage(count: Int): Int {
        val fileManager = NPAFileManager.getInstance()
        synchronized(LOCK) {
            // Deletes count entries through the file manager, then removes the file if it is left
            // with zero length; the returned number comes from deleteFileContent.
            return fileManager.deleteFileContent(
                NPAContextManager.getInstance().context,
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME",
                count
            ).apply {
                NXDLogger.d("File Content Delete Count : $this")
                fileManager.deleteFileForZeroLength(
                    NPAContextManager.getInstance().context,
                    "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
                )
            }
        }
    }

    /**
     * 예외 로그 전송
     */
    fun postExceptionLogs() {
        // Logs are sent one at a time in order. If a log's createLog fails, the whole method
        // returns, leaving that log and all later ones in the file.
        createExceptionLogs()?.forEach { log ->
            if (!log.createLog()) return
            val timeManager = NPATimeManager.getInstance()
            // The creation time is corrected by the time manager's difference before it is
            // formatted.
            val currentTime = log.createLogTime + timeManager.timeDiff

            log.log.apply {
                put("countryname", NPALogInfo.getInstance().countryName)
                put("timesync", timeManager.isTimeSync)
                put("createdate", NPAConvertUtil.convertToTimeString(currentTime))
            }

            val postedString = NPAConvertUtil.convertMapToString(log.log)
            if (NPANetwork.getInstance().postNxLog(postedString, NPALogSendWorker.domain)) {
                // Entries are deleted only after a successful post, counted by the size of the
                // crashdumps list. A failed post, or a body without such a list, deletes nothing.
                log.logBody[EXCEPTION_ARRAY_KEY].let { list ->
                    list as? List<*>
                }?.let { logs ->
                    deleteExceptionMessage(logs.size)
                }
            }
        }?: run {
            // Reached when createExceptionLogs returns null.
            NXDLogger.i("The exception log does not exist.")
        }
    }

    /**
     * 예외 처리를 위한 함수
     * @param thread thread
     */
    fun registerUncaughtExceptionHandler(thread: Thread) {
        // This method installs nothing on the main looper's thread, and DefaultHandler skips that
        // thread too, so its crashes are not written by this object.
        if (thread == Looper.getMainLooper().thread) {
            NXDLogger.i("Fail Register Uncaught Exception Handler, thread name: ${thread.name}")
            return
        }

        if (isUncaughtExceptionOn.not()) {
            NXDLogger.i("Uncaught Exception Log is OFF, in registerUncaughtExceptionHandler")
            return
        }

        // The handler already in place is kept and called after the crash is written, so existing
        // crash handling still runs.
        thread.uncaughtExceptionHandler.let { uncaughtExceptionHandler ->
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
                isOccurrenceUncaughtException = true
                writeUncaughtException(e)
                uncaughtExceptionHandler?.uncaughtException(thread, e)
            }
        }
        NXDLogger.i("Set Register Uncaught Exception Handler, thread name: ${thread.name}")
    }

    /**
     * Captures, as registerUncaughtExceptionHandler does, the crash of every thread without a
     * handler of its own, the main looper's thread excepted; the handler found before still runs.
     */
    fun registerDefaultUncaughtExceptionHandler() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The DefaultHandler check stops a second call from wrapping the handler again, which
        // would write each crash twice.
        if (isUncaughtExceptionOn.not() || previous is DefaultHandler) return
        Thread.setDefaultUncaughtExceptionHandler(DefaultHandler(previous))
    }

    private class DefaultHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, e: Throwable) {
            // A thread without its own handler reports its ThreadGroup as its handler, so this
            // test writes only crashes from threads that have no handler. Threads set up by
            // registerUncaughtExceptionHandler have their own handler, which writes the crash, so
            // it is not written twice.
            if (thread != Looper.getMainLooper().thread && thread.uncaughtExceptionHandler === thread.threadGroup) {
                isOccurrenceUncaughtException = true
                writeUncaughtException(e)
            }
            // The previous default handler runs whether or not the crash was written.
            previous?.uncaughtException(thread, e)
        }
    }
}
