/*
 * Connects the app to the NXDAnalytics logging library through one singleton. Each public call is
 * queued on a single-worker dispatcher, checked against isInitialized when it runs, passed to
 * NXDAnalytics, and its result is given to the optional listener on the main thread. initialize
 * reads the analytics settings from NXPApplicationConfigManager, starts NXDAnalytics, and then
 * subscribes to session, game-identifier and WAF error notifications, each of which sends its own
 * logs. Loading the object registers an application-lifecycle callback that calls initialize, and
 * a process-lifecycle observer that logs moves to the foreground and background. User identity is
 * kept in the shared userInfo and rebuilt from the current session whenever the session changes.
 */
package com.callalin.platform.stat

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXPWAFErrorObserver
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.datasdk.NXDAnalytics
import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.NXDErrorLog
import com.callalin.datasdk.NXDGameClientInfo
import com.callalin.datasdk.NXDStageLog
import com.callalin.datasdk.NXDUserInfo
import com.callalin.datasdk.feature.logfilter.NXDFieldFilterType
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.GameIdentifiersObserver
import com.callalin.platform.games.Games
import com.callalin.platform.stat.result.NPAnalyticsResult
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NXPNXLog {

    /**
     * Log types passed to sendNXLog for the logs this object sends itself: command info on session
     * or game-identifier changes, WAF errors, and process lifecycle flow.
     */
    private const val KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo"
    private const val KEY_TYPE_TOY_WAF = "TOY_WAF"
    private const val KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow"

    /**
     * JSON keys of the command-info payload built in sendNXCommandInfo.
     */
    private const val KEY_GAME_SERVER_ID = "gsid"
    private const val KEY_GAME_ID = "gid"
    private const val KEY_GAME_USER_ID = "guid"
    private const val KEY_GAME_CHARACTER_ID = "gcid"
    private const val KEY_WORLD_ID = "world_id"
    private const val KEY_CHANNEL_ID = "channel_id"
    private const val KEY_REASON = "reason"

    /**
     * Keys of the hand-built lifecycle JSON in reportProcessLifecycleLog.
     */
    private const val KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype"
    private const val KEY_OS_TYPE = "ostype"

    /**
     * Together with LOG_SENDER_TIME_UNIT this gives a period of 1 second, passed to
     * NXDAnalytics.restartLogSender.
     */
    private const val LOG_SENDER_PERIOD: Long = 1
    private val LOG_SENDER_TIME_UNIT: TimeUnit = TimeUnit.SECONDS

    // All NXLog work runs one task at a time on this dispatcher
    private val nxlogDispatcher by lazy {
        // All NXLog work shares one worker, so tasks launched here run one at a time. That is why
        // userInfo is changed only inside launched blocks.
        Dispatchers.IO.limitedParallelism(1)
    }

    /**
     * Set only at the end of a successful initialize. Queued tasks read it when they run, not when
     * they are queued, so a call made just before initialize finishes still passes if initialize
     * succeeds before the worker reaches it.
     */
    internal var isInitialized = false

    /** The Application NXLog started with: a second initialize with it is no second start. */
    private var initializedApplication: Application? = null

    /**
     * Holds the log sender restart to one success per process. getAndSet claims the attempt, and a
     * failure sets it back to false so a later call can retry.
     */
    private var restartedLogSender: AtomicBoolean = AtomicBoolean(false)

    /**
     * Sticky request flag. Once it is set, a restart stays pending until NXLog is initialized and
     * restartLogSenderIfNeeded runs again.
     */
    private var needToRestartLogSender = false

    /**
     * Last session user id seen by sessionObserver, used to tell a real user switch from a plain
     * session refresh. initialize resets it to null so the first session callback after start
     * counts as a change.
     */
    private var lastToyUserId: String? = null

    /**
     * One shared NXDUserInfo. Its fields are edited in place and the whole object is handed to
     * NXDAnalytics.setUserInfo.
     */
    internal var userInfo = NXDUserInfo()

    /**
     * ON_START is logged as "onResume" and ON_STOP as "onPause". Other events are ignored here,
     * and ON_CREATE is reported from applicationLifecycleCallback instead.
     */
    private val processLifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP -> {
                reportProcessLifecycleLog(event)
            }

            else -> {}
        }
    }

    /**
     * Sends a TOY_WAF log whose only field, "waferrorcode", holds the reported error as a string.
     * It is registered with NXToyRequestPostman only by a successful initialize.
     */
    private val wafErrorObserver = NXPWAFErrorObserver{

        val data = mapOf<String, Any>("waferrorcode" to it.toString())
        val json = NXPJsonUtil.toPrettyPrintingJsonString(data)
        sendNXLog(KEY_TYPE_TOY_WAF, json)
        ToyLog.dd("sendNXLog with type : $KEY_TYPE_TOY_WAF, logData : $json")
    }

    /**
     * Runs initialize with the Application it receives and then logs ON_CREATE. Because initialize
     * sets isInitialized synchronously before the queued send runs, the create log gets through
     * whenever initialize succeeds.
     */
    private val applicationLifecycleCallback = NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks {
        ToyLog.dd("NXLog ApplicationLifecycleCallbacks, application: $it")
        initialize(it!!)
        reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE)
    }

    /**
     * Registered in initialize. onChange and onUpdate share one path, so a refreshed session and a
     * replaced session are handled the same way.
     */
    private val sessionObserver = object : NXPToySessionObserver {

        override fun onChange(toySession: NXToySession?) {
            updateUserInfo(toySession)
        }

        override fun onUpdate(toySession: NXToySession) {
            updateUserInfo(toySession)
        }

        // Example: lastToyUserId "A" and a session with userId "B": a clear is queued,
        // lastToyUserId becomes "B", a set is queued, and command info is sent for "B". The same
        // user again only queues a set. A null session clears the fields and sends command info
        // with an empty guid.
        private fun updateUserInfo(toySession: NXToySession?) {
            var isChangedSession = false
            // current Session
            if (toySession != null) {
                val turnChangeSession =
                    NXPStringUtil.getOrEmpty(toySession.userId) != NXPStringUtil.getOrEmpty(lastToyUserId)
                isChangedSession = turnChangeSession
                // Fields are cleared only when a previous user existed. The clear is queued before
                // setUserInfo's task, so on the single worker the new user's values are written
                // after the old ones are wiped.
                if (turnChangeSession && NXPStringUtil.isNotEmpty(lastToyUserId)) {
                    clearUserInfo()
                }
                if (turnChangeSession) {
                    lastToyUserId = toySession.userId
                }
                // Queued even when the user did not change, so updated session fields such as the
                // SN still reach NXDAnalytics.
                setUserInfo()
            } else {
                lastToyUserId = null
                // Not Current Session
                isChangedSession = true
                clearUserInfo()
            }
            if (isChangedSession) {
                sendNXCommandInfo(lastToyUserId, Games.getInstance())
            }
        }
    }

    /**
     * Sends command info with the new identifiers and the user id of the session current at that
     * moment.
     */
    private val gameIdentifiersObserver = GameIdentifiersObserver {
        val toySession = NXToySessionManager.getInstance().session
        sendNXCommandInfo(toySession.userId, it)
    }

    /**
     * Runs on first access to the object. LifecycleRegistry.addObserver must be called on the main
     * thread, so that first access has to happen there. If the process is already started, the
     * observer is brought up to the current state at once, and that can send an "onResume" log
     * straight away.
     */
    init {
        NXPApplicationLifeCycleManager.getInstance()
            .addApplicationLifecycleCallbacks(applicationLifecycleCallback)
        val processLifecycleOwner = ProcessLifecycleOwner.get()
        processLifecycleOwner.lifecycle.addObserver(processLifecycleObserver)
    }

    /**
     * Turns the current NXPService authentication environment into a label for the setUserInfo
     * debug log. Any environment other than the three listed gives null.
     */
    internal fun getAuthEnvironment(): String? {
        NXPService.authenticationEnvironment.also {
            return when (it) {
                NXPAuthenticationEnvironment.KRPC -> {
                    "KRPC"
                }

                NXPAuthenticationEnvironment.JPPC -> {
                    "JPPC"
                }

                NXPAuthenticationEnvironment.ARENA -> {
                    "ARENA"
                }

                else -> {
                    null
                }
            }
        }
    }

    /**
     * reason is always sent empty. Null ids become empty strings through getOrEmpty. gid comes
     * from the configured serviceId, not from gameIdentifiers.
     */
    private fun sendNXCommandInfo(tmpToyUserId: String?, gameIdentifiers: GameIdentifiers) {
        val data = mapOf<String, Any>(
            KEY_REASON to "",
            KEY_GAME_ID to NXPApplicationConfigManager.getInstance().serviceId,
            KEY_GAME_SERVER_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.nxcmdServerID),
            KEY_GAME_USER_ID to NXPStringUtil.getOrEmpty(tmpToyUserId),
            KEY_GAME_CHARACTER_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.characterID),
            KEY_WORLD_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.worldID),
            KEY_CHANNEL_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.channelID)
        )
        val json = NXPJsonUtil.toPrettyPrintingJsonString(data)
        ToyLog.dd("$KEY_TYPE_TOY_NX_COMMAND_INFO : $json")
        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, json)
    }

    /**
     * For each of the exclude, hashing and masking key lists in the config, every key is
     * registered with NXDAnalytics under that filter type. Null or empty lists are skipped, and
     * the results are only logged, so a rejected key does not stop initialize.
     */
    private fun applyPresetFilterType() {
        ToyLog.dd("applyPresetFilterType")
        NXPApplicationConfigManager.getInstance().also { config ->
            val filters = mapOf(
                NXDFieldFilterType.NXDFieldFilterTypeExclude to config.nxLogFieldFilterTypeExclude,
                NXDFieldFilterType.NXDFieldFilterTypeHashing to config.nxLogFieldFilterTypeHashing,
                NXDFieldFilterType.NXDFieldFilterTypeMasking to config.nxLogFieldFilterTypeMasking
            )
            filters.forEach { (filterType, keys) ->
                keys?.also {
                    if (it.isNotEmpty()) {
                        it.forEach { key ->
                            val result = NXDAnalytics.presetCommonFieldFilter(key, filterType)
                            ToyLog.dd("result : $result filterType : $filterType key : $key")
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the first non-empty source in order: session nexonSn when it is not 0, then
     * njUserInfo.memberSN, then arenaUserInfo.globalUserNo, else 0. Example: nexonSn 0 with
     * njUserInfo present returns memberSN even if arenaUserInfo is also set.
     */
    internal fun getNexonSN(toySession: NXToySession): Long {
        if (toySession.nexonSn != 0L) {
            return toySession.nexonSn
        } else if (toySession.njUserInfo != null) {
            return toySession.njUserInfo.memberSN
        } else if (toySession.arenaUserInfo != null) {
            return toySession.arenaUserInfo.globalUserNo
        }
        return 0L
    }

    /**
     * Parses the custom-config JSON into a map with Gson. Any parse exception is logged and turned
     * into null, so bad config leaves customConfig null instead of failing initialize.
     */
    private fun convertDataToMap(data: String): Map<String, Any>? {
        try {
            val type = object : TypeToken<Map<String, Any>>() {}.type
            return Gson().fromJson(data, type)
        } catch (e: Exception) {
            ToyLog.dd("NXLog convertDataToMap exception: ${e.message}")
        }
        return null
    }

    private fun reportProcessLifecycleLog(event: Lifecycle.Event) {
        val action: String? = when (event) {
            Lifecycle.Event.ON_CREATE -> "onCreate"
            Lifecycle.Event.ON_START -> "onResume"
            Lifecycle.Event.ON_STOP -> "onPause"
            else -> null
        }
        action?.let {
            // The JSON is built by hand with fixed keys and the OS type "A". The action values
            // come only from the when above, so they need no escaping.
            val data = """{"$KEY_PROCESS_LIFECYCLE_EVENT":"$it","$KEY_OS_TYPE":"A"}"""
            sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, data)
        }
    }

    fun initialize(application: Application) {
        // A repeat call with the same Application does nothing. A different Application instance
        // runs the whole setup again, including the observer registrations below.
        if (isInitialized && application === initializedApplication) return
        val nxpApplicationConfigManagerInstance = NXPApplicationConfigManager.getInstance()
        // The filter presets and the SN resets below run before the service-id checks, so they
        // also happen on a call that then gives up.
        applyPresetFilterType()
        val usedAnalyticsServiceID = nxpApplicationConfigManagerInstance.analyticsServiceID
        val toyServiceID = nxpApplicationConfigManagerInstance.serviceId
        userInfo.npsn = 0L
        userInfo.nexonSn = 0L

        // Setting the analytics service id to "NotUsed" turns NXLog off. isInitialized then stays
        // false and every queued call reports NXDAuthRequiredError.
        if (NXPStringUtil.isNull(usedAnalyticsServiceID) || NXPStringUtil.isNull(toyServiceID) || usedAnalyticsServiceID == "NotUsed") {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.")
            return
        }

        val gameClientInfo = NXDGameClientInfo()

        gameClientInfo.serviceId = usedAnalyticsServiceID

        val commonPreference = NXToyCommonPreferenceController.getInstance()
        val toyPreference = commonPreference.preference
        var mid = ""
        // mid stays an empty string when the common preference is not available, otherwise it is
        // the stored uuid.
        if (toyPreference != null) {
            mid = commonPreference.uuid
        }

        gameClientInfo.mid = mid

        nxpApplicationConfigManagerInstance.analyticsRegionHost.also {
            // The region domain is set only for a real host. Empty or "NotUsed" leaves
            // NXDGameClientInfo's own value.
            if (it.isNotEmpty() && it != "NotUsed") {
                gameClientInfo.regionDomain = it
            }
        }

        nxpApplicationConfigManagerInstance.analyticsCustomConfig.also {
            if (it.isNotEmpty()) {
                val customConfig = convertDataToMap(it)
                gameClientInfo.customConfig = customConfig
            }
        }

        // When offline mode is configured, it is added under "offlineMode" to the parsed custom
        // config, or to a new map if there was none or it failed to parse.
        nxpApplicationConfigManagerInstance.analyticsOfflineMode?.also {
            if (gameClientInfo.customConfig == null) {
                gameClientInfo.customConfig = mutableMapOf()
            }
            (gameClientInfo.customConfig as MutableMap<String, Any?>)["offlineMode"] = it
        }

        gameClientInfo.appLocale = commonPreference.locale

        gameClientInfo.toyVersion = "1.6.25"

        // NXDAnalytics starts before any observer is added, so the session and game callbacks it
        // may trigger find the library running. isInitialized is still set only at the very end.
        NXDAnalytics.initialize(application, gameClientInfo)

        val games = Games.getInstance()

        games.addGameIdentifiersChangeObserver(gameIdentifiersObserver)

        val sessionManager = NXToySessionManager.getInstance()
        sessionManager.addToySessionObserver(sessionObserver)

        NXToyRequestPostman.getInstance().addWafErrorObserver(wafErrorObserver)

        ToyLog.d("NXLog : initialized with Toy service ID : $toyServiceID, analyticsServiceId : $usedAnalyticsServiceID, nxlog version : 4.4.0")

        // Cleared so the next session callback sees a change, pushes the user info and sends
        // command info.
        lastToyUserId = null
        initializedApplication = application
        isInitialized = true
    }

    /**
     * Queued on the NXLog worker, so the restart request is handled in order with the other NXLog
     * calls.
     */
    fun restartLogSender() {
        CoroutineScope(nxlogDispatcher).launch {
            restartLogSenderIfNeeded(true)
        }
    }

    /**
     * Returns false only when NXLog is not initialized or NXDAnalytics.restartLogSender fails. It
     * also returns true when no restart is pending or one has already succeeded. A true argument
     * marks a restart as wanted even when the call cannot act on it yet.
     */
    internal fun restartLogSenderIfNeeded(setRestartLogSender: Boolean): Boolean {
        if (setRestartLogSender) {
            needToRestartLogSender = true
        }
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.")
            return false
        }
        if (needToRestartLogSender && !restartedLogSender.getAndSet(true)) {
            if (!NXDAnalytics.restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                ToyLog.d("NXLog : failed to restartLogSender.")
                restartedLogSender.set(false)
                return false
            }
            ToyLog.dd("NXLog : restartLogSender succeeded.")
        }
        return true
    }

    /**
     * Reads the session current when the task runs, not the one passed to the observer. userId is
     * parsed as a Long, and a null or non-numeric id gives 0, e.g. "12345" gives 12345 and "abc"
     * gives 0.
     */
    private fun setUserInfo() {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. setUserInfo fail.")
                return@launch
            }

            val session = NXToySessionManager.getInstance().session
            val toyPID = session.userId?.toLongOrNull() ?: 0L

            userInfo.npsn = toyPID
            userInfo.nexonSn = getNexonSN(session)

            ToyLog.dd("NXLog setUserInfo userInfo channelNo:${userInfo.channelNo} , toyPID:${userInfo.npsn} , nexonSN:${userInfo.nexonSn}, accountNo:${userInfo.accountNo}, authEnvironment:${getAuthEnvironment()}")
            // accountNo, sessionId and channelNo are not set here. Whatever the shared userInfo
            // holds for them is sent along with the new SNs.
            val result = NXDAnalytics.setUserInfo(userInfo)
            ToyLog.dd("NXLog : setUserInfo result : $result")
        }
    }

    /**
     * Only wipes the local fields, without calling NXDAnalytics. The cleared values reach the
     * library with the next setUserInfo push.
     */
    private fun clearUserInfo() {
        CoroutineScope(nxlogDispatcher).launch {
            userInfo.npsn = 0L
            userInfo.nexonSn = 0L
            userInfo.accountNo = ""
            userInfo.sessionId = ""
            userInfo.channelNo = ""
        }
    }

    /**
     * Same flow as enqueueLog, but forwards to NXDAnalytics.enqueueLogOnlyOnce. If NXLog is not
     * initialized, the listener gets NXDAuthRequiredError and nothing is queued in the library.
     */
    fun enqueueLogOnlyOnce(
        type: String?,
        logData: String?,
        listener: NXPAnalyticsListener?
    ) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. enqueueLogOnlyOnce fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.enqueueLogOnlyOnce(type, logData)
            dispatchResult(result, listener)

            ToyLog.dd("NXLog : enqueueLogOnlyOnce result : $result")
        }
    }

    /**
     * accountNo and sessionId are written on the NXLog worker, after any clearUserInfo already
     * queued, and the push to NXDAnalytics is queued after them.
     */
    fun setUserInfo(accountNo: String?, sessionId: String?) {
        // A null or empty sessionId is logged as it is, and any other value is printed as "****".
        ToyLog.dd("NXLog : setUserInfo. accountNo:$accountNo, sessionId:${if (sessionId.isNullOrEmpty()) sessionId else "****"}")

        CoroutineScope(nxlogDispatcher).launch {
            userInfo.accountNo = accountNo
            userInfo.sessionId = sessionId
        }

        // Queued after the write above on the same worker, so the push to NXDAnalytics includes
        // the new accountNo and sessionId.
        setUserInfo()
    }

    /**
     * Does nothing for a null listener. Otherwise the converted result is delivered on
     * Dispatchers.Main, so listeners may touch the UI while the NXLog worker moves on.
     */
    internal fun dispatchResult(
        analyticsResult: NXDAnalyticsResult,
        listener: NXPAnalyticsListener?
    ) {
        listener?.let {
            CoroutineScope(Dispatchers.Main).launch {
                it.onResult(getAnalyticsToyResult(analyticsResult))
            }
        }
    }

    /**
     * Copies only success, errorCode and errorText into a new NPAnalyticsResult.
     */
    private fun getAnalyticsToyResult(analyticsResult: NXDAnalyticsResult): NPAnalyticsResult {
        val result = NPAnalyticsResult()
        result.result.success = analyticsResult.success
        result.errorCode = analyticsResult.errorCode
        result.errorText = analyticsResult.errorText
        return result
    }

    /**
     * The check, enqueue and listener dispatch all run on the NXLog worker in call order. The
     * callback itself runs later on the main thread.
     */
    fun enqueueLog(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. enqueueLog fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.enqueueLog(type, logData)
            dispatchResult(result, listener)

            ToyLog.dd("NXLog : enqueueLog result : $result. keyType : $type logData $logData")
        }
    }

    /**
     * Unlike the other setters this gives no result to a caller and asks for a log sender restart
     * after the locale change. Because restartLogSenderIfNeeded returns true unless a restart
     * fails, the result log line below is reached only on a failed restart.
     */
    fun setAppLocale(appLocale: String?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. setAppLocale fail.")
                return@launch
            }

            val result = NXDAnalytics.setAppLocale(appLocale)
            if (restartLogSenderIfNeeded(true)) {
                ToyLog.d("NXLog : app locale was updated. restart log sender.")
                return@launch
            }

            ToyLog.dd("NXLog : setAppLocale result : $result")
        }
    }

    /**
     * A comment that NXPStringUtil.isNull rejects gives NXDDataError. Otherwise the code is
     * stringified into NXDErrorLog.errorCode, e.g. 404 becomes "404".
     */
    fun enqueueErrorLog(errorCode: Int, comment: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. enqueueErrorLog fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }
            if (NXPStringUtil.isNull(comment)) {
                ToyLog.dd("NXLog : enqueueErrorLog errorString : null")
                dispatchResult(NXDAnalyticsResult.NXDDataError, listener)
                return@launch
            }

            val errorLog = NXDErrorLog()
            errorLog.errorCode = errorCode.toString()
            errorLog.comment = comment.toString()

            val result = NXDAnalytics.enqueueErrorLog(errorLog)
            dispatchResult(result, listener)

            ToyLog.dd("NXLog : enqueueErrorLog result : $result")
        }
    }

    /**
     * Same checks as enqueueErrorLog, with stageCode stringified into NXDStageLog.stageCode.
     */
    fun enqueueStageLog(stageCode: Int, comment: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. enqueueStageLog fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }
            if (NXPStringUtil.isNull(comment)) {
                ToyLog.dd("NXLog : enqueueStageLog byteArray : null")
                dispatchResult(NXDAnalyticsResult.NXDDataError, listener)
                return@launch
            }

            val stageLog = NXDStageLog()
            stageLog.stageCode = stageCode.toString()
            stageLog.comment = comment

            val result = NXDAnalytics.enqueueStageLog(stageLog)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : enqueueStageLog result : $result")
        }
    }

    /**
     * extraInfo is passed to NXDAnalytics as it is, with no null check here.
     */
    fun enqueueSystemInfoLog(
        extraInfo: Any?,
        listener: NXPAnalyticsListener?
    ): Unit {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. enqueueSystemInfoLog fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.enqueueSystemInfoLog(extraInfo)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : enqueueSystemInfoLog result : $result")
        }
    }

    /**
     * The only call that runs at once on the caller's thread and returns a value, so it can run
     * before NXLog calls still queued on the worker. It returns null before initialization.
     */
    fun getCommonField(key: String?): String? {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.")
            return null
        }
        ToyLog.dd("NXLog getCommonField.")
        val result = NXDAnalytics.getCommonField(key)

        return result
    }

    fun removeExtraCommonField(key: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. removeExtraCommonField fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.removeExtraCommonField(key)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : removeExtraCommonField result : $result, key : $key")
        }
    }

    /**
     * Removes the user info held by NXDAnalytics. The local userInfo fields are left unchanged, so
     * a later setUserInfo push sends them again.
     */
    fun removeInfoUserLogBody(listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. removeInfoUserLogBody fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            dispatchResult(NXDAnalytics.removeUserInfo(), listener)
        }
    }

    /**
     * A message that NXPStringUtil.isNull rejects gives NXDDataError. level is passed to
     * NXDAnalytics without a range check here.
     */
    fun sendDevLog(
        level: Int,
        message: String?,
        listener: NXPAnalyticsListener?
    ) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. sendDevLog fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }
            if (NXPStringUtil.isNull(message)) {
                ToyLog.dd("NXLog : sendDevLog gameholDevLogVer : null")
                dispatchResult(NXDAnalyticsResult.NXDDataError, listener)
                return@launch
            }

            val result = NXDAnalytics.sendDevLog(level, message)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : sendDevLog result : $result")
        }
    }

    /**
     * Only funnelInfo is checked for null here. funnelName is passed on as it is.
     */
    fun sendFunnel(funnelName: String?, funnelInfo: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. sendFunnel fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            if (NXPStringUtil.isNull(funnelInfo)) {
                ToyLog.dd("NXLog : sendFunnel funnelInfoDataByteArray : null ")
                dispatchResult(NXDAnalyticsResult.NXDDataError, listener)
                return@launch
            }

            val result: NXDAnalyticsResult = NXDAnalytics.sendFunnel(funnelName, funnelInfo)
            dispatchResult(result, listener)
            ToyLog.d("NXLog : sendFunnel result : $result")
        }
    }

    /**
     * Also used by the internal command-info, WAF and lifecycle logs, through the overload below
     * with no listener. Those logs are therefore dropped with only a debug line when NXLog is not
     * initialized.
     */
    fun sendNXLog(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. sendNXLog fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.sendNXLog(type, logData)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : sendNXLog result : $result")
        }
    }

    fun sendNXLog(type: String?, logData: String?) {
        sendNXLog(type,logData,null)
    }

    /**
     * stateMessage is passed on without a null check here, so NXDAnalytics decides how to handle
     * null.
     */
    fun setCurrentGameState(stateMessage: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. setCurrentGameState fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.setCurrentGameState(stateMessage)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : setCurrentGameState result : $result")
        }
    }

    /**
     * The level is sent to NXDAnalytics as it is, and the result and value are logged.
     */
    fun setDevLogLevel(level: Int, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. setDevLogLevel fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.setDevLogLevel(level)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : setDevLogLevel result : $result, value : $level")
        }
    }

    /**
     * key and value are passed to NXDAnalytics without a null check here, so any check on them
     * happens in the library.
     */
    fun setExtraCommonField(key: String?, value: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. setExtraCommonField fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.setExtraCommonField(key, value)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : setExtraCommonField result : $result")
        }
    }

    /**
     * Forwards a user extra-info pair to NXDAnalytics with no null checks of its own.
     */
    fun setUserExtraInfo(key: String?, value: String?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. setUserExtraInfo fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            val result = NXDAnalytics.setUserExtraInfo(key, value)
            dispatchResult(result, listener)
            ToyLog.dd("NXLog : setUserExtraInfo result : $result")
        }
    }

    /**
     * A key that NXPStringUtil.isNull rejects gives NXDDataError before NXDAnalytics is called.
     * value may be any type or null.
     */
    fun assignInfoUser(key: String?, value: Any?, listener: NXPAnalyticsListener?) {
        CoroutineScope(nxlogDispatcher).launch {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. assignInfoUser fail.")
                dispatchResult(NXDAnalyticsResult.NXDAuthRequiredError, listener)
                return@launch
            }

            if (NXPStringUtil.isNull(key)) {
                ToyLog.dd("NXLog : assignInfoUser userID : null")
                dispatchResult(NXDAnalyticsResult.NXDDataError, listener)
                return@launch
            }

            val result = NXDAnalytics.assignInfoUser(key, value)
            dispatchResult(result, listener)

            ToyLog.dd("NXLog : assignInfoUser result : $result, userId : $key")
        }
    }

}
