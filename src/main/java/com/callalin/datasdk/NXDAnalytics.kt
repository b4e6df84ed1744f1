package com.callalin.datasdk

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.callalin.datasdk.core.NPAContextManager
import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPALogSendWorker
import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.core.NPAUserManager
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.delivery.NXDDeliveryManager
import com.callalin.datasdk.exception.NXDExceptionManager
import com.callalin.datasdk.feature.infouser.NPAInfoUser
import com.callalin.datasdk.feature.logfilter.NPALogFilterManager
import com.callalin.datasdk.feature.logfilter.NXDFieldFilterType
import com.callalin.datasdk.feature.offline.NPAOfflineInfo
import com.callalin.datasdk.feature.systemsnapshot.NPASystemInfo
import com.callalin.datasdk.log.NXPInternalStageLog
import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.log.NXPNXLogType
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.datasdk.util.NXDErrorUtil
import com.callalin.datasdk.util.NXDLogger
import java.util.concurrent.TimeUnit

/**
 * The NXLog data SDK: builds logs (common header, game body), queues them and hands them to the
 * sender that posts them to the log collector (NXDGameClientInfo.regionDomain).
 */
object NXDAnalytics {
    private const val TYPE_ERROR = "NXLog_Error"
    private const val TYPE_STAGE = "NXLog_Stage"
    private const val TYPE_FUNNEL = "NXLog_Funnel"
    private const val TYPE_DEV = "NXLog_DevLog"
    private const val KEY_GAME_STATE = "gamestate"
    private const val ONCE_PREFS = "nxlog_once"

    @Volatile
    private var initialized = false

    /** 0 turns dev logs off; a dev log below this level is refused. */
    private var devLogLevel = 0

    /** Set by the delivery observer for the log being delivered. */
    private var delivered = false

    private fun result(code: NXDErrorUtil) = NXDCallbackManager.createAnalyticsResult(code == NXDErrorUtil.SUCCESS, code)

    @Synchronized
    fun initialize(application: Application, gameClientInfo: NXDGameClientInfo): NXDAnalyticsResult {
        if (gameClientInfo.serviceId.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER)
        NPAContextManager.getInstance().context = application
        NPALogInfo.getInstance().load(application, gameClientInfo)
        NPASystemInfo.getInstance().appLocale = gameClientInfo.appLocale
        NPAOfflineInfo.getInstance().isOfflineModeOn = gameClientInfo.customConfig?.get("offlineMode") == true
        gameClientInfo.regionDomain?.let { NPALogSendWorker.domain = it }
        readUncaughtExceptionSetting(application)
        NXDDeliveryManager.observer = NXDDeliveryManager.Observer { delivered = NPALogSendWorker.enqueue(it) }
        initialized = true
        NPALogSendWorker.start()
        deliver(NXPInternalStageLog().apply { comment = "initialize" })
        NXDLogger.i("NXDAnalytics initialized, serviceId: ${gameClientInfo.serviceId}")
        return result(NXDErrorUtil.SUCCESS)
    }

    private fun readUncaughtExceptionSetting(context: Context) {
        runCatching {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        }.getOrNull()?.takeIf { it.containsKey(NXDExceptionManager.META_KEY_UNCAUGHT_EXCEPTION_ON) }?.let {
            NXDExceptionManager.isUncaughtExceptionOn = it.getBoolean(NXDExceptionManager.META_KEY_UNCAUGHT_EXCEPTION_ON)
        }
    }

    /** Builds the log and puts it in the queue. */
    private fun deliver(log: NXPLog): NXDErrorUtil {
        log.createLogBody()
        if (!log.createLog()) return NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO
        val time = NPATimeManager.getInstance()
        delivered = false
        NXDDeliveryManager.deliveryNXLog(log.createLogTime, log, time.isTimeSync, time.timeDiff, NPALogInfo.getInstance().countryName)
        return if (delivered) NXDErrorUtil.SUCCESS else NXDErrorUtil.NXLOG_DB_ENQUEUE_FAILED
    }

    private fun checkAndDeliver(type: String?, body: () -> MutableMap<String, Any?>?): NXDErrorUtil {
        if (!initialized) return NXDErrorUtil.NXLOG_NOT_INITIALIZE
        if (type.isNullOrEmpty()) return NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE
        val map = body() ?: return NXDErrorUtil.NXLOG_INVALID_PARAMETER_CONVERT_TO_MAP
        return deliver(NXPLog(true, type, 0, map))
    }

    private fun parse(logData: String?): MutableMap<String, Any?>? = logData?.let { NPAConvertUtil.fromMapJson(it) }

