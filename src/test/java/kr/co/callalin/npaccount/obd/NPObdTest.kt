package kr.co.callalin.npaccount.obd

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdStateMachine
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.worker.NUIObdTaskSwipeDetectorService
import java.io.File
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.Executor
import kotlin.concurrent.thread
import kr.co.callalin.npaccount.obd.result.NPObdCheckBuildVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdDownloadResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdGetExecutionInfoResult
import kr.co.callalin.npaccount.obd.result.model.NPObdBuildVersionStatus
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceDownloaded
import kr.co.callalin.npaccount.obd.result.model.NPObdResourceStatus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import stubs.obd.ObdFileStandInServer
import stubs.obd.ObdGameInfoStandInServer
import stubs.obd.ObdResourceSetBuilder

/** The OBD jobs as a host calls NPObd, against the game-info and file stand-ins. */
@RunWith(RobolectricTestRunner::class)
class NPObdTest {

    private lateinit var app: Application
    private lateinit var gameInfo: ObdGameInfoStandInServer
    private lateinit var files: ObdFileStandInServer
    private lateinit var filesDir: File
    private lateinit var builder: ObdResourceSetBuilder

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        NXPApplicationConfigManager.getInstance().initialize(app)
        NUIObdStateMachine.reset()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 100

        // Workers start synchronously on the task thread of WorkManager in tests.
        val sync = Executor { it.run() }
        WorkManagerImpl.setDelegate(null)
        WorkManager.initialize(app, Configuration.Builder().setExecutor(sync).build())

        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(
            connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        )
        setFreeSpace(1L shl 34)

