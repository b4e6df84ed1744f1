/*
 * Builds the notifications shown for the download worker. Every variant starts from one builder
 * that sets the application name as title, a system download icon and, when the app icon can be
 * drawn, that icon as the large icon. The result, progress and Wi-Fi variants also attach a tap
 * intent that relaunches the app with a bundle describing the message. The foreground variant
 * carries no text and no tap action.
 */
package com.callalin.platform.ui.obd.worker

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.push.NUINotificationIntentBuilder

@ExcludeFromDocs
internal class NUIObdNotify {

    /* 앱 아이콘 정보 조회를 한다 */
    private fun getApplicationIcon(applicationContext : Context) : Bitmap? {
        // Any failure while loading or drawing the icon is logged and yields null, so the
        // notification is built without a large icon.
        return runCatching {
            val packageName = applicationContext.packageName
            val packageManager = applicationContext.packageManager
            val drawable = packageManager.getApplicationIcon(packageName)
            val resources = applicationContext.resources
            val width = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
            val height = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
            if (drawable is BitmapDrawable) {
                // Bitmap icons are scaled to the platform's large-icon size, and other drawables
                // are drawn onto a new bitmap of that size.
                Bitmap.createScaledBitmap(drawable.bitmap, width, height, false)
            } else {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
        }.onFailure {
            NUIObd.functionErrorPlexLog(error = it)
        }.getOrNull()
    }

    /**
     * Copies the app's launch intent and adds the message bundle. It returns null when there is no
     * launch intent, and callers then leave the content intent unset.
     */
    private fun getLaunchPendingIntent(applicationContext: Context, message: String): PendingIntent? {
        NUINotificationIntentBuilder().getLaunchingIntent(applicationContext)?.let { originIntent ->
            /* Pending Intent Extra에 필요한 데이터 전달 */
            val newIntent = Intent(originIntent).apply {
                putExtra(
                    "obd_local_push_click_event_extra",
                    Bundle().apply {
                        putString("pushsourcetype", "obd")
                        putString("body", message)
                        putString("subject", NXApplicationUtil.getApplicationName(applicationContext))
                    }
                )
            }
            var flag = PendingIntent.FLAG_UPDATE_CURRENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12 and later require an explicit mutability flag on every PendingIntent.
                flag = flag or PendingIntent.FLAG_IMMUTABLE
            }

            // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
            // replaces the extras set by the previous call.
            return PendingIntent.getActivity(applicationContext, 18324, newIntent, flag)
        }

        return null
    }

    private fun getNotificationBuilder(
        applicationContext: Context,
        channelId: String,
        @DrawableRes smallIcon: Int = android.R.drawable.stat_sys_download_done
    ): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(NXApplicationUtil.getApplicationName(applicationContext))
            .setSmallIcon(smallIcon)
        getApplicationIcon(applicationContext)?.let {
            builder.setLargeIcon(it)
        }

        return builder
    }

    fun getDownloadResultNotification(
        applicationContext: Context,
        channelId: String,
        pushMessage: String,
    ): Notification {
        // Auto-cancel removes the notification when it is tapped, and the text is set only when
        // the message is non-empty.
        val builder = getNotificationBuilder(applicationContext, channelId).apply {
            setAutoCancel(true)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            if (pushMessage.isNotEmpty()) {
                setContentText(pushMessage)
            }

            getLaunchPendingIntent(applicationContext, pushMessage)?.let {
                setContentIntent(it)
            }
        }
        return builder.build()
    }

    fun getForegroundNotification(applicationContext: Context, channelId: String): Notification {
        // The doWork setForeground call uses this plain notification, which has no text and no tap
        // action.
        return getNotificationBuilder(applicationContext, channelId).build()
    }

    fun getProgressNotification(
        applicationContext: Context,
        channelId: String,
        pushMessage: String,
        progress: Int,
        max: Int,
    ): Notification {
        val builder = getNotificationBuilder(
            applicationContext,
            channelId,
            android.R.drawable.stat_sys_download
        ).apply {
            // Shows a determinate bar: progress 30 with max 120 fills a quarter.
            setProgress(max, progress, false)
            if (pushMessage.isNotEmpty()) {
                setContentText(pushMessage)
            }

            getLaunchPendingIntent(applicationContext, pushMessage)?.let {
                setContentIntent(it)
            }
        }
        return builder.build()
    }

    fun getWifiConnectedNotification(
        applicationContext: Context,
        channelId: String,
        pushMessage: String,
    ): Notification {
        val builder = getNotificationBuilder(applicationContext, channelId).apply {
            if (pushMessage.isNotEmpty()) {
                setContentText(pushMessage)
                // BigTextStyle lets a long message expand instead of being cut to one line.
                setStyle(NotificationCompat.BigTextStyle().bigText(pushMessage))
            }

            // 우선 순위를 높음으로 설정
            priority = NotificationCompat.PRIORITY_HIGH
            // PRIORITY_HIGH above only affects devices before Android 8.0; from 8.0 the channel's
            // importance decides instead.
            setAutoCancel(true)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            getLaunchPendingIntent(applicationContext, pushMessage)?.let {
                setContentIntent(it)
            }
        }
        return builder.build()
    }
}
