package com.callalin.pub.bar

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Process
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.app.Activity
import android.app.AlertDialog
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Init with its fallbacks and errors, the build and patch checks, the config and the other public calls. */
@RunWith(RobolectricTestRunner::class)
class NXPatcherCheckTest {
    private val host = PatcherHost()

    @After
    fun tearDown() = host.close()

    private fun checkBuild(): Pair<NXPatcher.BuildStatus, NXPatcher.Error?> {
        var result: Pair<NXPatcher.BuildStatus, NXPatcher.Error?>? = null
        NXPatcher.checkBuild(host.app) { status, error -> result = status to error }
        host.await("checkBuild") { result != null }
        return result!!
    }

    @Test
    fun initFetchesTheVersionAndPatchDataAndDeletesFilesNoGroupLists() {
        val root = File(NXPatcher.getFileRoot(host.app))
        File(root, "old/stray.bin").apply { parentFile!!.mkdirs(); writeText("stray") }
        File(root, "a.txt").writeText("listed")

        val (success, error) = host.init()
        assertTrue(success)
        assertNull(error)
        assertFalse(File(root, "old/stray.bin").exists())
        assertTrue(File(root, "a.txt").exists())
        val sent = host.server.versionChecks.single()
        assertEquals(PatcherHost.APP_ID, sent.getString("app_id"))
        assertEquals(2, sent.getInt("build_number"))
        assertTrue(NXPatcher.isXDeltaAvailable())
        assertEquals("1.0.0", NXPatcher.getSdkVersion())
        host.await("init report") { host.server.reportsOf("init_result").isNotEmpty() }
        val report = host.server.reportsOf("init_result").single()
        assertTrue(report.getBoolean("success"))
        assertTrue(report.getJSONObject("device").has("model"))
    }

    @Test
    fun initFallsBackToTheStaticVersionAndGroupOnAnUndefinedServerError() {
        host.server.versionCheckFailure = 500 to 90001
        assertTrue(host.init().first)
        assertTrue(host.server.requestLog.contains("GET /static/${PatcherHost.APP_ID}/version"))
        assertTrue(host.server.requestLog.contains("GET /static/${PatcherHost.APP_ID}/group"))
        assertEquals(3, host.checkResource().second!!.totalFileCount)
    }

    @Test
    fun initReportsAServer400AsTheMappedSdkErrorWithoutFallback() {
        host.server.versionCheckFailure = 400 to 90104
        val (success, error) = host.init()
        assertFalse(success)
        assertEquals(NXPatcher.Error.CodeUnregisteredBuildVersion, error!!.code)
        assertTrue(host.server.requestLog.none { it.contains("/static/") })
    }

    @Test
    fun checkBuildComparesTheBuildWithTheServerNumbers() {
        val (beforeInit, initError) = checkBuild()
        assertEquals(NXPatcher.Status.Build.Error, beforeInit.status)
        assertEquals(NXPatcher.Error.CodeInitMethodNotCalled, initError!!.code)

        host.server.latestBuildNumber = 3
        host.server.minBuildNumber = 2
        host.init()
        assertEquals(NXPatcher.Status.Build.UpdateAvailable, checkBuild().first.status)
    }

