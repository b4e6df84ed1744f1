package com.callalin.datasdk.core

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.callalin.datasdk.NXDGameClientInfo
import java.util.Locale
import java.util.UUID
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The device, app and game fields written into every log header, and the log counters.
 * currentLogKey counts the starts of the data SDK on this device.
 */
class NPALogInfo private constructor() {
    private val sequence = AtomicLong(0)
    private val typeSequences = ConcurrentHashMap<String, AtomicLong>()

    /** Fields written into every log body (the current game state). */
    val commonBodyInfo: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())
    val extraCommonFieldInfo: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())
    var gameClientInfo: Map<String, Any?>? = null

    var countryName: String? = null
    var currentLogKey: Long = 0
    var clientIPAddress: String = ""
    var uuid2: String = ""
    var sdkIid: String = ""
    var adid: String = ""
    var appSetId: String = ""
    var appVersion: String = ""
    var appVersionCode: Long = 0
    val osName: String get() = "Android ${Build.VERSION.RELEASE}"
    val osType: String = "A"
    val deviceName: String get() = Build.MODEL
    var appId: String = ""
    var carrierName: String = ""
    var testcaseid: Long = 0L
    var resourceUserIdentifier: String? = null

    /** Next number of all logs. */
    val sequenceNo: Long get() = sequence.incrementAndGet()

    /** Next number of the logs of this type. */
    fun getTypeSequenceNo(type: String?): Long =
        typeSequences.getOrPut(type.orEmpty()) { AtomicLong(0) }.incrementAndGet()

    fun load(context: Context, clientInfo: NXDGameClientInfo) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        fun id(key: String) = prefs.getString(key, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
        uuid2 = id("uuid2")
        sdkIid = id("sdkIid")
        currentLogKey = prefs.getLong("logKey", 0L) + 1
        prefs.edit().putLong("logKey", currentLogKey).apply()

        appId = context.packageName
        runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersion = info.versionName.orEmpty()
            appVersionCode = info.longVersionCode
        }
        carrierName = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperatorName.orEmpty()
        countryName = Locale.getDefault().country
        resourceUserIdentifier = clientInfo.mid?.takeIf { it.isNotEmpty() }
        gameClientInfo = clientInfo.headerFields()
    }

    /** Value of a common header field: extra fields first, then the game's, then the device's. */
    fun getCommonField(key: String): Any? = extraCommonFieldInfo[key] ?: gameClientInfo?.get(key) ?: when (key) {
        "uuid2" -> uuid2
        "sdk_iid" -> sdkIid
        "appversion" -> appVersion
        "appversioncode" -> appVersionCode
        "osname" -> osName
        "ostype" -> osType
        "devicename" -> deviceName
        "appid" -> appId
        "carriername" -> carrierName
        "uuid" -> resourceUserIdentifier
        else -> null
    }

    companion object {
        private const val PREFS = "nxlog_info"
        private val instance = NPALogInfo()

        @JvmStatic
        fun getInstance(): NPALogInfo = instance
    }
}