    @Synchronized
    fun enqueueLog(type: String?, logData: String?): NXDAnalyticsResult {
        if (initialized && logData.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO)
        return result(checkAndDeliver(type) { parse(logData) })
    }

    /** Queues the log and sends the queue at once. */
    @Synchronized
    fun sendNXLog(type: String?, logData: String?): NXDAnalyticsResult =
        enqueueLog(type, logData).also { if (it.success) NPALogSendWorker.sendNow() }

    /** Queues a log of this type only the first time on this device; later ones are dropped. */
    @Synchronized
    fun enqueueLogOnlyOnce(type: String?, logData: String?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        val prefs = NPAContextManager.getInstance().context.getSharedPreferences(ONCE_PREFS, Context.MODE_PRIVATE)
        if (type != null && prefs.getBoolean(type, false)) {
            NXDLogger.i("enqueueLogOnlyOnce: $type was already sent, dropped.")
            return result(NXDErrorUtil.SUCCESS)
        }
        return enqueueLog(type, logData).also { if (it.success) prefs.edit().putBoolean(type, true).apply() }
    }

    @Synchronized
    fun enqueueErrorLog(errorLog: NXDErrorLog): NXDAnalyticsResult {
        if (initialized && errorLog.errorCode.isEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER)
        return result(checkAndDeliver(TYPE_ERROR) { linkedMapOf("errorcode" to errorLog.errorCode, "comment" to errorLog.comment) })
    }

