/*
 * Runs a foreground service whose lifetime is driven by the companion's start and stop. start
 * stores two caller lambdas and launches the service from the activity ActivityTracker reports on
 * top. onCreate then creates the channel, enters the foreground and only then runs startStreaming.
 * stop runs onStop, swaps it for a no-op and stops the service through the top activity or the
 * saved application context. onDestroy later clears running and invokes onStop again. The
 * companion fields are shared by every instance and by both entry points.
 */
package io.lorralor.apptest

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import nexon.gsmtk.ActivityTracker
import io.lorralor.sharedmodule.R

class NexonGSMTKService : Service() {
    companion object {
        /**
         * Companion state outlives each service instance: the lambdas set by start, the running
         * flag, and the application context kept for stop.
         */
        private var onStop: () -> Unit = ::defaultOnStop
        private var startStreaming: () -> Unit = ::defaultStartStreaming
        private var running = false
        private var appContext: Context? = null
        private fun defaultStartStreaming() {}

        private fun defaultOnStop() {}

        private fun defaultCallback() {}

        fun start(startStreaming: () -> Unit, onStop: () -> Unit) {
            // A second start while running is ignored and its lambdas are dropped; running stays
            // true until onDestroy, even after stop.
            if (running) {
                return
            }
            this.onStop = onStop
            this.startStreaming = startStreaming
            val hostActivity = ActivityTracker.instance.topActivity
            // With no activity on top nothing is started and running stays false, though the new
            // lambdas are already stored.
            if (hostActivity != null) {
                running = true
                appContext = hostActivity.applicationContext
                val intent = Intent(hostActivity, NexonGSMTKService::class.java)
                // From API 26 startForegroundService is used, which obliges the service to call
                // startForeground soon after; onCreate does so.
                if (Build.VERSION.SDK_INT >= 26) {
                    hostActivity.startForegroundService(intent)
                } else {
                    hostActivity.startService(intent)
                }
            }
        }

        fun stop() {
            if (!running) {
                return
            }
            onStop.invoke()
            // Swapping in a no-op keeps onDestroy, which invokes onStop again, from running the
            // caller's callback a second time.
            onStop = ::defaultCallback
            // Falls back to the application context saved by start when no activity is on top.
            val hostActivity = ActivityTracker.instance.topActivity ?: appContext
            if (hostActivity != null) {
                val intent = Intent(hostActivity, NexonGSMTKService::class.java)
                try {
                    hostActivity.stopService(intent)
                } catch (_: Throwable) {
                }
            }
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun buildNotification(): Notification {
        val icon = packageManager.getApplicationIcon(applicationContext.packageName).toBitmap()
        val smallIcon = R.drawable.ic_notification
        val title = applicationContext?.applicationInfo?.loadLabel(packageManager)
            ?.toString() ?: getString(R.string.app_name)
        return createBuilder()
            .setLargeIcon(icon)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(getString(R.string.service_notification_text))
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    getString(R.string.service_notification_big_text)
                )
            )
            .setOngoing(true)
            .build()
    }

    /**
     * The channel ID here must match the one createBuilder passes on API 26 and later.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            (
                getSystemService("notification") as NotificationManager
            ).createNotificationChannel(
                NotificationChannel(
                    "NexonGSMTK_service_channel",
                    "SampleKit service",
                    4
                ).apply {
                    description = "SampleKit"
                    enableLights(true)
                }
            )
        }
    }

    /**
     * Below API 26 the builder is made without a channel, since notification channels do not exist
     * there.
     */
    private fun createBuilder(): NotificationCompat.Builder {
        return if (Build.VERSION.SDK_INT >= 26) {
            NotificationCompat.Builder(this, "NexonGSMTK_service_channel")
        } else NotificationCompat.Builder(this)
    }

    private fun startForegroundNotification() {
        val hostActivity = ActivityTracker.instance.topActivity ?: this
        // With no top activity the service itself is used, so it still enters the foreground.
        if (hostActivity != null) {
            createNotificationChannel()
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    startForeground(1, buildNotification(), 32)
                } else {
                    startForeground(1, buildNotification())
                }
                // Streaming starts only after startForeground succeeds. Any failure, including
                // NameNotFoundException from the icon lookup, skips it and stops the service.
                startStreaming.invoke()
            } catch (_: Throwable) {
                stopSelf()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
    }

    override fun onDestroy() {
        // running is cleared only here, so start works again only once the service is actually
        // destroyed.
        running = false
        onStop.invoke()
        super.onDestroy()
    }

    /**
     * Removing the app's task stops the service, which leads on to onDestroy and the onStop
     * callback.
     */
    override fun onTaskRemoved(intent: Intent?) {
        super.onTaskRemoved(intent)
        stopSelf()
    }

    override fun stopService(intent: Intent?): Boolean {
        onDestroy()
        return super.stopService(intent)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY keeps the system from recreating the service after killing it, so
        // streaming resumes only through a new start.
        return START_NOT_STICKY
    }
}
