/*
 * Forwards a log as JSON to the registered Observer. deliveryNXLog copies the log's map, adds
 * time-sync, country and adjusted creation-date fields, serializes it and calls onDeliver.
 */
package com.callalin.datasdk.delivery

import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.datasdk.util.NXDLogger

object NXDDeliveryManager {

    fun interface Observer {
        fun onDeliver(jsonString: String)
    }

    /**
     * While this is null, deliveryNXLog does nothing, not even serialization.
     */
    var observer: Observer? = null

    fun deliveryNXLog(
        logTime: Long,
        log: NXPLog,
        timeSync: Boolean,
        timeDiff:Long,
        countryName: String?
    ) {
        observer?.run {
            try {
                // The map is copied so the added fields do not change log.log itself.
                val mutablePushLog: MutableMap<String?, Any?> = log.log.toMutableMap()

                with(mutablePushLog) {
                    put("timesync", timeSync)
                    put("countryname", countryName)
                    // The date is logTime shifted by timeDiff; for example, 1000 plus 250 gives
                    // the time string for 1250.
                    put("createdate", NPAConvertUtil.convertToTimeString(logTime + timeDiff))
                }

                val jsonMsg = NPAConvertUtil.convertMapToString(mutablePushLog)
                onDeliver(jsonMsg)
            } catch (e: Exception) {
                NXDLogger.e("Got an Error when nxlog serialize. stack : $e")
            }

        }
    }
}
