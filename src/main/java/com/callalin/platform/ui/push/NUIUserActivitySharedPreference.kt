package com.callalin.platform.ui.push

import android.content.Context

/** Whether the service collects user-activity data, and the notification settings it gave. */
class NUIUserActivitySharedPreference(context: Context) {
    private val preference = context.getSharedPreferences("NUIUserActivity", Context.MODE_PRIVATE)

    fun setEnableActivityDetection(enable: Boolean) = preference.edit().putBoolean(KEY_ENABLE, enable).apply()

    fun isEnableActivityDetection(): Boolean = preference.getBoolean(KEY_ENABLE, false)

    fun setNotification(type: Int, changePointsJson: String) =
        preference.edit().putInt(KEY_TYPE, type).putString(KEY_CHANGE_POINTS, changePointsJson).apply()

    private companion object {
        const val KEY_ENABLE = "enableActivityDetection"
        const val KEY_TYPE = "notificationType"
        const val KEY_CHANGE_POINTS = "changePoints"
    }
}
