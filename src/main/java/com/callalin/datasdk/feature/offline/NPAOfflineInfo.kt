package com.callalin.datasdk.feature.offline

/** Offline mode (customConfig "offlineMode"): logs are kept in the queue and not sent. */
class NPAOfflineInfo private constructor() {
    @Volatile
    var isOfflineModeOn: Boolean = false

    companion object {
        private val instance = NPAOfflineInfo()

        @JvmStatic
        fun getInstance(): NPAOfflineInfo = instance
    }
}