    @Test
    fun checkBuildWithAutoMarketAsksBeforeOpeningTheStore() {
        host.server.latestBuildNumber = 3
        host.server.minBuildNumber = 2
        NXPatcher.getConfig().autoMoveToMarket = true
        host.init()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var status: NXPatcher.Status.Build? = null
        NXPatcher.checkBuild(activity) { s, _ -> status = s.status }
        host.await("dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("New update is available.\nPlease download the update.", shadowOf(dialog).message.toString())
        assertNull(status)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.await("result") { status != null }
        assertEquals(NXPatcher.Status.Build.UpdateAvailable, status)
        assertEquals("market://details?id=${host.app.packageName}", shadowOf(host.app).nextStartedActivity.dataString)
    }

    @Test
    fun checkResourceRejectsAGroupThePatchLacks() {
        host.init()
        val (status, info, error) = host.checkResource(arrayOf("no_such_group"))
        assertEquals(NXPatcher.Status.Patch.Error, status!!.status)
        assertNull(info)
        assertEquals(NXPatcher.Error.CodeWrongGroupName, error!!.code)
    }

    @Test
    fun serverSdkConfigOverridesTheConfigAndItsTexts() {
        val root = File(host.app.filesDir, "game-root")
        NXPatcher.setConfig(NXPatcher.Config.make(root, false, PatcherHost.APP_ID))
        host.server.sdkConfig = JSONObject()
            .put("concurrent_download", 4)
            .put("storage_rate", 1.5)
            .put("auto_move_to_market", true)
            .put("download_progress_message", JSONObject().put("en", "Loading {p}"))
            .put("localized_strings", JSONObject().put("error_user_cancelled", JSONObject().put("en", "Stopped by you")))
        host.init()
        val config = NXPatcher.getConfig()
        host.await("sdk config") { config.downloadProgressMessage == "Loading {p}" }
        assertEquals(4, config.concurrentNumber)
        assertEquals(1.5, config.storageRate, 0.0001)
        assertTrue(config.autoMoveToMarket)
        host.await("texts") { NXPatcher.Error.userCancelled().message == "Stopped by you" }
        assertEquals(root.absolutePath, NXPatcher.getFileRoot(host.app))
    }

    @Test
    fun deprecatedCheckVersionChainsInitBuildCheckAndResourceCheck() {
        var info: NXPatcher.PatchInformation? = null
        NXPatcher.checkVersion(host.app, object : NXPatcher.ICheckVersionResultHandler {
            override fun onProgress(current: Int, max: Int) {}
            override fun onResult(patchInfo: NXPatcher.PatchInformation) {
                info = patchInfo
            }

            override fun onError(error: NXPatcher.Error) = throw AssertionError(error.toString())
        })
        host.await("checkVersion") { info != null }
        assertEquals(NXPatcher.Status.Build.Latest, info!!.buildStatus)
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, info!!.patchStatus)
        assertEquals(3, info!!.totalFileCount)
    }

    @Test
    fun moveToMarketOpensTheConfiguredStorePage() {
        NXPatcher.getConfig().marketUrl = "https://store.invalid/app"
        assertTrue(NXPatcher.moveToMarket(host.app))
        assertEquals("https://store.invalid/app", shadowOf(host.app).nextStartedActivity.dataString)
    }

    @Test
    fun wifiReminderIsQueuedCancelledByInitAndPostedByTheWorkerInTheBackground() {
        NXPatcher.registerForWiFiConnectedNotification(host.app, "Download on Wi-Fi now", 30)
        val work = WorkManager.getInstance(host.app).getWorkInfosForUniqueWork("DispatchLocalPushWorker").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        val input = Executors.newSingleThreadExecutor().submit(Callable {
            WorkManagerImpl.getInstance(host.app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input
        }).get()

        host.init()
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(host.app).getWorkInfoById(work.id).get().state)

        // The worker as WorkManager runs it, with the app in the background at midday.
        val am = host.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(host.app.packageName, Process.myPid(), arrayOf()).apply {
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        val zone = TimeZone.getDefault()
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+03d:00", (12 - utcHour + 36) % 24 - 12)))
        try {
            val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0,
                Runnable::run, WorkManagerImpl.getInstance(host.app).workTaskExecutor, WorkerFactory.getDefaultWorkerFactory(),
                { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
            DispatchLocalPushWorker(host.app, params).doWork()
        } finally {
            TimeZone.setDefault(zone)
        }
        val notification = shadowOf(host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(18323)
        assertEquals("connected_notification_channel", notification.channelId)
        assertEquals("Download on Wi-Fi now", notification.extras.getString(Notification.EXTRA_TEXT))
        host.await("worker report") { host.server.reportsOf("wifi_notification_result").isNotEmpty() }
        assertTrue(host.server.reportsOf("wifi_notification_result").single().getBoolean("shown"))
    }
}
