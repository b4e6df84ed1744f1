package com.callalin.pub.bar

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.patch.PatchStandInServer
import java.io.File
import kotlin.random.Random

/**
 * Plays the host game and the system around NXPatcher: the app's settings (server URL, build
 * number), the download service's creation, and waiting on the paused main looper.
 */
class PatcherHost(buildNumber: Int = 2) : AutoCloseable {
    val app: Application = RuntimeEnvironment.getApplication()
    val server = PatchStandInServer(APP_ID).start()
    private var service: ServiceController<NXPatcherDownloadService>? = null
    private var savedNetwork: NetworkInfo? = null

    init {
        // NXPatcher keeps its state in statics, which outlive a Robolectric test.
        NXPatcher.setConfig(NXPatcher.Config.make(APP_ID))
        NXPatcher.initializeClassVariable()
        NXPatcher.setCheckVersionInProgress(false)
        NXPatcher.setBinder(null)
        NXPatcher.setDownloadContextRef(null)
        NXPatcher.setPatcherDownloadHandler(null)
        NXFileManager.resetDefaultDirectory()
        File(app.filesDir, "nxpatch").deleteRecursively()
        for (prefs in listOf("nxpub", "nxpub_patch", "nxpub_version", "nxpub_prev", "nxpub_sdk_config", "nxpub_localized")) {
            app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit()
        }
        // WorkManager as the host's merged manifest starts it, on this test's application.
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        @Suppress("DEPRECATION")
        info.versionCode = buildNumber
        info.applicationInfo!!.metaData = (info.applicationInfo!!.metaData ?: Bundle()).apply {
            putString("com.callalin.pub.bar.PATCH_SERVER_URL", server.baseUrl)
        }
        server.latestBuildNumber = 2
        server.minBuildNumber = 1
        server.publish(1, V1)
    }

    override fun close() {
        networkUp()
        server.close()
    }

    /** Runs posted main-thread work until cond holds; creates the download service when the patcher starts it. */
    fun await(what: String, timeoutMs: Long = 30000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric lists bound intents among the started ones; only a start runs onStartCommand.
            shadowOf(app).nextStartedService?.takeIf { it.action == null }?.let { intent -> service?.withIntent(intent)?.startCommand(0, 1) }
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the system does for startForegroundService and bindService: a fresh service instance. */
    fun prepareService(): NXPatcherDownloadService {
        val controller = Robolectric.buildService(NXPatcherDownloadService::class.java).create()
        service = controller
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, NXPatcherDownloadService::class.java), controller.get().onBind(Intent()))
        return controller.get()
    }

    fun networkDown() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        if (savedNetwork == null) savedNetwork = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    fun networkUp() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        savedNetwork?.let { shadowOf(cm).setActiveNetworkInfo(it) }
        savedNetwork = null
    }

    fun init(): Pair<Boolean, NXPatcher.Error?> {
        var result: Pair<Boolean, NXPatcher.Error?>? = null
        NXPatcher.init(app) { success, error -> result = success to error }
        await("init") { result != null }
        return result!!
    }

    fun checkResource(groups: Array<String>? = null): Triple<NXPatcher.PatchStatus?, NXPatcher.DownloadInformation?, NXPatcher.Error?> {
        var result: Triple<NXPatcher.PatchStatus?, NXPatcher.DownloadInformation?, NXPatcher.Error?>? = null
        NXPatcher.checkResource(app, groups, object : NXPatcher.ICheckResourceHandler {
            override fun onCheckResourceProgress(progress: Int, total: Int) {}
            override fun onCheckResourceResult(s: NXPatcher.PatchStatus?, d: NXPatcher.DownloadInformation?, e: NXPatcher.Error?) {
                result = Triple(s, d, e)
            }
        })
        await("checkResource") { result != null }
        return result!!
    }

    fun checkPatchVersion(): NXPatcher.Status.Patch {
        var status: NXPatcher.Status.Patch? = null
        NXPatcher.checkPatchVersion(app) { s, _ -> status = s.status }
        await("checkPatchVersion") { status != null }
        return status!!
    }

    /** Starts a download as the host does; the returned handler collects the callbacks. */
    fun startDownload(): Download {
        prepareService()
        val download = Download()
        NXPatcher.startDownload(app, download)
        return download
    }

    fun resourceFile(path: String) = File(NXPatcher.getFileRoot(app), path)

    class Download : NXPatcher.IDownloadHandler {
        val progress: MutableList<Long> = java.util.Collections.synchronizedList(mutableListOf())
        val files = java.util.concurrent.ConcurrentHashMap<String, String>()
        @Volatile var done = false
        var map: Map<String, String>? = null
        var version = 0
        var error: NXPatcher.Error? = null

        override fun onDownloadProgress(info: NXPatcher.DownloadInformation) {
            progress.add(info.downloadedByte)
        }

        override fun onComplete(responseMap: Map<String, String>?, version: Int, error: NXPatcher.Error?) {
            map = responseMap
            this.version = version
            this.error = error
            done = true
        }

        override fun onFileDownloaded(filePath: String, fileHash: String) {
            files[filePath] = fileHash
        }
    }

    companion object {
        const val APP_ID = "patch.stand.in.app"
        val A = ByteArray(20_000) { 'a'.code.toByte() }
        val B1: ByteArray = Random(1).nextBytes(64 * 1024)
        val B2: ByteArray = B1.copyOf().also { for (i in 30_000 until 30_100) it[i] = 7 }
        val E = ByteArray(5_000) { (it % 251).toByte() }
        val V1 = mapOf("default" to mapOf("a.txt" to A, "data/b.bin" to B1), "nxpatch_eve" to mapOf("eve/e.dat" to E))
        val V2 = mapOf("default" to mapOf("a.txt" to A, "data/b.bin" to B2), "nxpatch_eve" to mapOf("eve/e.dat" to E))
    }
}