    @Synchronized
    fun enqueueStageLog(stageLog: NXDStageLog): NXDAnalyticsResult {
        if (initialized && stageLog.stageCode.toIntOrNull() == null) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_STAGE_CODE)
        return result(checkAndDeliver(TYPE_STAGE) { linkedMapOf("stagecode" to stageLog.stageCode.toInt(), "comment" to stageLog.comment) })
    }

    /** A snapshot of the device; extraInfo (a JSON object text or any value) is added to it. */
    @Synchronized
    fun enqueueSystemInfoLog(extraInfo: Any?): NXDAnalyticsResult = result(checkAndDeliver(NXPNXLogType.SystemSnapshot.logType) {
        NPASystemInfo.getInstance().snapshot().apply {
            when (extraInfo) {
                null -> {}
                is String -> put("extrainfo", parse(extraInfo) ?: extraInfo)
                else -> put("extrainfo", extraInfo)
            }
        }
    })

    @Synchronized
    fun sendDevLog(level: Int, message: String?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        if (message.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_MESSAGE)
        if (devLogLevel == 0 || level < devLogLevel) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_LOG)
        return result(checkAndDeliver(TYPE_DEV) { linkedMapOf("loglevel" to level, "message" to message) })
            .also { if (it.success) NPALogSendWorker.sendNow() }
    }

    @Synchronized
    fun setDevLogLevel(level: Int): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        if (level < 0) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER)
        devLogLevel = level
        return result(NXDErrorUtil.SUCCESS)
    }

    /** A funnel step; funnelInfo, when given, is a JSON object added to the body. */
    @Synchronized
    fun sendFunnel(funnelName: String?, funnelInfo: String?): NXDAnalyticsResult {
        if (initialized && funnelName.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE)
        return result(checkAndDeliver(TYPE_FUNNEL) {
            val info = if (funnelInfo.isNullOrEmpty()) linkedMapOf() else parse(funnelInfo)
            info?.apply { put("funnelname", funnelName) }
        }).also { if (it.success) NPALogSendWorker.sendNow() }
    }

    /** The game state written into every log body; null or empty removes it. */
    @Synchronized
    fun setCurrentGameState(stateMessage: String?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        val body = NPALogInfo.getInstance().commonBodyInfo
        if (stateMessage.isNullOrEmpty()) body.remove(KEY_GAME_STATE) else body[KEY_GAME_STATE] = stateMessage
        return result(NXDErrorUtil.SUCCESS)
    }

    @Synchronized
    fun setExtraCommonField(key: String?, value: String?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        if (key.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE)
        if (value == null) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO)
        NPALogInfo.getInstance().extraCommonFieldInfo[key] = value
        return result(NXDErrorUtil.SUCCESS)
    }

    @Synchronized
    fun removeExtraCommonField(key: String?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        if (key.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE)
        NPALogInfo.getInstance().extraCommonFieldInfo.remove(key)
        return result(NXDErrorUtil.SUCCESS)
    }

    /** Value of a common header field, or null. */
    fun getCommonField(key: String?): String? {
        if (!initialized || key.isNullOrEmpty()) return null
        return NPALogInfo.getInstance().getCommonField(key)?.toString()
    }

    @Synchronized
    fun setUserExtraInfo(key: String?, value: String?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        if (key.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE)
        if (value == null) NPAUserManager.getInstance().userExtraInfo.remove(key) else NPAUserManager.getInstance().userExtraInfo[key] = value
        return result(NXDErrorUtil.SUCCESS)
    }

    /** A copy of userInfo is written into later log headers; null removes the user. */
    @Synchronized
    fun setUserInfo(userInfo: NXDUserInfo?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        NPAUserManager.getInstance().userInfo = userInfo?.let { NXDUserInfo(it) }
        return result(NXDErrorUtil.SUCCESS)
    }

    /** Adds a field to the info_user body of TOY_ and GameScale_ logs. */
    @Synchronized
    fun assignInfoUser(key: String?, value: Any?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        if (key.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE)
        NPAInfoUser.getInstance().assign(key, value)
        return result(NXDErrorUtil.SUCCESS)
    }

    /** Removes the info_user body. */
    @Synchronized
    fun removeUserInfo(): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        NPAInfoUser.getInstance().clear()
        return result(NXDErrorUtil.SUCCESS)
    }

    @Synchronized
    fun setAppLocale(appLocale: String?): NXDAnalyticsResult {
        if (!initialized) return result(NXDErrorUtil.NXLOG_NOT_INITIALIZE)
        NPASystemInfo.getInstance().appLocale = appLocale
        return result(NXDErrorUtil.SUCCESS)
    }

    /** Sets how a common header field is filtered; may be called before initialize. */
    fun presetCommonFieldFilter(key: String?, filterType: NXDFieldFilterType): NXDAnalyticsResult {
        if (key.isNullOrEmpty()) return result(NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE)
        NPALogFilterManager.presetFilter(key, filterType)
        return result(NXDErrorUtil.SUCCESS)
    }

    /** Runs the sender every period from now on. */
    fun restartLogSender(period: Long, unit: TimeUnit): Boolean = initialized && NPALogSendWorker.restart(period, unit)

    // The callback forms that the NXPNXLog task files call: each hands the result to the listener.
    fun enqueueLog(type: String?, logData: String?, listener: NXDCallbackManager.Callback) = listener.onResult(enqueueLog(type, logData))
    fun enqueueLogOnlyOnce(type: String?, logData: String?, listener: NXDCallbackManager.Callback) = listener.onResult(enqueueLogOnlyOnce(type, logData))
    fun enqueueErrorLog(errorCode: Int, comment: String, listener: NXDCallbackManager.Callback) =
        listener.onResult(enqueueErrorLog(NXDErrorLog().also { it.errorCode = errorCode.toString(); it.comment = comment }))
    fun enqueueStageLog(stageCode: Int, comment: String, listener: NXDCallbackManager.Callback) =
        listener.onResult(enqueueStageLog(NXDStageLog().also { it.stageCode = stageCode.toString(); it.comment = comment }))
    fun enqueueSystemInfoLog(extraInfo: Any?, listener: NXDCallbackManager.Callback) = listener.onResult(enqueueSystemInfoLog(extraInfo))
    fun enqueueDevLog(level: Int, message: String?, listener: NXDCallbackManager.Callback) = listener.onResult(sendDevLog(level, message))
    fun setDevLogLevel(level: Int, listener: NXDCallbackManager.Callback) = listener.onResult(setDevLogLevel(level))
    fun enqueueFunnelLog(funnelName: String?, funnelInfo: String?, listener: NXDCallbackManager.Callback) = listener.onResult(sendFunnel(funnelName, funnelInfo))
    fun setCurrGameState(stateMessage: String?, listener: NXDCallbackManager.Callback) = listener.onResult(setCurrentGameState(stateMessage))
    fun setExtraCommonField(key: String?, value: String?, listener: NXDCallbackManager.Callback) = listener.onResult(setExtraCommonField(key, value))
    fun removeExtraCommonField(key: String?, listener: NXDCallbackManager.Callback) = listener.onResult(removeExtraCommonField(key))
    fun setUserExtraInfo(key: String?, value: String?, listener: NXDCallbackManager.Callback) = listener.onResult(setUserExtraInfo(key, value))
    fun assignInfoUser(key: String?, value: Any?, listener: NXDCallbackManager.Callback) = listener.onResult(assignInfoUser(key, value))
    fun removeInfoUserLogBody(listener: NXDCallbackManager.Callback) = listener.onResult(removeUserInfo())
}
