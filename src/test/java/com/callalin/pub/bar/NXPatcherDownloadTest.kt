package com.callalin.pub.bar

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Notification
import com.callalin.core.android.NXPApplicationConfigManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The download jobs: analysis, ordering, the download service with diffs, stop and resume, failures. */
@RunWith(RobolectricTestRunner::class)
class NXPatcherDownloadTest {
    private val host = PatcherHost()

    @After
    fun tearDown() {
        release.countDown()
        host.close()
    }

    private fun downloadAll(): PatcherHost.Download {
        val download = host.startDownload()
        host.await("download") { download.done }
        return download
    }

    @Test
    fun downloadsThePatchAndThenAppliesTheNextOneAsADiff() {
        assertTrue(host.init().first)
        val (status, info, error) = host.checkResource()
        assertNull(error)
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, status!!.status)
        assertEquals(20_000L + 64 * 1024 + 5_000, info!!.totalByte)
        assertEquals(3, info.totalFileCount)

        val first = downloadAll()
        assertNull(first.error)
        assertEquals(1, first.version)
        assertEquals(setOf("a.txt", "data/b.bin", "eve/e.dat"), first.map!!.keys)
        assertEquals(stubs.patch.PatchStandInServer.md5(PatcherHost.B1), first.files["data/b.bin"])
        assertEquals(info.totalByte, first.progress.last())
        assertArrayEquals(PatcherHost.B1, host.resourceFile("data/b.bin").readBytes())
        assertEquals(host.resourceFile("a.txt").absolutePath, NXPatcher.getFilePath(host.app, "a.txt"))
        assertEquals(NXPatcher.Status.Patch.Latest, host.checkPatchVersion())
        // The patch logs set the platform's NX log up on the main thread, so the host's next
        // initialize, which reaches that log, still works.
        NXPApplicationConfigManager.getInstance().initialize(host.app)

