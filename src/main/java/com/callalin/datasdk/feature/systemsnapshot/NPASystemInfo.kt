package com.callalin.datasdk.feature.systemsnapshot

import android.os.Build

/** App locale and device facts for the log header and the system-info log. */
class NPASystemInfo private constructor() {
    @Volatile
    var appLocale: String? = null

    /** 1 on an emulator, else 0. */
    val emulatorType: Int
        get() = if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.PRODUCT.contains("sdk")) 1 else 0

    fun snapshot(): MutableMap<String, Any?> = linkedMapOf(
        "osversion" to Build.VERSION.RELEASE,
        "apilevel" to Build.VERSION.SDK_INT,
        "manufacturer" to Build.MANUFACTURER,
        "devicemodel" to Build.MODEL,
        "applocale" to appLocale,
        "emulatortype" to emulatorType,
        "maxmemory" to Runtime.getRuntime().maxMemory()
    )

    companion object {
        private val instance = NPASystemInfo()

        @JvmStatic
        fun getInstance(): NPASystemInfo = instance
    }
}
