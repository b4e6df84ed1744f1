package com.callalin.datasdk.core

import android.os.SystemClock

/**
 * Clock of the logs. timeDiff is the collector's time less the device's, known (isTimeSync)
 * once the collector has answered with its time.
 */
class NPATimeManager private constructor() {
    private val startUpTime = SystemClock.elapsedRealtime()

    @Volatile
    var timeDiff: Long = 0L
        private set

    @Volatile
    var isTimeSync: Boolean = false
        private set

    val currentTimestamp: Long get() = System.currentTimeMillis()

    /** Milliseconds since the data SDK started. */
    val currentUpTimestamp: Long get() = SystemClock.elapsedRealtime() - startUpTime

    /** The device time corrected by timeDiff. */
    val fixedCurrentTime: Long get() = currentTimestamp + timeDiff

    fun syncWithServerTime(serverTime: Long) {
        timeDiff = serverTime - currentTimestamp
        isTimeSync = true
    }

    companion object {
        private val instance = NPATimeManager()

        @JvmStatic
        fun getInstance(): NPATimeManager = instance
    }
}