        host.server.publish(2, PatcherHost.V2)
        assertTrue(host.init().first)
        val (_, diffInfo, _) = host.checkResource()
        assertEquals(1, diffInfo!!.totalFileCount)
        assertTrue(diffInfo.totalByte < 2_000)
        val second = downloadAll()
        assertNull(second.error)
        assertTrue(host.server.requestLog.any { it.startsWith("GET /files/2/default/data/b.bin.xd3") })
        assertTrue(host.server.requestLog.none { it == "GET /files/2/default/data/b.bin" })
        assertArrayEquals(PatcherHost.B2, host.resourceFile("data/b.bin").readBytes())
    }

    private val release = CountDownLatch(1)

    /** Starts a download whose transfer of data/b.bin stalls after 16 KiB until release. */
    private fun startStalledDownload(): PatcherHost.Download {
        host.init()
        host.checkResource()
        val reached = CountDownLatch(1)
        host.server.breakOnce = Triple("default/data/b.bin", 16_384) { reached.countDown(); release.await(10, TimeUnit.SECONDS); Unit }
        val download = host.startDownload()
        val temp = NXFileManager.getTempFileDownloadPath(host.app, "default/data/b.bin")
        host.await("first 16 KiB in temp") { reached.count == 0L && temp.length() == 16_384L }
        return download
    }

    @Test
    fun stoppedDownloadIsPausedAndResumesFromTheBytesItHas() {
        val first = startStalledDownload()
        NXPatcher.stopDownload(host.app, first)
        host.await("stop") { first.done }
        release.countDown()
        assertEquals(NXPatcher.Error.CodeUserCanceled, first.error!!.code)
        assertFalse(NXPatcherDownloadService.isDownloading())

        assertEquals(NXPatcher.Status.Patch.Paused, host.checkPatchVersion())
        val (status, info, _) = host.checkResource()
        assertEquals(NXPatcher.Status.Patch.Paused, status!!.status)
        assertTrue(info!!.downloadedByte > 0)
        val second = downloadAll()
        assertNull(second.error)
        assertTrue(host.server.requestLog.any { it.startsWith("GET /files/1/default/data/b.bin bytes=") })
        assertArrayEquals(PatcherHost.B1, host.resourceFile("data/b.bin").readBytes())
    }

    @Test
    fun stopWithoutABinderReachesTheServiceThroughItsStopAction() {
        val download = startStalledDownload()
        NXPatcher.setBinder(null)
        NXPatcher.stopDownload(host.app, download)
        host.await("stop") { download.done }
        release.countDown()
        assertEquals(NXPatcher.Error.CodeUserCanceled, download.error!!.code)
        assertFalse(NXPatcherDownloadService.isDownloading())
    }

    @Test
    fun stopWhileNoServiceRunsDoesNotStopTheNextDownload() {
        host.init()
        host.checkResource()
        // No service runs, so the stop's bind waits and never connects.
        shadowOf(host.app).declareActionUnbindable(NXPatcherDownloadService.DOWNLOAD_STOP)
        NXPatcher.stopDownload(host.app, PatcherHost.Download())
        val download = downloadAll()
        assertNull(download.error)
        assertArrayEquals(PatcherHost.B1, host.resourceFile("data/b.bin").readBytes())
    }

    @Test
    fun foregroundTimeoutWithoutAHandlerStopsTheService() {
        val service = host.prepareService()
        service.onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun initDuringADownloadStopsItFirst() {
        startStalledDownload()
        val (success, error) = host.init()
        release.countDown()
        assertTrue(success)
        assertNull(error)
        assertFalse(NXPatcherDownloadService.isDownloading())
    }

    @Test
    fun networkLossPausesTheDownloadUntilTheNetworkIsBack() {
        // One file at a time, so no other file's progress replaces the pause notification.
        NXPatcher.getConfig().concurrentNumber = 1
        host.init()
        host.checkResource()
        host.server.breakOnce = Triple("default/data/b.bin", 16_384) { host.networkDown() }
        val download = host.startDownload()
        val notifications = shadowOf(host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        host.await("pause notification") {
            notifications.getNotification(18322)?.extras?.getString(Notification.EXTRA_TEXT) == NXPatcher.getConfig().downloadPausedMessage
        }
        assertFalse(download.done)
        host.networkUp()
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        host.await("download") { download.done }
        assertNull(download.error)
        assertTrue(host.server.requestLog.any { it.startsWith("GET /files/1/default/data/b.bin bytes=") })
        assertArrayEquals(PatcherHost.B1, host.resourceFile("data/b.bin").readBytes())
    }

    @Test
    fun corruptedFileIsRetriedThenReportedAsFailed() {
        host.init()
        host.checkResource()
        host.server.corrupted.add("default/a.txt")
        val download = downloadAll()
        assertEquals(NXPatcher.Error.CodeDownloadsFail, download.error!!.code)
        assertEquals(setOf("a.txt"), download.map!!.keys)
        assertEquals(4, host.server.requestLog.count { it == "GET /files/1/default/a.txt" })
        assertFalse(host.resourceFile("a.txt").exists())
        assertTrue(host.resourceFile("data/b.bin").exists())
    }

    @Test
    fun setFileListOrdersTheDownload() {
        NXPatcher.getConfig().concurrentNumber = 1
        host.init()
        host.checkResource()
        val files = NXPatcher.getFileList()
        assertEquals(listOf("a.txt", "data/b.bin", "eve/e.dat"), files.toList())
        NXPatcher.setFileList(files.reversedArray())
        downloadAll()
        val order = host.server.requestLog.filter { it.startsWith("GET /files/") }.map { it.substringAfterLast('/') }
        assertEquals(listOf("e.dat", "b.bin", "a.txt"), order)
    }

    @Test
    fun validateResourceFindsADamagedFileAndRemoveAllPatchWipesTheFiles() {
        host.init()
        host.checkResource()
        downloadAll()
        assertNull(validate())
        host.resourceFile("a.txt").writeBytes(ByteArray(20_000))
        assertEquals(NXPatcher.Error.CodeNeedPatchRecovery, validate()!!.code)
        // The ordinary check and download repair it.
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, host.checkResource().first!!.status)
        assertNull(downloadAll().error)
        assertArrayEquals(PatcherHost.A, host.resourceFile("a.txt").readBytes())

        NXPatcher.removeAllPatch(host.app)
        assertFalse(host.resourceFile("data/b.bin").exists())
        assertEquals(NXPatcher.Status.Patch.UpdateNeeded, host.checkPatchVersion())
    }

    private fun validate(): NXPatcher.Error? {
        var done = false
        var result: NXPatcher.Error? = null
        NXPatcher.validateResource(host.app, null, object : NXPatcher.IValidateResourceHandler {
            override fun onValidateResourceResult(e: NXPatcher.Error?) {
                result = e
                done = true
            }

            override fun onValidateResourceProgress(progress: Int, max: Int) {}
        })
        host.await("validate") { done }
        return result
    }
}