        filesDir = File(app.cacheDir, "obd-server").apply { mkdirs() }
        builder = ObdResourceSetBuilder(filesDir)
        builder.build("v1", v1Files)
        files = ObdFileStandInServer(filesDir).start()
        gameInfo = ObdGameInfoStandInServer().start()
        publish("v1")
        NXPApplicationConfigManager.getInstance().setSetting("server.Obd", gameInfo.baseUrl)
    }

    @After
    fun tearDown() {
        // Lets the last worker finish and its events reach their collectors before the looper is
        // reset for the next test.
        waitDownloadWorkFinished()
        files.close()
        gameInfo.close()
    }

    private fun publish(manifestName: String, mandatory: String = "99", optional: String = "99") =
        gameInfo.putGame(
            APP_ID, files.setupFileUrl, manifestName, mandatory, optional,
            executionInfo = "exec-$manifestName", buildUpdateUrl = "https://store.example/app"
        )

    private fun setFreeSpace(bytes: Long) {
        val blocks = bytes / 4096
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), blocks.toInt().coerceAtLeast(1), blocks.toInt(), blocks.toInt())
    }

    private fun waitMain(timeoutMs: Long = 60_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The result is emitted inside the worker, before WorkManager records the work as finished; a
     * download enqueued (KEEP) before that is dropped, so each download waits for it.
     */
    private fun waitDownloadWorkFinished() {
        val works = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("GSDownloadWorker").get() }
        waitMain(30_000) { works().all { it.state.isFinished } }
    }

    private fun initialize(): NXToyResult {
        var result: NXToyResult? = null
        NPObd.initialize(app, APP_ID) { result = it }
        waitMain { result != null }
        return result!!
    }

    private fun checkBuildVersion(): NPObdCheckBuildVersionResult {
        var result: NPObdCheckBuildVersionResult? = null
        NPObd.checkBuildVersion(app) { result = it }
        waitMain { result != null }
        return result!!
    }

    private fun checkResource(groups: Array<String> = arrayOf("stage1")): NPObdCheckResourceResult {
        var result: NPObdCheckResourceResult? = null
        NPObd.checkResource(app, groups, null) { result = it }
        waitMain { result != null }
        return result!!
    }

    private class Download {
        var result: NPObdDownloadResourceResult? = null
        val downloaded = mutableListOf<NPObdDownloadResourceDownloaded>()
        var lastProgressBytes = 0L
    }

    private fun download(busyHost: Boolean = false): Download {
        val run = Download()
        NPObd.downloadResource(
            app,
            { run.lastProgressBytes = it.downloadInformation.downloadedBytes },
            { run.downloaded.add(it) },
            { run.result = it }
        )
        // A busy host holds the main thread from the first object until every file is in, so the
        // events queue up.
        if (busyHost) {
            waitMain { files.requestLog.any { it.endsWith(".nxgz") } }
            while (NUIObd.downloadResources.isNotEmpty()) Thread.sleep(5)
        }
        waitMain(120_000) { run.result != null }
        waitDownloadWorkFinished()
        return run
    }

    /** initialize, checkBuildVersion, checkResource and downloadResource, as a host runs them. */
    private fun fullDownload(groups: Array<String> = arrayOf("stage1"), busyHost: Boolean = false): Download {
        assertEquals(0, initialize().errorCode)
        assertEquals(0, checkBuildVersion().errorCode)
        assertEquals(0, checkResource(groups).errorCode)
        return download(busyHost)
    }

    private fun resourceFile(path: String) = File(NPObd.getResourcePath(app, path))

    @Test
    fun initializeFetchesGameInformationAndManifest() {
        val external = app.getExternalFilesDir(null)!!
        File(external, "PUB/Resource/legacy.txt").apply { parentFile!!.mkdirs() }.writeText("old")

        val result = initialize()

        assertEquals(0, result.errorCode)
        assertTrue(gameInfo.requestLog.single().contains("applicationId=$APP_ID"))
        assertTrue(files.requestLog.contains("v1"))
        // Resources of the older layout are moved under OBD.
        assertEquals("old", resourceFile("legacy.txt").readText())
        assertFalse(File(external, "PUB").exists())
    }

    @Test
    fun initializeReportsServerErrorAndLaterCallsAreRefused() {
        gameInfo.failWithStatus = 500

        assertEquals(500016, initialize().errorCode)
        // Initialize failed, so the sequence is back at New.
        assertEquals(500001, checkBuildVersion().errorCode)
    }

    @Test
    fun deepLinkTokenAndServerReachGameInformation() {
        gameInfo.requiredToken = "t0k"
        assertEquals(500204, initialize().errorCode)

        NPObd.onNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("game://path?server=stage&token=t0k")))

        assertEquals(0, initialize().errorCode)
        assertTrue(gameInfo.requestLog.last().contains("environment=stage"))
    }

    @Test
    fun checkBuildVersionComparesTheAppVersionCode() {
        publish("v1", mandatory = "99", optional = "100")
        initialize()
        assertEquals(NPObdBuildVersionStatus.UpdateAvailable, checkBuildVersion().resultSet!!.status)

        publish("v1", mandatory = "100")
        initialize()
        val needed = checkBuildVersion().resultSet!!
        assertEquals(NPObdBuildVersionStatus.UpdateNeeded, needed.status)
        assertTrue(needed.message.isNotEmpty())
    }

    @Test
    fun callsOutOfOrderAreRefused() {
        initialize()
        var result: NPObdDownloadResourceResult? = null
        NPObd.downloadResource(app, null, null) { result = it }
        waitMain { result != null }

        assertEquals(500017, result!!.errorCode)
    }

    @Test
    fun checkResourceListsTheFilesToDownloadWithTheirSizes() {
        initialize()
        checkBuildVersion()
        val result = checkResource()

        val resultSet = result.resultSet!!
        assertEquals(NPObdResourceStatus.UpdateNeeded, resultSet.status)
        // Root files and the requested group only; stage2 is not asked for.
        assertEquals(3, resultSet.downloadInformation.totalDownloadFileCount)
        assertEquals((BIG.size + SETTINGS.size + MAP.size).toLong(), resultSet.downloadInformation.totalDownloadBytes)
    }

    @Test
    fun downloadResourceInstallsAndVerifiesEveryFile() {
        val run = fullDownload(busyHost = true)

        assertEquals(0, run.result!!.errorCode)
        assertEquals("v1", run.result!!.resultSet!!.version)
        assertArrayEquals(BIG, resourceFile("big.bin").readBytes())
        assertArrayEquals(MAP, resourceFile("stage1/map.dat").readBytes())
        assertEquals("", NPObd.getResourcePath(app, "stage2/a.txt"))
        // The large file came as two objects.
        val b64 = ObdResourceSetBuilder.b64("big.bin")
        assertEquals(2, files.requestLog.count { it.startsWith("$b64.") && it.endsWith(".nxgz") })
        // One event per file, each with the file's own path.
        assertEquals(
            listOf("big.bin", "config/settings.json", "stage1/map.dat").map { it to resourceFile(it).path },
            run.downloaded.map { it.fileName to it.filePath }.sortedBy { it.first }
        )
        assertTrue(run.lastProgressBytes > 0)
    }

    @Test
    fun checkResourceVersionIsLatestAfterDownload() {
        var result: NPObdCheckResourceVersionResult? = null
        initialize()
        NPObd.checkResourceVersion(app, arrayOf("stage1")) { result = it }
        waitMain { result != null }
        assertEquals(NPObdResourceStatus.UpdateNeeded, result!!.resultSet!!.status)

        fullDownload()
        result = null
        initialize()
        NPObd.checkResourceVersion(app, arrayOf("stage1")) { result = it }
        waitMain { result != null }

        assertEquals(NPObdResourceStatus.Latest, result!!.resultSet!!.status)
    }

    @Test
    fun downloadResumesACutObjectFromItsOffset() {
        files.cutPrefix = ObdResourceSetBuilder.b64("big.bin") + ".0."
        files.cutAfterBytes = 100_000
        val failed = fullDownload()
        assertEquals(500008, failed.result!!.errorCode)

        val run = fullDownload()

        assertEquals(0, run.result!!.errorCode)
        assertTrue(files.requestLog.any { it.endsWith("bytes=100000-") })
        assertArrayEquals(BIG, resourceFile("big.bin").readBytes())
        assertArrayEquals(SETTINGS, resourceFile("config/settings.json").readBytes())
    }

    @Test
    fun updatesComeAsDeltasOrInFullWhenNoDiffExists() {
        val v1 = ObdResourceSetBuilder.ResourceSet("v1", v1Files)
        fullDownload()
        val bigV2 = BIG.copyOf().also { it[33_554_432 + 10] = 7; it[33_554_432 + 11] = 8 }
        builder.build("v2", v1Files + ("" to mapOf("big.bin" to bigV2, "config/settings.json" to SETTINGS)), v1)
        publish("v2")
        files.requestLog.clear()

        assertEquals(0, fullDownload().result!!.errorCode)
        val big = ObdResourceSetBuilder.b64("big.bin")
        assertTrue(files.requestLog.any { it.startsWith(big) && it.endsWith(".nxdelta") })
        assertTrue(files.requestLog.none { it.startsWith(big) && it.endsWith(".nxgz") })
        assertArrayEquals(bigV2, resourceFile("big.bin").readBytes())

        // v3 has no diff manifest against v2: the changed object is fetched in full.
        val bigV3 = bigV2.copyOf().also { it[5] = 9 }
        val v3 = ObdResourceSetBuilder.ResourceSet("v3", v1Files + ("" to mapOf("big.bin" to bigV3, "config/settings.json" to SETTINGS)))
        builder.build("v3", v3.groups)
        publish("v3")
        files.requestLog.clear()

        assertEquals(0, fullDownload().result!!.errorCode)
        assertTrue(files.requestLog.contains("v3-v2"))
        assertTrue(files.requestLog.none { it.endsWith(".nxdelta") })
        // Only the changed object; the unchanged one is copied from the installed file.
        assertEquals(1, files.requestLog.count { it.endsWith(".nxgz") })
        assertArrayEquals(bigV3, resourceFile("big.bin").readBytes())

        // After a check of another group, checkResourceVersion fetches stage1's diff for its delta.
        assertEquals(0, checkResource(arrayOf("stage2")).errorCode)
        val mapV4 = MAP.copyOf().also { it[7] = 1 }
        // stage1 was last installed at v1, so its diff manifest is v4-v1.
        builder.build("v4", v3.groups + ("stage1" to mapOf("stage1/map.dat" to mapV4)), v1)
        publish("v4")
        files.requestLog.clear()
        initialize()
        var version: NPObdCheckResourceVersionResult? = null
        NPObd.checkResourceVersion(app, arrayOf("stage1")) { version = it }
        waitMain { version != null }
        checkBuildVersion()
        checkResource()

        assertEquals(0, download().result!!.errorCode)
        val map = ObdResourceSetBuilder.b64("stage1/map.dat")
        assertTrue(files.requestLog.any { it.startsWith(map) && it.endsWith(".nxdelta") })
        assertArrayEquals(mapV4, resourceFile("stage1/map.dat").readBytes())
    }

    @Test
    fun aGroupUpdateAfterARestartSavesEveryEntry() {
        builder.build("v2", mapOf("stage1" to mapOf("stage1/map.dat" to MAP)))
        publish("v2")
        fullDownload()
        val stage1 = (1..250).associate { "stage1/f$it.txt" to "file $it".toByteArray() } + ("stage1/map.dat" to MAP)
        builder.build("v3", mapOf("stage1" to stage1))
        publish("v3")
        // Held responses come in bursts, so the download threads add their entries at once; this
        // download reads the local manifest back from disk, as after a restart.
        files.delayMillis = 20
        assertEquals(0, fullDownload().result!!.errorCode)

        val saved = JSONObject(File(app.getExternalFilesDir(null), "OBD/Manifest/localManifest").readText())
        assertEquals(251, saved.getJSONObject("sub_groups").getJSONObject("stage1").length())
    }

    @Test
    fun filesMovedAtOnceIntoANewFolderAllArrive() {
        // As the download threads install the files of a new folder.
        val root = File(app.cacheDir, "moves")
        repeat(20) { round ->
            val barrier = CyclicBarrier(8)
            val moved = BooleanArray(8)
            (0 until 8).map { i ->
                val source = File(root, "$round.$i").apply { parentFile!!.mkdirs(); writeText("$i") }
                thread { barrier.await(); moved[i] = NUIObdFile(source.path).moveTo("$root/new$round/$i") }
            }.forEach { it.join() }
            assertTrue(moved.all { it })
        }
    }

    @Test
    fun aWrongObjectHashFailsTheDownload() {
        val b64 = ObdResourceSetBuilder.b64("stage1/map.dat")
        val good = filesDir.listFiles()!!.single { it.name.startsWith("$b64.0.") }
        // Another slice's zlib bytes under this object's name.
        filesDir.listFiles()!!.single { it.name.startsWith(ObdResourceSetBuilder.b64("config/settings.json") + ".0.") }
            .copyTo(good, overwrite = true)

        val run = fullDownload()

        assertEquals(500010, run.result!!.errorCode)
        assertEquals("", NPObd.getResourcePath(app, "stage1/map.dat"))
    }

    @Test
    fun downloadNeedsFreeSpace() {
        setFreeSpace(4096L * 100)

        val run = fullDownload()

        assertEquals(500007, run.result!!.errorCode)
    }

    @Test
    fun validateResourceFindsACorruptedFile() {
        fullDownload()
        resourceFile("stage1/map.dat").writeBytes(ByteArray(10))
        var result: NXToyResult? = null
        var progressTotal = 0

        initialize()
        NPObd.validateResource(app, arrayOf("stage1"), { progressTotal = it.total }) { result = it }
        waitMain { result != null }

        assertEquals(500014, result!!.errorCode)
        assertEquals(3, progressTotal)
        assertEquals("", NPObd.getResourcePath(app, "stage1/map.dat"))
        assertEquals(NPObdResourceStatus.UpdateNeeded, run { initialize(); checkBuildVersion(); checkResource() }.resultSet!!.status)
    }

    @Test
    fun getExecutionInfoReturnsTheGameExecutionInfo() {
        initialize()
        var result: NPObdGetExecutionInfoResult? = null

        NPObd.getExecutionInfo(app) { result = it }
        waitMain { result != null }

        assertEquals("exec-v1", result!!.resultSet!!.executionInfo)
    }

    @Test
    fun openStoreOpensTheBuildUpdateUrl() {
        initialize()

        NPObd.openStore(app)

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://store.example/app", intent.dataString)
    }

    @Test
    fun wifiNotificationIsQueuedUntilTheNextInitialize() {
        initialize()
        NPObd.registerForWiFiConnectedNotification(app, "Ready on Wi-Fi", 0)
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("GSWifiConnectNotifyWorker").get().single() }
        waitMain { work().state == WorkInfo.State.ENQUEUED || work().state.isFinished }
        assertFalse(work().state == WorkInfo.State.CANCELLED)

        initialize()

        assertEquals(WorkInfo.State.CANCELLED, work().state)
    }

    @Test
    fun removeAllResourceDeletesTheDownloadedFiles() {
        fullDownload()

        assertTrue(NPObd.removeAllResource(app))
        assertEquals("", NPObd.getResourcePath(app, "big.bin"))
    }

    @Test
    fun removingTheTaskCancelsTheDownload() {
        initialize()
        checkBuildVersion()
        checkResource()
        // Object responses are held far longer than the cancel takes, so the download can't
        // finish first.
        files.delayMillis = 30_000
        var result: NPObdDownloadResourceResult? = null
        NPObd.downloadResource(app, null, null) { result = it }
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("GSDownloadWorker").get().single() }
        // RUNNING is recorded before the worker's doWork starts, and a worker cancelled before that
        // never reports; an object request shows the download under way.
        waitMain { files.requestLog.any { it.endsWith(".nxgz") } }
        assertEquals(WorkInfo.State.RUNNING, work().state)

        Robolectric.buildService(NUIObdTaskSwipeDetectorService::class.java).create().get().onTaskRemoved(null)

        waitMain { result != null }
        assertEquals(WorkInfo.State.CANCELLED, work().state)
        assertEquals(500008, result!!.errorCode)
        assertEquals("", NPObd.getResourcePath(app, "big.bin"))
    }

    companion object {
        const val APP_ID = "obd-test-app"

        /** Just over 32 MiB, so it is cut into two objects. */
        val BIG: ByteArray by lazy {
            val random = java.util.Random(7)
            ByteArray(33_554_432 + 65_536) { (random.nextInt(16) + 'a'.code).toByte() }
        }
        val SETTINGS = "{\"quality\":\"high\"}".toByteArray()
        val MAP: ByteArray = ByteArray(200_000) { (it % 251).toByte() }
        val A_TXT = "stage two".toByteArray()

        val v1Files: Map<String, Map<String, ByteArray>> by lazy {
            mapOf(
                "" to mapOf("big.bin" to BIG, "config/settings.json" to SETTINGS),
                "stage1" to mapOf("stage1/map.dat" to MAP),
                "stage2" to mapOf("stage2/a.txt" to A_TXT)
            )
        }
    }
}
