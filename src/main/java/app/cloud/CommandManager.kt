package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.support.Logger
import model.CommandActionType
import model.KmmCommand
import model.KmmJob
import model.NxLog
import time.Clock

object CommandManager {
    // state items
    private var commands: List<KmmCommand> = emptyList()
    private var paused = false
    /**
     * This stays Long.MAX_VALUE until the first login attempt sets it.
     */
    private var retryAt: Long = Long.MAX_VALUE    // time of the next scheduled login
    private var loginCompleted = false  // this flag is only changed by markLoginComplete


    // scoped services
    private val scope_ = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var reloginJob: Job? = null

    // app related callbacks
    private var actionHandler: JobListener = NoOpJobListener()
    private var recordingState = TimedCache.empty()

    private suspend fun loginWithData(reconnect: Boolean = false) {
        runCatching {
            val response = with(AppConfig) {
                val request = LoginRequest(
                    recording = recordingEnabled, survey = sdkReady, capture = initialized,
                    os = Platform.appSystem(), locale = toyLocale
                )
                callRoute<LoginRequest, LoginWithDataResponse>("/loginWithData", request)
            }
            // This replaces the whole list, so one-time commands removed earlier can return.
            commands = response.commandList
            retryAt = Clock.currentEpoch + response.refreshInterval
        }.onFailure {
            // 1000 * 60 * 5 = 300000, which is five minutes if Clock.currentEpoch counts
            // milliseconds.
            retryAt = Clock.currentEpoch + 1000 * 60 * 5 // retry in five minutes
        }
        scheduleRelogin(reconnect)
    }

    private fun cancelRelogin() {
        reloginJob?.cancel()
        reloginJob = null
    }

    private fun removeCommand(commandId: String) {
        commands = commands.filterNot { it.commandID == commandId }
    }

    fun dispatchCommand(key: String, jsonString: String) {

        // Only the first matching command is acted on, in list order.
        findMatchingCommands(key, jsonString).firstOrNull()?.let { command ->
            when (command.action.type) {
                CommandActionType.SCREEN_CAPTURE -> {
                    Platform.runOnMainThread { handleScreenCapture(command) }
                }
                CommandActionType.SURVEY -> {
                    Platform.runOnMainThread { handleSurvey(command) }
                }
                CommandActionType.RECORDING -> {
                    // A new recording starts only after the previous TimedCache has expired or
                    // onRecordingFinished has cleared it.
                    if (!isRecordingAvailable()) {
                        AppConfig.log("toolkit: Recording is already started. New recording request is ignored.")
                        // Returning here also skips the one-time removal, so the command stays for
                        // a later trigger.
                        return
                    }
                    recordingState = TimedCache(command)
                    Platform.runOnMainThread { handleRecording(command) }
                }
                CommandActionType.ALWAYS_ON_RECORDING -> {
                    Platform.runOnMainThread { handleAlwaysOnRecording(command) }
                }
            }
            // The removal happens right away, while the handlers above still run later on the main
            // thread.
            if (command.isOneTimeTrigger) {
                removeCommand(command.commandID)
            }
        }
    }

    private fun isRecordingAvailable(): Boolean {
        return recordingState.isExpired
    }

    private fun findMatchingCommands(name: String, jsonString: String): List<KmmJob> {
        // Any parse or match failure yields no commands, so nothing is dispatched.
        return runCatching {
            val nxLog = NxLog(name, jsonString)
            commands.mapNotNull { command ->
                command.toCommand(nxLog)
            }
        }.getOrNull() ?: emptyList()
    }

    private fun handleScreenCapture(command: KmmJob) {
        actionHandler.onScreenCapture(command)
    }

    private fun handleSurvey(command: KmmJob) {
        actionHandler.onSurvey(command)
    }

    private fun handleRecording(command: KmmJob) {
        actionHandler.onRecording(command, ::onRecordingFinished)
    }

    private fun handleAlwaysOnRecording(command: KmmJob) {
        actionHandler.onAlwaysOnRecording(command)
    }

    private fun onRecordingFinished(fileName: String) {
        AppConfig.log("toolkit: Recording Finished - $fileName")
        recordingState = TimedCache.empty()
    }

    private fun scheduleRelogin(force: Boolean = false) {
        cancelRelogin()
        // Without force, a relogin is scheduled only after the first login has completed and while
        // not paused.
        if (force || !(paused || !loginCompleted)) {
            reloginJob = scope_.launch {
                // retryAt is in Clock.currentEpoch units. A retryAt already in the past gives a
                // zero or negative delay, which resumes at once.
                delay(retryAt - Clock.currentEpoch)
                // By the time the delay ends the state may have changed. The reload is skipped
                // only when paused and loginCompleted are both true.
                if (!paused || !loginCompleted) {
                    // This runs without reconnect, so it reschedules itself only under the
                    // condition at scheduleRelogin.
                    loginWithData()
                }
            }
        }
    }

