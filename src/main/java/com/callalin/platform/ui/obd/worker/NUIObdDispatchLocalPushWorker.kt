package com.callalin.platform.ui.obd.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.obd.log.NUIObdNXLog
import java.util.Calendar

/**
 * Shows the "Wi-Fi connected" local push that registerForWiFiConnectedNotification schedules
 * (input "pushMessage"). Nothing is shown while the app is in the foreground or in the quiet
 * hours 22:00-07:59; the work succeeds either way, so it is not retried.
 */
internal class NUIObdDispatchLocalPushWorker(
    applicationContext: Context,
    params: WorkerParameters
) : Worker(applicationContext, params) {

    override fun doWork(): Result {
        val pushMessage = inputData.getString("pushMessage") ?: ""

        if (NXApplicationUtil.isRunningForeground(applicationContext) || isInQuietTime()) {
            ToyLog.dd("Wi-Fi connected notification skipped (foreground or quiet time)")
            return Result.success()
        }

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            notificationManager.getNotificationChannel(CHANNEL_ID) == null
        ) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
                    .apply { enableLights(false) }
            )
        }
        notificationManager.notify(
            NOTIFICATION_ID,
            NUIObdNotify().getWifiConnectedNotification(applicationContext, CHANNEL_ID, pushMessage)
        )
        NUIObdNXLog.sendLocalPushLog(NXApplicationUtil.getApplicationName(applicationContext), pushMessage)

        return Result.success()
    }

    private fun isInQuietTime(): Boolean {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return hour >= 22 || hour < 8
    }

    companion object {
        const val CHANNEL_ID = "connected_notification_channel"
        const val CHANNEL_NAME = "Download on Wi-Fi \u2013 Push"
        const val NOTIFICATION_ID = 18323
    }
}
