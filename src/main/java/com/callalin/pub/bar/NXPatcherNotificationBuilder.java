package com.callalin.pub.bar;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * The patcher's notifications, titled with the app name; a tap opens the app. The download
 * service's notifications use the "patch_notification_channel" channel.
 */
class NXPatcherNotificationBuilder {
    static final String CHANNEL_ID = "patch_notification_channel";

    private final Context _context;

    NXPatcherNotificationBuilder(Context context) {
        _context = context.getApplicationContext();
    }

    private NotificationCompat.Builder builder(Context context, String channelId, String message, int icon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(NXSystemInfo.getAppName(context))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder;
    }

    Notification buildWifiConnectedNotification(Context context, String channelId, String message) {
        return builder(context, channelId, message, android.R.drawable.stat_sys_download_done)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();
    }

    /** Shown when the service starts: the progress message at 0, with an open progress bar. */
    Notification buildForegroundNotification(Context context) {
        String message = NXPatcher.getConfig().getDownloadProgressMessage().replace("{p}", "0%");
        return builder(context, CHANNEL_ID, message, android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(0, 0, true)
                .build();
    }

    /** message is the template with {p} filled in; the template stands in when it is empty. */
    Notification buildProgressNotification(Context context, String message, String template, int progress, int max) {
        return builder(context, CHANNEL_ID, NXPatcher.isNullOrEmpty(message) ? template : message, android.R.drawable.stat_sys_download)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(max, progress, false)
                .build();
    }

    Notification buildFailNotification(Context context, String message) {
        return builder(context, CHANNEL_ID, message, android.R.drawable.stat_notify_error)
                .setAutoCancel(true)
                .build();
    }

    Notification buildCompleteNotification(Context context, String message) {
        return builder(context, CHANNEL_ID, message, android.R.drawable.stat_sys_download_done)
                .setAutoCancel(true)
                .build();
    }
}