    private fun markLoginComplete() {
        // The login-complete event is dispatched at most once per process.
        if (loginCompleted) return
        loginCompleted = true
        dispatchCommand(
            "LORRALOR_TOY_LOGIN_COMPLETE",
            """{"currentTime":"${Clock.currentEpoch}"}"""
        )
    }

    // Posts the body to the given route and resumes on the main thread with the decoded response.
    private suspend inline fun <reified T, reified R> callRoute(path: String, body: T): R {
        // Every path resumes the continuation exactly once, on the main thread.
        return suspendCoroutine { continuation ->
            ParseCloud.scope.launch {
                val client = Platform.httpClient()
                try {
                    val response = client.post {
                        url(AppConfig.region + path)
                        val userCode = AppConfig.resolveToken()
                        headers {
                            if (userCode != null) {
                                append("user-code", userCode)
                            }
                            AppConfig.partnerId?.let { append("project-name", it) }
                            append("app-system", Platform.appSystem())
                            append("app-version", Platform.appVersion())
                            AppConfig.applyHeaders(this)
                            ParseCloud.cache.forEach { (key, value) -> append(key, value) }
                        }
                        contentType(ContentType.Application.Json)
                        setBody(body)
                    }
                    val result = response.body<R>()
                    Platform.runOnMainThread { continuation.resume(result) }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Keeps the text after the first "error":" marker and drops its first three
                    // characters. Example: segment abcdefg becomes defg. A segment of five
                    // characters or fewer falls back to the whole message.
                    val errorMessageArr =
                        e.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnMainThread {
                        if (errorMessageArr != null
                            && errorMessageArr.size > 1 && errorMessageArr[1].length > 5
                        ) {
                            val msg = errorMessageArr[1].substring(3)
                            continuation.resumeWithException(Throwable(msg))
                        } else {
                            e.message?.let { msg -> continuation.resumeWithException(Throwable(msg)) }
                                ?: continuation.resumeWithException(Throwable("Unknown Error"))
                        }
                    }
                }
            }
        }
    }

    fun handleNxLog(nxLog: String) {
        // This cheap text check avoids JSON parsing when no command could match.
        if (!hasCommand(nxLog)) return


        runCatching {
            // Expects an object whose "type" names the key of its payload. For example,
            // {"type":"tap","tap":{...}} dispatches "tap" with that object. A missing payload
            // sends "{}". A non-object payload throws, and the error is swallowed.
            val element = Json.parseToJsonElement(nxLog)
            val message = element.jsonObject
            message.get("type")?.let { typeElement ->
                val typePrimitive = typeElement.jsonPrimitive
                typePrimitive.contentOrNull?.let { key ->
                    val payload = message.get(key)
                    dispatchCommand(key,
                        payload?.let { it.jsonObject.toString() } ?: "{}")
                }
            }

        }
    }

    private fun hasCommand(text: String): Boolean {
        if (commands.isEmpty()) return false
        return commands.any { it.matchesText(text) }
    }
    fun login(callback: ((Boolean, String) -> Unit)?) {
        scope_.launch {
            runCatching {
                loginWithData(true)
                // This runs on the main dispatcher, before markLoginComplete fires the
                // login-complete command.
                callback?.invoke(true, commands.toString())
                markLoginComplete()
                AppConfig.log("toolkit: login succeeded.")
            }.onFailure {
                val errorMsg = "login error : ${it.message}"
                Logger.log(errorMsg)

                AppConfig.log("toolkit : login failed - $errorMsg")
                callback?.invoke(false, errorMsg)
            }
        }
    }

    fun suspend() {
        paused = true
        // resume reschedules only if a login has completed.
        cancelRelogin()
    }

    fun resume() {
        paused = false
        scheduleRelogin()
    }

    fun reportSkippedCommand(commandId: String, reason: String) {
        AppConfig.log("toolkit: a job($commandId) not handled due to the reason: $reason")
        scope_.launch {
            runCatching {
                val params = mapOf(
                    "commandId" to commandId,
                    "reason" to reason
                )
                // The response is discarded, and failures are only printed.
                callRoute<Map<String, String>, Unit>("/reportSkippedCommand", params)
            }.onFailure {
                println(it.message)
            }
        }
    }

    fun setActionHandler(actionHandler: JobListener) {
        this.actionHandler = actionHandler
    }

}
