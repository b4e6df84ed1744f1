package io.lorralor.apptest

import android.app.Activity
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import nexon.gsmtk.ActivityTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NexonGSMTKServiceTest {

    @Test
    fun runsTheHostStreamingInTheForegroundOnceAndStops() {
        // A device creates the manifest's providers at process start; Robolectric only on demand.
        Robolectric.setupContentProvider(ActivityTracker.Installer::class.java, "io.lorralor.sharedmodule.activitytracker")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The device knows the app's launcher icon.
        shadowOf(host.packageManager).setApplicationIcon(host.packageName,
            BitmapDrawable(host.resources, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
        val calls = mutableListOf<String>()
        NexonGSMTKService.start({ calls += "stream" }, { calls += "stop" })
        val started = shadowOf(host).nextStartedService
        assertEquals(NexonGSMTKService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(NexonGSMTKService::class.java, started).create().get()
        assertEquals(listOf("stream"), calls)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("NexonGSMTK_service_channel", notification.channelId)
        assertTrue(notification.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        val manager = host.getSystemService(NotificationManager::class.java)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager!!.getNotificationChannel("NexonGSMTK_service_channel").importance)

        NexonGSMTKService.start({ calls += "second" }, {})
        assertNull(shadowOf(host).nextStartedService)

        NexonGSMTKService.stop()
        assertEquals(listOf("stream", "stop"), calls)
        assertEquals(started.component, shadowOf(host).nextStoppedService.component)
        service.onDestroy()
        assertEquals(listOf("stream", "stop"), calls)
    }

    @Test
    fun stopsTheServiceAfterTheHostLeftTheTop() {
        Robolectric.setupContentProvider(ActivityTracker.Installer::class.java, "io.lorralor.sharedmodule.activitytracker")
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(host.get().packageManager).setApplicationIcon(host.get().packageName,
            BitmapDrawable(host.get().resources, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
        NexonGSMTKService.start({}, {})
        val started = shadowOf(host.get()).nextStartedService
        val service = Robolectric.buildService(NexonGSMTKService::class.java, started).create().get()
        // The host goes to the background and is closed, so no activity is on top.
        host.pause().stop().destroy()

        NexonGSMTKService.stop()
        val stopped = shadowOf(service.application).nextStoppedService
        service.onDestroy()
        assertEquals(started.component, stopped?.component)
    }
}
