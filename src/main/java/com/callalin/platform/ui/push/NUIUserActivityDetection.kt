package com.callalin.platform.ui.push

import android.app.Activity

/** Starts user-activity detection with the service's notification settings. */
class NUIUserActivityDetection {
    /** Keeps the settings when detection is enabled, then runs done. */
    fun requestActivityDetection(activity: Activity, notificationType: Int, changePointsJson: String?, done: () -> Unit) {
        val preference = NUIUserActivitySharedPreference(activity.applicationContext)
        if (preference.isEnableActivityDetection()) {
            preference.setNotification(notificationType, changePointsJson.orEmpty())
        }
        done()
    }
}
