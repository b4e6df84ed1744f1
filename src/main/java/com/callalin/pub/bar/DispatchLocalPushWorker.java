/*
 * Background work that posts one local notification carrying the message from its input data. It
 * skips posting when the app runs in the foreground or during quiet hours, and reports each
 * outcome through NXReport. On Android O and later, the notification channel is created on first
 * use.
 */
package com.callalin.pub.bar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.callalin.pub.bar.util.NXApplicationUtil;

import java.util.Calendar;

/**
 * A worker that dispatches the Wi-Fi connected local notification.
 */
public class DispatchLocalPushWorker extends Worker {
    private final String CHANNEL_ID = "connected_notification_channel";
    private final String CHANNEL_NAME = "Download on Wi-Fi \u2013 Push";
    /**
     * Fixed id, so each new post replaces any earlier notification from this worker that is still
     * shown.
     */
    private final int NOTIFICATION_ID = 18323;

    public DispatchLocalPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void dispatchLocalPush(String pushMessage) {
        // Reports with flags false, false.
        if(NXApplicationUtil.isRunningForeground(getApplicationContext())) {
            NXReport.getInstance().reportWiFiNotificationResult(getApplicationContext(), false, false);
            return;
        }

        // Reports with flags false, true. The successful post reports true, true.
        if(isInQuietTime()) {
            NXReport.getInstance().reportWiFiNotificationResult(getApplicationContext(), false, true);
            return;
        }

        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only if it does not exist yet. Settings of an existing
            // channel are left unchanged.
            if(notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(false);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        notificationManager.notify(NOTIFICATION_ID, new NXPatcherNotificationBuilder(getApplicationContext()).buildWifiConnectedNotification(getApplicationContext(), CHANNEL_ID, pushMessage));

        NXReport.getInstance().reportWiFiNotificationResult(getApplicationContext(), true, true);
    }

    @NonNull
    @Override
    public Result doWork() {
        String pushMessage = getInputData().getString("pushMessage");
        dispatchLocalPush(pushMessage);
        // Success is returned on every path, skipped posts included, so the work is not retried.
        return Result.success();
    }

    /**
     * Uses the device's local hour, so quiet time runs from 22:00 to 07:59. For example, 7 is
     * quiet and 8 is not.
     */
    public boolean isInQuietTime() {
        Calendar now = Calendar.getInstance();
        int hours = now.get(Calendar.HOUR_OF_DAY);

        return hours >= 22 || hours < 8;
    }
}
