/*
 * Base log record that gathers a body map and a header of device, app, session and user fields,
 * then wraps both into the final log map. The body comes from a subclass's createLogBody or from a
 * map passed to the constructor. createLog then merges the shared body fields, builds the header
 * on first use and assembles log as the filtered header plus "type" and the body keyed by logType.
 * Sequence numbers and the session id are read from NPALogInfo when the header is built, not at
 * construction.
 */
package com.callalin.datasdk.log

import android.os.SystemClock
import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.core.NPAUserManager
import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.feature.infouser.NPAInfoUser
import com.callalin.datasdk.feature.logfilter.NPALogFilterManager
import com.callalin.datasdk.feature.systemsnapshot.NPASystemInfo
import com.callalin.datasdk.util.NPAStringUtil
import com.callalin.datasdk.util.NXDErrorUtil

open class NXPLog() {
    var isExternalLog : Boolean = false
    var logType: String? = null
    var summaryType: Int = 0
    var log : MutableMap<String?, Any?> = mutableMapOf()
    var logHeader : MutableMap<String, Any?> = mutableMapOf()
    var logBody: MutableMap<String, Any?> = mutableMapOf()
    /**
     * Creation moments: a wall-clock timestamp from NPATimeManager and the monotonic time since
     * boot.
     */
    var createLogTime : Long = NPATimeManager.getInstance().currentTimestamp
    var createUpTime : Long = SystemClock.elapsedRealtime()
    var callback: NXDCallbackManager.Callback? = null
    var toyErrorCode: NXDErrorUtil = NXDErrorUtil.UNKNOWN_ERROR

    var sequenceNo : Long = 0
    var typeSequenceNo : Long = 0
    var sessionId : String? = null

    constructor(isExternalLog: Boolean, logType: String?) : this() {
        this.isExternalLog = isExternalLog
        this.logType = logType
    }

    constructor(isExternalLog: Boolean, logType: String?, summaryType: Int) : this(isExternalLog, logType) {
        this.summaryType = summaryType
    }

    /**
     * A null map keeps the empty default body. A given map becomes the body itself, so later
     * writes land in the caller's map.
     */
    constructor(isExternalLog: Boolean, logType: String?, summaryType: Int, logBody: MutableMap<String, Any?>?) : this(isExternalLog, logType, summaryType) {
        logBody?.let {
            this.logBody = it
        }
    }

    private fun fillCommonBodyInfo() {
        val commonBodyInfo = NPALogInfo.getInstance().commonBodyInfo
        // Common fields overwrite body entries that have the same key.
        if (commonBodyInfo.isNullOrEmpty().not()) {
            this.logBody.putAll(commonBodyInfo!!)
        }
    }

    private fun fillInfoUserAtToyLog() {
        logType?.run {
            val filterTopList = listOf("TOY_", "GameScale_")

            // Only types starting with "TOY_" or "GameScale_" get info_user, so "TOY_login" gets
            // it and "NXLog_Exception" does not; a null logType skips this step.
            if (filterTopList.none { this.startsWith(prefix = it) }) return

            val userInfoMapData = NPAInfoUser.getInstance().makeUpInfoUser()
            if (userInfoMapData.isNullOrEmpty().not()) {
                this@NXPLog.logBody["info_user"] = userInfoMapData!!
            }
        }

    }


    private fun fillLogBody()  {
        fillCommonBodyInfo()
        fillInfoUserAtToyLog()
    }

    @JvmName("createLog")
    fun createLog() : Boolean {

        // With an empty body nothing is built, neither header nor log map, so the body must be
        // filled first.
        if ( this.logBody.isEmpty() )    return false

        // Runs on every call, so repeated calls merge the common body again even after log exists.
        this.fillLogBody()

        if ( this.logHeader.isEmpty() )
            this.createLogHeader()

        // log is assembled only once, and it stores the body as the same map object, so later body
        // changes still show inside it.
        if ( this.log.isEmpty() ) {
            this.log = NPALogFilterManager.filterCommonLogHeader(this.logHeader)
            this.log["type"] = logType
            this.log[logType] = this.logBody
        }
        return true
    }

    @JvmName("createLogHeader")
    fun createLogHeader() {
        val logInfo = NPALogInfo.getInstance()
        this.sequenceNo = logInfo.sequenceNo
        this.typeSequenceNo = logInfo.getTypeSequenceNo(logType)
        // Session id is "N" plus the log key offset by 10000, so key 5 gives "N10005"; the US
        // locale keeps the digits Western.
        this.sessionId = NPAStringUtil.formatWithUSLocale("N%d", logInfo.currentLogKey+10000)

        val originalLogHeader = mutableMapOf<String, Any?>()
        originalLogHeader["sequenceno"] = this.sequenceNo
        originalLogHeader["typeseqno"] = this.typeSequenceNo
        originalLogHeader["sessionid"] = sessionId
        originalLogHeader["ipaddress"] = logInfo.clientIPAddress
        originalLogHeader["currentstep"] = 4
        originalLogHeader["uuid2"] = logInfo.uuid2
        originalLogHeader["sdk_iid"] = logInfo.sdkIid
        originalLogHeader["adid"] = logInfo.adid
        originalLogHeader["idfv"] = logInfo.appSetId
        originalLogHeader["version"] = "1.0.0"
        originalLogHeader["appversion"] = logInfo.appVersion
        originalLogHeader["appversioncode"] = logInfo.appVersionCode
        originalLogHeader["datasender"] = "10410000"
        originalLogHeader["osname"] = logInfo.osName
        originalLogHeader["ostype"] = logInfo.osType
        originalLogHeader["devicename"] = logInfo.deviceName
        originalLogHeader["applocale"] = NPASystemInfo.getInstance().appLocale
        originalLogHeader["appid"] = logInfo.appId
        originalLogHeader["appplayertype"] = NPASystemInfo.getInstance().emulatorType
        originalLogHeader["carriername"] = logInfo.carrierName

        // A testcaseid of 0 and a null resource identifier are treated as absent and left out.
        if (logInfo.testcaseid != 0L) {
            originalLogHeader["testcaseid"] = logInfo.testcaseid
        }
        val resourceUserIdentifier: String? = logInfo.resourceUserIdentifier
        if (resourceUserIdentifier != null) {
            originalLogHeader["uuid"] = resourceUserIdentifier
        }

        // These maps are merged last and in this order, so their keys override the fixed fields
        // above and each later map overrides the earlier ones.
        logInfo.gameClientInfo?.let{
            originalLogHeader.putAll(it)
        }

        logInfo.extraCommonFieldInfo?.let{
            originalLogHeader.putAll(it)
        }

        val userManager = NPAUserManager.getInstance()
        userManager.userInfo?.let {
            originalLogHeader.putAll(it.info())
        }

        userManager.userExtraInfo?.let{
            originalLogHeader.putAll(it)
        }

        this.logHeader.putAll(originalLogHeader)
    }

    open fun createLogBody() : Boolean {
        return false
    }
}
