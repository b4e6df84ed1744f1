/*
 * Prepares and runs resource downloads for the app. It fetches game information and the live
 * manifest, loads the locally stored manifest and any diff manifests, and then decides for each
 * resource whether it is current, needs a full download or can be patched from a delta. The
 * resulting download list is handed to a WorkManager worker. The steps are linked only through the
 * mutable fields of the singleton, so the expected order is initialize, then checkBuildVersion and
 * checkResource, then downloadResource. Lifecycle callbacks registered in init cancel the download
 * worker and read deep-link parameters. The public entry points do their work on
 * Dispatchers.Default and post results to the main thread.
 */
package com.callalin.platform.ui.obd

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.extensions.isDigitsOnly
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.obd.NXPObd
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.file.NUIObdFile.Companion.Path
import com.callalin.platform.ui.obd.log.NUIObdNXLog
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.obd.log.NUIObdPlexLog.PlexLogFunction
import com.callalin.platform.ui.obd.manifest.FileEntry
import com.callalin.platform.ui.obd.manifest.NUIObdManifestInfo
import com.callalin.platform.ui.obd.model.NUIObdDownloadInformation
import com.callalin.platform.ui.obd.worker.NUIObdDispatchLocalPushWorker
import com.callalin.platform.ui.obd.worker.NUIObdDownloadSharedFlow
import com.callalin.platform.ui.obd.worker.NUIObdDownloadWorker
import com.callalin.platform.ui.obd.worker.NUIObdNotify
import com.callalin.platform.ui.obd.worker.NUIObdTaskSwipeDetectorService
import com.callalin.platform.ui.obd.worker.resource.NUIObdDownloadResourceInfo
import com.callalin.platform.ui.obd.worker.resource.NUIObdResourceObject
import com.callalin.platform.ui.util.NUILocaleManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * As an object, its fields live for the whole process, so every call sees what earlier calls left
 * behind until initializeProperty or a new check resets it.
 */
@ExcludeFromDocs
internal object NUIObd {

    /**
     * Unique work names and a shared tag; both workers are enqueued with ExistingWorkPolicy.KEEP
     * under these names, so a second request while one is pending under the same name is dropped.
     */
    private const val GS_DOWNLOAD_WORKER = "GSDownloadWorker"
    private const val GS_WIFI_CONNECT_NOTIFY_WORKER = "GSWifiConnectNotifyWorker"
    private const val GS_ONE_BUILD_DEPLOY = "GSOneBuildDeploy"

    /**
     * Overwritten by every workerCancel call; it is true only when the cancel came from a
     * finishing activity being destroyed.
     */
    var isApplicationFinishing: Boolean = false
    /**
     * Default marketId for all PlexLog helpers below; initializeProperty clears it.
     */
    var applicationId: String = ""
    /**
     * Stays null until game information is stored; downloadResource, openStore, checkBuildVersion
     * and addDownloadResource all read it.
     */
    var gameInformation: NXPGetGameInformationResponse? = null
    /**
     * Set by getManifestInformation only after the live manifest downloads and parses; public
     * checkResource fails with Uninitialized while it is null.
     */
    var liveManifest: NUIObdManifestInfo? = null
    /**
     * Starts as an empty manifest and is replaced by getLocalManifest with the contents of the
     * on-disk "localManifest" file.
     */
    var localManifest: NUIObdManifestInfo = NUIObdManifestInfo()
    /**
     * Filled from deep-link query parameters in handleIntent and passed to every PlexLog call;
     * initializeProperty does not reset it.
     */
    var environment: String = ""
    var webToken: String = ""
    /**
     * Diff manifests keyed by group name, with "default" for top-level files; a null value means
     * the server had no diff manifest (DownloadNotFound).
     */
    val diffManifestMap = mutableMapOf<String, NUIObdManifestInfo?>()
    /**
     * Filled by analyzeResource through addDownloadResource; both lists are cleared at the start
     * of every public checkResource.
     */
    val downloadResources = mutableListOf<NUIObdDownloadResourceInfo>()
    /**
     * Local files that are absent from the live manifest, added in the completion step of a
     * resource check.
     */
    val deleteResources = mutableListOf<NUIObdDownloadResourceInfo>()
    /**
     * Totals summed from downloadResources when a resource check completes; downloadResource uses
     * totalBytes for the storage check.
     */
    var downloadInformation: NUIObdDownloadInformation = NUIObdDownloadInformation()
    /**
     * Replaced after each check by the groups that need an update ("default" included when
     * top-level files do); initialize reuses it to choose diff manifests.
     */
    var downloadGroups = mutableSetOf<String>()
    /**
     * Starts as ERROR, so downloadResource refuses to start until checkBuildVersion has run with
     * game information present.
     */
    var buildVersionStatus: BuildVersionStatus = BuildVersionStatus.ERROR
    /**
     * Coroutine started by the last downloadResource call; it is cancelled before a new one is
     * launched so only one set of listeners stays active.
     */
    private var sharedFlowCollectJob: Job? = null
    /**
     * Time in milliseconds of the last progress notification, used to throttle
     * notifyDownloadProgress.
     */
    private var notifyProgressTime = 0L

    /**
     * Runs on first access to the object and registers the lifecycle hooks once per process.
     */
    init {
        // When the application callback fires, any leftover download worker is cancelled, the
        // state machine receives the application context and pending PlexLog entries are
        // retransmitted.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks {
            ToyLog.dd("NUIObd ApplicationLifecycleCallbacks, application: $it")
            workerCancel(it.applicationContext)

            NUIObdStateMachine.setApplicationContext(it.applicationContext)
            NUIObdPlexLog.retransmitPlexLog(it.applicationContext)
        }
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(object : NXPActivityLifecycleCallbackAdapter() {
            override fun onActivityStarted(activity: Activity) {
                ToyLog.d(OBD.OBD, "onActivityStarted activity:$activity")
                // Every started activity has its launch intent checked, so deep-link parameters
                // are picked up whichever activity opens first.
                handleIntent(activity.intent)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // isFinishing separates a real finish from a destroy caused by a configuration
                // change, so the worker is cancelled only in the first case.
                if (activity.isFinishing) {
                    ToyLog.dd("onActivityDestroyed activity finishing!!")
                    workerCancel(activity.applicationContext, isFinishing = true)
                }
            }
        })
    }

    /**
     * Only URIs whose host is "path" are used; a missing server or token parameter becomes an
     * empty string and overwrites the earlier value.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.let { intentData ->
            ToyLog.d(OBD.OBD, "handleIntent intent:$intentData")

            intentData.data?.let { uri ->
                if (uri.host == "path") {
                    environment = uri.getQueryParameter("server") ?: ""
                    webToken = uri.getQueryParameter("token") ?: ""
                }
            }
        }
    }

    /**
     * Resets the state of a previous check; localManifest, environment, webToken, downloadGroups
     * and isApplicationFinishing are left unchanged.
     */
    internal fun initializeProperty() {
        applicationId = ""
        gameInformation = null
        buildVersionStatus = BuildVersionStatus.ERROR
        liveManifest = null
        diffManifestMap.clear()
        downloadResources.clear()
        deleteResources.clear()
        downloadInformation = NUIObdDownloadInformation()
    }

    /**
     * Only the plain name and its base64 form are recorded; delete entries carry no size, URL or
     * objects.
     */
    internal fun addDeleteResource(fileName: String) {
        ToyLog.dd("Add delete resource : $fileName")

        deleteResources.add(
            NUIObdDownloadResourceInfo(
                resourceName = fileName,
                resourceEncodingName = fileName.base64EncodeStr()
            )
        )
    }

    /**
     * Result has no flatMap of its own; block runs only on success, and a failure passes through
     * unchanged.
     */
    private inline fun <T, R> Result<T>.flatMap(block: (T) -> Result<R>): Result<R> {
        val exception = exceptionOrNull() ?: return block(getOrThrow())

        return Result.failure(exception)
    }

    /**
     * Maps every failure to one of two localized errors: UnAuthorizedUser keeps its code with the
     * unknown-error text, and any other code becomes NetworkFailed. A success is returned
     * unchanged.
     */
    internal suspend fun getGameInformation(
        applicationContext: Context,
        applicationId: String,
        environment: String,
        webToken: String
    ): Result<NXPGetGameInformationResponse> {
        // onFailure is inline, so the returns inside its lambda leave getGameInformation itself;
        // the failure must be an NXPError or the cast throws.
        return NXPObd().getGameInformation(applicationId, environment, webToken).onFailure {
            when ((it as NXPError).errorCode) {
                NUIObdErrorCode.UnAuthorizedUser.code -> return Result.failure(
                    NXPError(
                        NUIObdErrorCode.UnAuthorizedUser.code,
                        NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_common_error_unknown)
                    )
                )

                else -> return Result.failure(
                    NXPError(
                        NUIObdErrorCode.NetworkFailed.code,
                        NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_common_error_network)
                    )
                )
            }
        }
    }

    /**
     * Suspends until completeCallback resumes the continuation. The live manifest is walked either
     * by restoreManifest or, when the local manifest was created locally, by the loops below. Each
     * resource goes through analyzeResource, and the result maps each checked group name (with
     * "default" for top-level files) to its worst status.
     */
    private suspend fun checkResource(
        applicationContext: Context,
        liveManifest: NUIObdManifestInfo,
        liveManifestName: String,
        downloadGroups: Array<String>,
        onProgress: (currentCount: Int, totalCount: Int) -> Unit
    ): Result<Map<String, ResourceStatus>> = suspendCancellableCoroutine<Result<Map<String, ResourceStatus>>> { continuation ->
        val resourcePath = NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE)
        // Snapshot of the files already in the resource directory, compared later with the live
        // names to find stale files.
        val resourceFiles = NUIObdFile.getFileList(resourcePath).toMutableList()
        // Every requested group starts out as Latest and is downgraded only by a resource that is
        // not current.
        val resourceStatusMap: MutableMap<String, ResourceStatus> = downloadGroups
            .associate { it to ResourceStatus.Latest }
            .toMutableMap()
        val validateResult = mutableMapOf<String, ResourceStatus>()

        // Requested groups that the live manifest does not define are dropped here and never
        // appear in the result; map is used only for its side effect.
        resourceStatusMap.map {
            if (liveManifest.getSubGroupsKeys().contains(it.key)) {
                validateResult[it.key] = it.value
            }
        }

        // Top-level files are always checked, whatever groups were requested.
        validateResult["default"] = ResourceStatus.Latest

        // Resources of the default group are reported with an empty group name.
        val progressCallback = { totalCount: Int, currentCount: Int, resourceName: String, localExists: Boolean, groupName: String ->
            val status = analyzeResource(applicationContext, resourceName, localExists, groupName)
            val statusKey = groupName.ifEmpty { "default" }

            if (status != ResourceStatus.Latest && validateResult[statusKey] != ResourceStatus.ERROR) {
                // A group's status only gets worse: once ERROR it stays. Example: resource A gives
                // UpdateNeeded and then B gives ERROR, so the group ends as ERROR; in the reverse
                // order ERROR blocks the later UpdateNeeded, so it also ends as ERROR.
                validateResult[statusKey] = status
            }

            onProgress(currentCount, totalCount)
        }

        // Live names are taken from the top-level files and from every subgroup, requested or not,
        // so files of groups that were not checked are not scheduled for deletion.
        val completeCallback = {
            val liveResourceNames = (liveManifest.files?.keys.orEmpty() +
                    liveManifest.subGroups?.values?.flatMap { it.keys }.orEmpty()).map { it.base64DecodeStr() }

            // Local resources that no longer exist in the live manifest are scheduled for deletion.
            resourceFiles.filterNot { it in liveResourceNames }.forEach {
                addDeleteResource(it)
            }

            this@NUIObd.downloadGroups = validateResult.filter { it.value == ResourceStatus.UpdateNeeded }.keys.toMutableSet()
            downloadInformation = NUIObdDownloadInformation(
                totalDownloadBytes = downloadResources.sumOf { it.size },
                totalDownloadFileCount = downloadResources.size
            )

            ToyLog.dd("Resource check completed : $liveManifestName")

            continuation.resume(Result.success(validateResult.toMap()))
        }

        // When the local manifest was not built locally, the walk is delegated to restoreManifest
        // with the same progress and completion callbacks.
        if (localManifest.isLocalCreated.not()) {
            localManifest.restoreManifest(
                applicationContext,
                liveManifest,
                downloadGroups,
                progressCallback,
                completeCallback
            )
        } else {
            // Counts top-level files plus the files of requested groups only. Example: 3 top-level
            // files, requested group "a" with 2 files and unrequested "b" with 5 gives 5.
            val totalCount = (liveManifest.files?.size ?: 0) + (liveManifest.subGroups?.filter {
                it.key in downloadGroups
            }?.values?.sumOf { it.size } ?: 0)

            var currentCount = 0

            // Manifest keys are base64-encoded names; the decoded name is the file name inside the
            // resource directory.
            liveManifest.files?.keys?.forEach { resourceName ->
                val encodingFileName = resourceName.base64DecodeStr()
                progressCallback.invoke(
                    totalCount,
                    ++currentCount,
                    resourceName,
                    NUIObdFile("$resourcePath/$encodingFileName").exists(),
                    ""
                )
            }

            // A requested group that the live manifest lacks yields null here and contributes no
            // progress steps.
            downloadGroups.forEach { groupName ->
                liveManifest.subGroups?.get(groupName)?.forEach { resourceName ->
                    val encodingFileName = resourceName.key.base64DecodeStr()
                    progressCallback.invoke(
                        totalCount,
                        ++currentCount,
                        resourceName.key,
                        NUIObdFile("$resourcePath/$encodingFileName").exists(),
                        groupName
                    )
                }
            }

            // On this path every resource is analysed synchronously, so the continuation is
            // resumed before the suspended call returns.
            completeCallback.invoke()
        }
    }

    /**
     * Returns ERROR when there is no live manifest, when the name resolves outside the resource
     * directory or when the live manifest lacks the entry. It returns Latest when the local
     * objects equal the live ones or a download already completed. Otherwise it returns
     * UpdateNeeded, and as a side effect the resource is appended to downloadResources.
     */
    internal fun analyzeResource(
        applicationContext: Context,
        resourceFileName: String,
        statusLocal: Boolean,
        groupName: String
    ): ResourceStatus {
        val curLiveManifest = liveManifest ?: return ResourceStatus.ERROR

        // Rejects decoded names that escape the resource directory, for example one starting with
        // "../".
        if (isInResourcePath(applicationContext, resourceFileName.base64DecodeStr()).not()) {
            ToyLog.dd("Resource name is outside the resource directory : $resourceFileName(group = ${groupName.ifEmpty { "default" }})")
            return ResourceStatus.ERROR
        }

        // The diff manifest for the resource's group, or null when none was fetched or the server
        // had none.
        val difManifest = diffManifestMap[groupName.ifEmpty { "default" }]
        var liveFileEntry = curLiveManifest.getFileEntry(
            groupName = groupName,
            encodingName = resourceFileName
        )

        if (liveFileEntry == null) {
            ToyLog.dd("Not found live file entry : $resourceFileName(group = ${groupName.ifEmpty { "default" }})")
            return ResourceStatus.ERROR
        }

        var localFileEntry = localManifest.getFileEntry(
            groupName = groupName,
            encodingName = resourceFileName
        )

        var difFileEntry: FileEntry? = null

        // The file is on disk but unknown to the local manifest, so an entry is built from the
        // file and stored so the comparison below has local objects to use.
        if (statusLocal && localFileEntry == null) {
            ToyLog.dd("[analyzeResource] The resource exists locally, but there is no information in LocalManifest.")

            localManifest.createFileEntry(
                filePath = "${NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE)}/${resourceFileName.base64DecodeStr()}"
            ) { createdFileEntry ->
                localFileEntry = createdFileEntry

                localManifest.setFileEntry(
                    groupName = groupName,
                    encodingName = resourceFileName,
                    fileEntry = createdFileEntry
                )
            }
        }

        // A resource missing locally is downloaded in full.
        if (statusLocal) {
            // Object maps are compared by equality, so the same indices with the same hashes mean
            // the local copy is current.
            if (liveFileEntry!!.objects != localFileEntry?.objects) {
                // With a diff entry, the delta objects are checked through
                // checkDownloadedResource; a non-null result means delta objects are still
                // missing.
                difFileEntry = difManifest?.getFileEntry(resourceFileName)?.let { diffFileEntry ->
                    checkDownloadedResource(applicationContext, resourceFileName, diffFileEntry, liveFileEntry!!.hash, true)
                }

                if (difFileEntry != null) {
                    // The rebuilt entry keeps only size and hash, so addDownloadResource queues no
                    // full objects and the download relies on the delta list.
                    liveFileEntry = FileEntry(
                        uncompressedSize = liveFileEntry!!.uncompressedSize,
                        hash = liveFileEntry!!.hash
                    )
                } else {
                    // Without a usable delta, unchanged objects are first copied into the download
                    // file so that only changed objects remain to fetch; a null result means the
                    // file was assembled, verified and moved, giving Latest.
                    copyResourceObject(applicationContext, resourceFileName, liveFileEntry, localFileEntry)

                    liveFileEntry = checkDownloadedResource(applicationContext, resourceFileName, liveFileEntry!!, liveFileEntry!!.hash)
                }
            } else {
                difFileEntry = null
                // Identical objects: nothing is queued and the result is Latest.
                liveFileEntry = null
            }
        }

        liveFileEntry?.let {
            addDownloadResource(
                applicationContext = applicationContext,
                resourceFileName = resourceFileName,
                fileEntry = it,
                downloadGroup = groupName,
                isDeltaResource = difFileEntry != null,
                difFileEntry = difFileEntry
            )
        }

        return if (liveFileEntry == null) ResourceStatus.Latest else ResourceStatus.UpdateNeeded
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The strict prefix with a separator rejects
     * the directory itself and siblings such as "resource2" next to "resource". Any exception
     * yields false.
     */
    private fun isInResourcePath(applicationContext: Context, fileName: String): Boolean {
        return runCatching {
            val baseDirectory = File(NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE)).canonicalFile
            val targetFile = File(baseDirectory, fileName).canonicalFile

            targetFile.path.startsWith(baseDirectory.path + File.separator)
        }.getOrDefault(false)
    }

    /**
     * For each live object whose hash matches the local object at the same index, the bytes of
     * that object are copied from the installed file into the download-path file at the same
     * offset. The work stops early when either entry is null or the installed file is missing.
     */
    private fun copyResourceObject(
        applicationContext: Context,
        resourceFileName: String,
        liveFileEntry: FileEntry?,
        localFileEntry: FileEntry?
    ) {
        if (liveFileEntry == null || localFileEntry == null) {
            return
        }

        val resourceFile = NUIObdFile(NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE), resourceFileName.base64DecodeStr())
        val destPath = NUIObdFile.getSystemPath(applicationContext, Path.DOWNLOAD)

        if (resourceFile.exists().not()) {
            return
        }

        val allTempResourceRequestFile = NUIObdFile(destPath, resourceFileName, isCreate = true)

        // Objects unchanged since the local version are copied into the download file in 32 MiB blocks.
        liveFileEntry.objects.forEach {
            if (localFileEntry.objects[it.key] == it.value) {
                // The object index selects a 32 MiB window; index "2" starts at 67,108,864.
                val startReadOffset = it.key.toInt() * 33554432L
                val resourceFileSize = resourceFile.length()

                // Objects whose start lies beyond the installed file's end have nothing to copy
                // and are skipped.
                if (startReadOffset >= resourceFileSize) {
                    return@forEach
                }

                // The last object may be shorter: for a 70,000,000-byte file, index 2 copies
                // 70,000,000 − 67,108,864 = 2,891,136 bytes.
                val objectFileSize = min(33554432L, resourceFileSize - startReadOffset)

                ToyLog.dd("Copy to ${it.value} object($objectFileSize)")

                var readOffset = 0L

                while (objectFileSize > readOffset) {
                    try {
                        val currentReadOffset = startReadOffset + readOffset
                        // Reads go in 64 KiB blocks, so a 32 MiB object takes 512 reads.
                        val blockSize = 64L * 1024L

                        resourceFile.read(currentReadOffset, blockSize).let { block ->
                            if (block.isEmpty()) {
                                // An empty read ends this object early and moves on to the next
                                // object.
                                return@forEach
                            }

                            allTempResourceRequestFile.write(currentReadOffset, block, block.size)

                            readOffset += block.size
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        functionErrorPlexLog(error = e)
                        break
                    }
                }
            }
        }
    }

    /**
     * Builds one download entry per resource, with one NUIObdResourceObject per object. remain
     * subtracts the bytes already in the partial .compressed temp file so the worker can resume. A
     * delta object list is added only when delta mode was chosen and the installed file still
     * exists.
     */
    private fun addDownloadResource(
        applicationContext: Context,
        resourceFileName: String,
        fileEntry: FileEntry,
        downloadGroup: String = "",
        isDeltaResource: Boolean = false,
        difFileEntry: FileEntry? = null
    ) {
        val downloadObjectList = mutableListOf<NUIObdResourceObject>()

        fileEntry.objects.forEach {
            // A missing object size counts as 0.
            val resourceObjectSize = fileEntry.objectSizes[it.key]?.toInt() ?: 0
            // Example: an object of 1,000,000 bytes with a 400,000-byte partial temp file gets a
            // remain of 600,000.
            val downloadedSize = getDownloadedResourceSize(applicationContext, resourceFileName, it.key, it.value)
            val resourceObjectHash = it.value
            val resourceObjectIndex = it.key.toInt()

            downloadObjectList.add(
                NUIObdResourceObject(
                    size = resourceObjectSize,
                    remain = resourceObjectSize - downloadedSize,
                    index = resourceObjectIndex,
                    hash = resourceObjectHash
                )
            )
        }

        var deltaResourceObjectList: MutableList<NUIObdResourceObject>? = null

        if (isDeltaResource && difFileEntry != null) {
            val resourcePath = NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE)
            val decodeResourceFileName = resourceFileName.base64DecodeStr()
            val localResourceFile = NUIObdFile(resourcePath, decodeResourceFileName)

            if (localResourceFile.exists()) {
                val deltaObjects = mutableListOf<NUIObdResourceObject>()

                difFileEntry.objects.forEach {
                    val resourceObjectSize = difFileEntry.objectSizes[it.key]?.toInt() ?: 0
                    val downloadedSize = getDownloadedResourceSize(applicationContext, resourceFileName, it.key, it.value)
                    val resourceObjectHash = it.value
                    val resourceObjectIndex = it.key.toInt()

                    deltaObjects.add(
                        NUIObdResourceObject(
                            size = resourceObjectSize,
                            remain = resourceObjectSize - downloadedSize,
                            index = resourceObjectIndex,
                            hash = resourceObjectHash
                        )
                    )
                }

                deltaResourceObjectList = deltaObjects
            }
        }

        // gameInformation must be set by this point; the URL for every resource is the setup file
        // URL from the game information.
        downloadResources.add(
            NUIObdDownloadResourceInfo(
                url = gameInformation!!.setupFileUrl,
                resourceName = resourceFileName.base64DecodeStr(),
                resourceEncodingName = resourceFileName,
                size = fileEntry.uncompressedSize,
                diffReleaseHash = difFileEntry?.hash ?: "",
                groupName = downloadGroup,
                objects = downloadObjectList,
                deltaInfo = deltaResourceObjectList,
                verificationHash = fileEntry.hash
            )
        )
    }

    /**
     * Collects objects that are already present, either in the assembled download file or as
     * leftover per-object temp files, and writes the temp ones into place. It returns an entry
     * with the objects still missing, or null when the whole resource was verified and moved into
     * the resource directory. It returns originFileEntry when assembly, delta application or
     * verification failed, so every object is fetched again.
     */
    private fun checkDownloadedResource(
        applicationContext: Context,
        resourceFileName: String,
        originFileEntry: FileEntry,
        resourceFileHash: String,
        isDeltaResource: Boolean = false
    ): FileEntry? {
        // Working copies of the object hashes and sizes; an index is removed once that object is
        // known to be present.
        val downloadProgressMap: MutableMap<String, String> = mutableMapOf()
        val downloadProgressMapSize: MutableMap<String, Long> = mutableMapOf()
        downloadProgressMap.putAll(originFileEntry.objects)
        downloadProgressMapSize.putAll(originFileEntry.objectSizes)

        val destPath = NUIObdFile.getSystemPath(applicationContext, Path.DOWNLOAD)
        val allTempResourceRequestFile = NUIObdFile(destPath, resourceFileName)

        if (allTempResourceRequestFile.exists()) {
            // The hash at list position i is compared with the expected object at key "i"; only
            // exact matches count as present.
            allTempResourceRequestFile.getObjectHashList().forEachIndexed { index, objectId ->
                if (originFileEntry.objects["$index"] == objectId) {
                    ToyLog.dd("Objects already downloaded(from TempDownloadedResource) : $objectId")
                    downloadProgressMap.remove("$index")
                    downloadProgressMapSize.remove("$index")
                }
            }
        }

        val tempFilePath = NUIObdFile.getSystemPath(applicationContext, Path.TEMP)
        val fileList = NUIObdFile.getFileList(tempFilePath, false)

        // Temporary object files are named "<resource>.<index>.<hash>[.compressed]".
        fileList.forEach { fileName ->
            runCatching {
                // Names that split into fewer than three parts throw, and runCatching skips that
                // file.
                val splitFileName = fileName.split(".")
                val serverResourceFileName = splitFileName[0]

                // Temporary object files of other resources are left untouched.
                if (serverResourceFileName != resourceFileName) {
                    return@forEach
                }
                val objectIndex = splitFileName[1]
                val objectId = splitFileName[2]
                val compressed = fileName.substringAfterLast(delimiter = '.', missingDelimiterValue = "") == "compressed"

                if (compressed) {
                    val compressedFile = NUIObdFile(tempFilePath, fileName)
                    val objectFileSize = downloadProgressMapSize[objectIndex]

                    // A .compressed file is trusted only when its length equals the expected
                    // object size, meaning the download finished; shorter files stay in place so
                    // getDownloadedResourceSize can report them for resuming.
                    if (objectFileSize != null && objectFileSize == compressedFile.length()) {
                        val decompressedFile = NUIObdFile(tempFilePath, "$serverResourceFileName.$objectIndex.$objectId.decompressed", isCreate = true)
                        // inflate returns the hash of the inflated output, which must equal the
                        // object id from the file name.
                        val decompressedFileHash = compressedFile.inflate(decompressedFile)

                        if (decompressedFileHash == objectId) {
                            ToyLog.dd("Objects already downloaded(from .compressed) : $objectId")

                            // Each object is written at index × 32 MiB, so index 3 lands at offset
                            // 100,663,296.
                            allTempResourceRequestFile.write(objectIndex.toInt() * 33554432L, decompressedFile)

                            downloadProgressMap.remove(objectIndex)
                            downloadProgressMapSize.remove(objectIndex)
                        } else {
                            ToyLog.dd("Hash verification of already downloaded object failed. ($serverResourceFileName.$objectIndex.$objectId")
                        }

                        // After a size match, both temp files are deleted whether the hash matched
                        // or not; a mismatch leaves the object to be downloaded again.
                        compressedFile.deleteSafely()
                        decompressedFile.deleteSafely()
                    }
                } else {
                    // Any name without the "compressed" suffix, including ".decompressed" files,
                    // is hashed from offset 0 and deleted after the check.
                    val file = NUIObdFile(tempFilePath, fileName)
                    val decompressedFileHash = file.getObjectHash(0)

                    if (decompressedFileHash == objectId) {
                        ToyLog.dd("Objects already downloaded & inflate : $objectId")

                        allTempResourceRequestFile.write(objectIndex.toInt() * 33554432L, file)

                        downloadProgressMap.remove(objectIndex)
                        downloadProgressMapSize.remove(objectIndex)
                    } else {
                        ToyLog.dd("Hash verification of already downloaded object failed. ($serverResourceFileName.$objectIndex.$objectId")
                    }

                    file.deleteSafely()
                }
            }
        }

        // Every object is accounted for, so the file is finished and only needs assembling and
        // verifying.
        if (downloadProgressMap.isEmpty()) {
            val resourcePath = NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE)
            val serverFileName = resourceFileName.base64DecodeStr()

            ToyLog.dd("This resource has already been downloaded - $serverFileName($resourceFileName)")

            // In delta mode the new file is built from the installed file and the downloaded
            // delta; if the installed file is missing or applyDelta fails, the download file is
            // discarded and everything is fetched again.
            val resultResourceFileName = if (isDeltaResource) {
                val localResourceFile = NUIObdFile(resourcePath, serverFileName)
                val deltaResourceFile = NUIObdFile(destPath, serverFileName, true)

                if (localResourceFile.exists().not() ||
                    deltaResourceFile.applyDelta(localResourceFile, allTempResourceRequestFile).not()
                ) {
                    allTempResourceRequestFile.deleteSafely()

                    return originFileEntry
                }

                deltaResourceFile
            } else {
                allTempResourceRequestFile
            }

            // The whole-file hash must equal the expected resource hash before the file may
            // replace the installed one.
            val resultFileHash = resultResourceFileName.getObjectsHash()
            var moveResult = false

            if (resultFileHash == resourceFileHash) {
                moveResult = resultResourceFileName.moveTo("$resourcePath/$serverFileName")
            }

            // A hash mismatch or a failed move deletes both files and returns the original entry,
            // forcing a full re-download.
            if (moveResult.not()) {
                ToyLog.dd("Full resource hash verification or file move failed.")

                allTempResourceRequestFile.deleteSafely()
                resultResourceFileName.deleteSafely()

                return originFileEntry
            }

            // null tells analyzeResource that the resource is now current.
            return null
        }

        return FileEntry(
            objects = downloadProgressMap,
            objectSizes = downloadProgressMapSize,
            uncompressedSize = originFileEntry.uncompressedSize,
            compressedSize = originFileEntry.compressedSize,
            hash = originFileEntry.hash
        )
    }

    /**
     * Size of the partial compressed temp file named "<resource>.<index>.<hash>.compressed", or 0
     * when it does not exist.
     */
    private fun getDownloadedResourceSize(
        applicationContext: Context,
        resourceFileName: String,
        fileIndex: String,
        fileHash: String
    ): Int {
        val resourceTempPath = NUIObdFile.getSystemPath(applicationContext, Path.TEMP)
        val compressedFile = NUIObdFile(resourceTempPath, "${resourceFileName}.${fileIndex}.${fileHash}.compressed")

        return if (compressedFile.exists()) {
            ToyLog.dd("${compressedFile.name} downloaded size : ${compressedFile.length().toInt()}")
            compressedFile.length().toInt()
        } else {
            0
        }
    }

    /**
     * Reads the "localManifest" file, creating it if needed; an empty file parses as "{}", giving
     * a default manifest. A null parse result throws instead of returning a failure, so the result
     * is otherwise always success.
     */
    internal fun getLocalManifest(applicationContext: Context): Result<Boolean> {
        val manifestPath = NUIObdFile.getSystemPath(applicationContext, Path.MANIFEST)
        val localManifestFile = NUIObdFile(manifestPath, "localManifest", isCreate = true)
        val localManifestData = localManifestFile.readAll()
        val localManifestStringOriginData = if (localManifestData.isEmpty()) {
            "{}"
        } else {
            String(localManifestData, Charsets.UTF_8)
        }

        localManifest = NXPJsonUtil.fromObject<NUIObdManifestInfo>(localManifestStringOriginData)!!

        return Result.success(true)
    }

    /**
     * Downloads the live manifest, loads the local one and then fetches diff manifests named
     * "<live>-<local>". Example: live "m5" and local "m3" request "m5-m3". It fetches the default
     * diff first and then one per requested group whose recorded version differs; the first
     * failure ends the loop and is returned.
     */
    internal suspend fun getManifestInformation(
        applicationContext: Context,
        gameInformation: NXPGetGameInformationResponse,
        downloadGroups: Array<String>
    ): Result<Boolean> {
        val setupFileUrl = gameInformation.setupFileUrl
        val manifestName = gameInformation.manifestName

        // liveManifest is assigned only after a successful download, and the local manifest is
        // loaded only after that.
        getManifest(applicationContext, setupFileUrl, manifestName).flatMap {
            liveManifest = it
            getLocalManifest(applicationContext)
        }.exceptionOrNull()?.let {
            ToyLog.dd((it as NXPError).toString())
            return Result.failure(it)
        }

        var result: Result<NUIObdManifestInfo?> = Result.success(null)

        localManifest.run {
            // Inside run, this.manifestName is the local manifest's name while the bare
            // manifestName is the live name read above.
            if (this.manifestName.isNotEmpty() && manifestName != this.manifestName) {
                result = getDiffManifest(applicationContext, setupFileUrl, "$manifestName-${this.manifestName}").onSuccess { manifestInfo ->
                    diffManifestMap["default"] = manifestInfo
                }
            }
        }

        if (result.isSuccess) {
            for (downloadGroup in downloadGroups) {
                val version = localManifest.getSubGroupVersion(downloadGroup)

                // Groups with no recorded local version get no diff and are downloaded in full.
                if (version.isNullOrEmpty()) {
                    continue
                }

                if (version.isNotEmpty() && manifestName != version) {
                    result = getDiffManifest(applicationContext, setupFileUrl, "$manifestName-${version}").onSuccess { manifestInfo ->
                        diffManifestMap[downloadGroup] = manifestInfo
                    }

                    if (result.isFailure) {
                        break
                    }
                }
            }
        }

        // Collapses the last result into success(true) or its failure; a null diff manifest still
        // counts as success.
        return result.exceptionOrNull()?.let { Result.failure(it) } ?: Result.success(true)
    }

    /**
     * DownloadNotFound becomes success(null), so the resource is downloaded in full without a
     * delta. Any other failure becomes NetworkFailed with the original error text as detail.
     */
    private suspend fun getDiffManifest(
        applicationContext: Context,
        setupFileUrl: String,
        etag: String
    ): Result<NUIObdManifestInfo?> {
        val byteArrayOutputStream = ByteArrayOutputStream()

        // Each chunk is appended to the in-memory buffer; the callback reports whether the write
        // succeeded.
        NXPObd().download("$setupFileUrl/$etag", 0L) { data, len ->
            runCatching {
                byteArrayOutputStream.write(data, 0, len)
            }.isSuccess
        }.onFailure {
            it as NXPError

            ToyLog.dd(it.toString())

            if (it.errorCode == NUIObdErrorCode.DownloadNotFound.code) {
                return Result.success(null)
            } else {
                return Result.failure(
                    NXPError(
                        NUIObdErrorCode.NetworkFailed.code,
                        NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_common_error_network),
                        it.toString()
                    )
                )
            }
        }

        return byteStreamToManifest(applicationContext, byteArrayOutputStream)
    }

    /**
     * Moves the old PUB resource directory to the current resource path and then deletes the PUB
     * root. It returns true when there is nothing to move, the result of the delete after a
     * successful rename, and false when the rename fails.
     */
    internal fun migration(applicationContext: Context): Boolean {
        val pubRootPath = NUIObdFile.getSystemPath(applicationContext, Path.PUB_ROOT)
        val pubResourcePath = NUIObdFile.getSystemPath(applicationContext, Path.PUB_RESOURCE)
        val resourcePath = NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE)
        val pubResourceFile = NUIObdFile(pubResourcePath)

        if (pubResourceFile.exists().not()) {
            return true
        } else {
            if (pubResourceFile.renameDirectory(resourcePath)) {
                val nxpDirectoryFile = NUIObdFile(pubRootPath)

                return nxpDirectoryFile.deleteDirectory()
            }
        }

        ToyLog.e(OBD.OBD, "Failed to delete PUB folder.")

        return false
    }

    /**
     * Downloads the live manifest into memory. FileUrlFailed keeps its code with the unknown-error
     * text, and every other failure becomes NetworkFailed.
     */
    internal suspend fun getManifest(applicationContext: Context, setupFileUrl: String, manifestName: String): Result<NUIObdManifestInfo> {
        val byteArrayOutputStream = ByteArrayOutputStream()

        NXPObd().download("$setupFileUrl/$manifestName", 0L) { data, len ->
            runCatching {
                byteArrayOutputStream.write(data, 0, len)
            }.isSuccess
        }.onFailure {
            it as NXPError

            val (errorCode, errorString) = when (it.errorCode) {
                NUIObdErrorCode.FileUrlFailed.code -> {
                    NUIObdErrorCode.FileUrlFailed.code to R.string.npres_common_error_unknown
                }

                else -> {
                    NUIObdErrorCode.NetworkFailed.code to R.string.npres_common_error_network
                }
            }

            return Result.failure(
                NXPError(
                    errorCode,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(errorString)
                )
            )
        }

        return byteStreamToManifest(applicationContext, byteArrayOutputStream)
    }

    /**
     * The whole body is decoded as UTF-8 and logged. A body that does not parse becomes
     * LiveManifestFailed; both live and diff manifests go through here.
     */
    private fun byteStreamToManifest(applicationContext: Context, byteArrayOutputStream: ByteArrayOutputStream): Result<NUIObdManifestInfo> {
        val originJsonString = byteArrayOutputStream.toByteArray().toString(Charsets.UTF_8)

        ToyLog.dd("[Manifest Json]: $originJsonString")

        val manifestInfo = NXPJsonUtil.fromObject<NUIObdManifestInfo?>(originJsonString)

        return if (manifestInfo != null) {
            Result.success(manifestInfo)
        } else {
            Result.failure(
                NXPError(
                    NUIObdErrorCode.LiveManifestFailed.code,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_common_error_unknown)
                )
            )
        }
    }

    /**
     * Compares only file names and whole-file hashes, not objects. It returns true when either map
     * is null, the counts differ, or any live file is missing locally or has another hash; two
     * empty maps return false.
     */
    internal fun isResourceUpdateNeeded(liveFiles: Map<String, FileEntry>?, localFiles: Map<String, FileEntry>?): Boolean {
        if (liveFiles == null || localFiles == null) {
            return true
        }

        if (liveFiles.size != localFiles.size) {
            return true
        }

        liveFiles.forEach { (fileName, liveFileEntry) ->
            if (localFiles[fileName]?.hash != liveFileEntry.hash) {
                return true
            }
        }

        return false
    }

    internal fun notifyDownloadProgress(applicationContext: Context, downloadInformation: NUIObdDownloadInformation) {
        val currentTime = System.currentTimeMillis()

        // Notifications are throttled to one every 1.2 seconds; calls in between are dropped.
        if (currentTime - notifyProgressTime > 1200L) {
            // Byte counts beyond the Int range are scaled down for the progress notification.
            val devideFactor = if (downloadInformation.totalBytes > Int.MAX_VALUE) {
                // Example: 5,000,000,000 total bytes exceed Int.MAX_VALUE, so both counts are
                // divided by 10000, giving 500,000 for the total and keeping both values in Int
                // range.
                10000.0
            } else {
                1.0
            }

            val downloadedByte = (downloadInformation.downloadedBytes / devideFactor).toInt()
            val totalByte = (downloadInformation.totalBytes / devideFactor).toInt()

            // Percentage from the scaled values: 250,000 of 500,000 gives 50; min caps the
            // displayed value at 100.
            val downloadedLength = (downloadedByte.toFloat() / totalByte) * 100

            val progressText = String.format(Locale.getDefault(),
                NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_download_progress), min(downloadedLength, 100f))
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "download_progress_channel"
            val notification = NUIObdNotify().getProgressNotification(applicationContext, channelId, progressText, downloadedByte, totalByte)

            // Reusing the same notification ID replaces the previous progress notification instead
            // of stacking new ones.
            notificationManager.notify(NUIObdDownloadWorker.NOTIFICATION_ID, notification)

            notifyProgressTime = currentTime
        }
    }

    /**
     * Uses COMPLETE_NOTIFICATION_ID, so the result notification is kept separate from the progress
     * one.
     */
    internal fun notifyDownloadResult(applicationContext: Context, resultText: String) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "download_progress_channel"
        val notification = NUIObdNotify().getDownloadResultNotification(applicationContext, channelId, resultText)

        notificationManager.notify(NUIObdDownloadWorker.COMPLETE_NOTIFICATION_ID, notification)
    }

    /**
     * Applies the same deep-link handling to intents delivered to an activity that is already
     * running.
     */
    fun onNewIntent(intent: Intent?) {
        ToyLog.d(OBD.OBD, "NUIObd.onNewIntent")

        handleIntent(intent)
    }

    /**
     * Checks, in order, game information, build status, a non-empty download list from a prior
     * checkResource, and free space, reporting the first failure through fail. It then cancels the
     * Wi-Fi reminder, starts a new listener coroutine and the swipe detector service, and enqueues
     * the download worker.
     */
    fun downloadResource(
        applicationContext: Context,
        progressListener: (downloadInformation: String) -> Unit,
        downloadedListener: (fileName: String, filePath: String) -> Unit,
        successListener: (resources: Map<String, String>, version: String) -> Unit,
        errorListener: (error: NUIError) -> Unit
    ) {
        // Every failure is logged to PlexLog before it reaches the caller.
        fun fail(error: NUIError) {
            functionResultErrorPlexLog(PlexLogFunction.DownloadResource, error)
            errorListener(error)
        }

        val gameInformation = gameInformation ?: run {
            ToyLog.e(OBD.OBD, "Game information has not been initialized.")

            return fail(
                NUIError(
                    NUIObdErrorCode.Uninitialized.code,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_common_api_integration_error)
                )
            )
        }

        // LATEST and UPDATE_AVAILABLE may proceed; ERROR also covers the case where
        // checkBuildVersion never ran.
        if (buildVersionStatus == BuildVersionStatus.ERROR || buildVersionStatus == BuildVersionStatus.UPDATE_NEEDED) {
            return fail(
                NUIError(
                    NUIObdErrorCode.BuildUpdateNeeded.code,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_update_required_common)
                )
            )
        }

        if (downloadResources.isEmpty()) {
            return fail(
                NUIError(
                    NUIObdErrorCode.DownloadManifestFailed.code,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_common_error_unknown)
                )
            )
        }

        // A missing freeSpaceRatio defaults to 1.
        if (NUIObdFile.isEnoughSpaceAvailable(applicationContext, downloadInformation.totalBytes, gameInformation.freeSpaceRatio ?: 1f).not()) {
            return fail(
                NUIError(
                    NUIObdErrorCode.NotEnoughStorage.code,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_resource_patch_storage_not_enough)
                )
            )
        }

        // A pending reminder to download on Wi-Fi is cancelled because the download starts now.
        workerCancel(applicationContext, GS_WIFI_CONNECT_NOTIFY_WORKER)
        sharedFlowCollectJob?.cancel("DownloadWorker finished")

        val lifecycleOwner = ProcessLifecycleOwner.get()
        // The listener coroutine is tied to ProcessLifecycleOwner rather than to an activity, so
        // it outlives individual screens.
        sharedFlowCollectJob = lifecycleOwner.lifecycleScope.launch {
            // The swipe detector service started below is stopped on both failure and success.
            val stopSwipeDetector = {
                applicationContext.stopService(Intent(applicationContext, NUIObdTaskSwipeDetectorService::class.java))
            }
            // The listeners are passed on together with the captured game information; both
            // completion paths stop the swipe detector before reporting.
            downloadResourceLauncher(
                progressListener,
                applicationContext,
                downloadedListener,
                { error ->
                    stopSwipeDetector()
                    fail(error)
                },
                { resources, version ->
                    stopSwipeDetector()
                    successListener(resources, version)
                },
                gameInformation
            )
        }

        NUIObdDownloadSharedFlow.initialize()
        NUIObdNXLog.sendDownloadStartLog(downloadInformation.totalBytes, downloadInformation.totalFileCount, NUIObdFile.getSpaceAvailable(applicationContext), downloadGroups)
        applicationContext.startService(Intent(applicationContext, NUIObdTaskSwipeDetectorService::class.java))

        // The worker receives the live manifest name as input data.
        val inputData = Data.Builder()
            .putString("manifestName", gameInformation.manifestName)
            .build()
        val downloadWork = OneTimeWorkRequestBuilder<NUIObdDownloadWorker>()
            .setInputData(inputData)
            .addTag(GS_ONE_BUILD_DEPLOY)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10L, TimeUnit.SECONDS)
            .build()

        // With KEEP, a download already enqueued or running under this name continues and this
        // request is dropped.
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(GS_DOWNLOAD_WORKER, ExistingWorkPolicy.KEEP, downloadWork)
        // The observer only logs state changes and is bound to the process lifecycle.
        WorkManager.getInstance(applicationContext).getWorkInfoByIdLiveData(downloadWork.id).observe(lifecycleOwner) {
            it?.state?.name?.let { name ->
                ToyLog.dd("Download WorkInfo.State.$name")
            }
        }
    }

    /**
     * The PlexLog helpers default marketId to the current applicationId and always pass the
     * current environment.
     */
    fun functionCallPlexLog(plexLogFunction: PlexLogFunction, marketId: String = this.applicationId, group: Array<String>? = null) {
        NUIObdPlexLog.call(plexLogFunction, environment, marketId, group)
    }

    fun functionResultPlexLog(plexLogFunction: PlexLogFunction, marketId: String = this.applicationId, addLogging: ((JSONObject) -> Unit)? = null) {
        NUIObdPlexLog.result(plexLogFunction, environment, marketId) { jsonObject ->
            addLogging?.invoke(jsonObject)
        }
    }

    /**
     * The error is added to the result log as a JSON object of code and message.
     */
    fun functionResultErrorPlexLog(plexLogFunction: PlexLogFunction, error: NUIError, marketId: String = this.applicationId) {
        functionResultPlexLog(plexLogFunction, marketId) {
            it.put("error", NUIObdPlexLog.Error(error.code, error.message).toJsonObject())
        }
    }

    fun functionErrorPlexLog(marketId: String = this.applicationId, error: Throwable) {
        NUIObdPlexLog.error(environment, marketId, error)
    }

    /**
     * Schedules a local push that fires once an unmetered network is available, after initialDelay
     * minutes. With KEEP, an already scheduled reminder wins over a new one.
     */
    fun registerForWiFiConnectedNotification(applicationContext: Context, message: String, initialDelay: Long) {
        val pushInputData = Data.Builder()
            .putString("pushMessage", message)
            .build()
        val pushWorkerConstraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.UNMETERED)
            .build()
        val pushOneTimeWorkRequest = OneTimeWorkRequestBuilder<NUIObdDispatchLocalPushWorker>()
            .setInputData(pushInputData)
            .setConstraints(pushWorkerConstraint)
            .addTag(GS_ONE_BUILD_DEPLOY)
            .apply {
                // A delay that setInitialDelay rejects is logged, and the request is built without
                // a delay.
                runCatching {
                    setInitialDelay(initialDelay, TimeUnit.MINUTES)
                }.onFailure {
                    ToyLog.dd(it.toString())
                }
            }
            .build()

        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            GS_WIFI_CONNECT_NOTIFY_WORKER,
            ExistingWorkPolicy.KEEP,
            pushOneTimeWorkRequest
        )
    }

    /**
     * Defaults to the download worker; every call also overwrites isApplicationFinishing,
     * resetting it to false unless isFinishing is passed.
     */
    fun workerCancel(
        applicationContext: Context,
        uniqueWorkName: String = GS_DOWNLOAD_WORKER,
        isFinishing: Boolean = false
    ) {
        ToyLog.dd("Cancel unique work : $uniqueWorkName")
        isApplicationFinishing = isFinishing
        WorkManager.getInstance(applicationContext).cancelUniqueWork(uniqueWorkName)
    }

    /**
     * Opens buildUpdateUrl with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is required because an
     * application context has no task to start the activity in.
     */
    fun openStore(applicationContext: Context) {
        val marketUrl: String = gameInformation?.buildUpdateUrl ?: ""

        if (marketUrl.isEmpty()) {
            return ToyLog.e(OBD.OBD, "There is no market URL information in gameInformation.")
        }

        val uri: Uri = Uri.parse(marketUrl)
        Intent(Intent.ACTION_VIEW, uri).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(this)
        }
    }

    /**
     * The mandatory version is checked first, so it takes priority. Example: with app version code
     * 120, a mandatory "120" gives UPDATE_NEEDED, while a mandatory "100" and optional "130" give
     * UPDATE_AVAILABLE. Without game information the status is ERROR.
     */
    fun checkBuildVersion(applicationContext: Context, onResult: (status: Int, message: String) -> Unit) {
        buildVersionStatus = gameInformation?.let { gameInformation ->
            ToyLog.dd("MandatoryVersion : ${gameInformation.mandatoryBuildVersion} / OptionalVersion : ${gameInformation.optionalBuildVersion}")
            when {
                isBuildUpdateNeeded(gameInformation.mandatoryBuildVersion) -> BuildVersionStatus.UPDATE_NEEDED
                isBuildUpdateNeeded(gameInformation.optionalBuildVersion) -> BuildVersionStatus.UPDATE_AVAILABLE
                else -> BuildVersionStatus.LATEST
            }
        } ?: run {
            ToyLog.e(OBD.OBD, "Game information has not been initialized.")
            BuildVersionStatus.ERROR
        }

        functionResultPlexLog(PlexLogFunction.CheckBuildVersion) {
            it.put("build_version_status", buildVersionStatus.toString())
        }

        // The message is empty only for LATEST; every other status gets the localized
        // update-required text.
        onResult(
            buildVersionStatus.status,
            if (buildVersionStatus == BuildVersionStatus.LATEST) {
                ""
            } else {
                NUILocaleManager.localizedContext(applicationContext)
                    .getString(R.string.npres_update_required_common)
            }
        )
    }

    /**
     * Equal versions count as needing an update, since the comparison is "less than or equal to".
     * A target with non-digit characters never triggers an update.
     */
    fun isBuildUpdateNeeded(targetVersion: String): Boolean {
        val packageVersionCode = NXToyCommonPreferenceController.getInstance().appVersionCode
        return targetVersion.isDigitsOnly() && packageVersionCode <= targetVersion.toInt()
    }

    /**
     * Runs migration, then the game-information request, then the manifest downloads, stopping at
     * the first failure. The final code, message and detail are delivered on the main thread.
     */
    fun initialize(
        applicationContext: Context,
        applicationId: String,
        listener: (errorCode: Int, errorMessage: String, errorDetail: String) -> Unit
    ) {
        NUIObdStateMachine.setApplicationContext(applicationContext.applicationContext)
        CoroutineScope(Dispatchers.Default).launch {
            var code = NUIObdErrorCode.Success.code
            var message = ""
            var detail = ""

            // A failed migration reports Uninitialized and skips every network call.
            if (migration(applicationContext).not()) {
                code = NUIObdErrorCode.Uninitialized.code
                message = NUILocaleManager.localizedContext(applicationContext)
                    .getString(R.string.npres_common_error_unknown)
            } else {
                // Resets the state of a previous run and fetches the game information.
                // downloadGroups is not reset, so diff manifests are fetched for the groups of the
                // last resource check.
                initializeRequest(applicationContext, applicationId) { errorCode, errorMessage, errorDetail ->
                    code = errorCode
                    message = errorMessage
                    detail = errorDetail
                }

                val information = gameInformation
                // Manifests are fetched only when the request succeeded and stored game
                // information.
                if (code == NUIObdErrorCode.Success.code && information != null) {
                    getManifestInformation(applicationContext, information, downloadGroups.toTypedArray()).onFailure {
                        functionErrorPlexLog(error = it)
                        // Failures that are not NXPError are reported as NetworkFailed.
                        code = (it as? NXPError)?.errorCode ?: NUIObdErrorCode.NetworkFailed.code
                        message = it.message.orEmpty()
                    }
                }
            }

            withContext(Dispatchers.Main) {
                listener(code, message, detail)
            }
        }
    }

    /**
     * Clears the download and delete lists and runs the check against the current live manifest.
     * It reports the worst status over all groups: ERROR before UpdateNeeded before Latest.
     * Download totals are passed as JSON, and a missing live manifest gives Uninitialized.
     */
    fun checkResource(
        applicationContext: Context,
        group: Array<String>,
        progressListener: (currentCount: Int, totalCount: Int) -> Unit,
        onResult: (status: Int, downloadInformation: String, errorCode: Int, errorMessage: String) -> Unit
    ) {
        val groups = group
        val onProgress = progressListener
        CoroutineScope(Dispatchers.Default).launch {
            downloadResources.clear()
            deleteResources.clear()

            val currentLiveManifest = liveManifest
            val result = if (currentLiveManifest == null) {
                Result.failure(
                    NXPError(
                        NUIObdErrorCode.Uninitialized.code,
                        NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_common_api_integration_error)
                    )
                )
            } else {
                checkResource(applicationContext, currentLiveManifest, currentLiveManifest.manifestName, groups, onProgress)
            }

            withContext(Dispatchers.Main) {
                result.onSuccess { statusMap ->
                    val status = when {
                        statusMap.containsValue(ResourceStatus.ERROR) -> ResourceStatus.ERROR
                        statusMap.containsValue(ResourceStatus.UpdateNeeded) -> ResourceStatus.UpdateNeeded
                        else -> ResourceStatus.Latest
                    }

                    // On success the error code is 0 and the message is empty.
                    onResult(status.status, downloadInformation.toJsonString(), 0, "")
                }.onFailure {
                    functionErrorPlexLog(error = it)
                    onResult(
                        ResourceStatus.ERROR.status,
                        "",
                        (it as? NXPError)?.errorCode ?: NUIObdErrorCode.NetworkFailed.code,
                        it.message.orEmpty()
                    )
                }
            }
        }
    }

    /**
     * Delegates to the package-level validateResource; the explicit package qualifier keeps the
     * call from resolving to this member. The result is posted to the main thread.
     */
    fun validateResource(
        applicationContext: Context,
        group: Array<String>,
        progressListener: (currentCount: Int, totalCount: Int) -> Unit,
        onResult: (errorCode: Int, errorMessage: String) -> Unit
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            com.callalin.platform.ui.obd.validateResource(
                { code, message -> launch(Dispatchers.Main) { onResult(code, message) } },
                applicationContext,
                group,
                progressListener
            )
        }
    }

    /**
     * Runs the version check off the main thread and posts each result back to the main thread.
     */
    fun checkResourceVersion(
        applicationContext: Context,
        group: Array<String>,
        onResult: (status: Int, errorCode: Int, errorMessage: String) -> Unit
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            runCheckResourceVersion(group, applicationContext) { status, code, message ->
                launch(Dispatchers.Main) { onResult(status, code, message) }
            }
        }
    }

    /**
     * Deletes the whole OBD root, including manifests and resources, and logs the result;
     * in-memory manifests and lists are left as they are.
     */
    fun removeAllResource(applicationContext: Context): Boolean {
        return NUIObdFile(NUIObdFile.getSystemPath(applicationContext, Path.OBD_ROOT)).deleteDirectory().also {
            functionResultPlexLog(PlexLogFunction.RemoveAllResource) { logging ->
                logging.put("result", it)
            }
        }
    }

    fun getExecutionInfo(
        applicationContext: Context,
        listener: (errorCode: Int, errorMessage: String, executionInfo: String) -> Unit
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            executionInfoRequest(applicationContext) { code, message, executionInfo ->
                launch(Dispatchers.Main) { listener(code, message, executionInfo) }
            }
        }
    }

    /**
     * The status integers are what checkResource reports to its callers.
     */
    enum class ResourceStatus(val status: Int) {
        ERROR(-1),
        Latest(0),
        UpdateNeeded(1)
    }

    /**
     * The status integers are what checkBuildVersion passes to onResult.
     */
    internal enum class BuildVersionStatus(val status: Int) {
        ERROR(-1),
        LATEST(0),
        UPDATE_NEEDED(1),
        UPDATE_AVAILABLE(2)
    }

    /**
     * Takes the decoded file name and returns its path only when the name is non-empty and the
     * file exists; an empty name would otherwise resolve to the directory itself.
     */
    fun getResourcePath(applicationContext: Context, fileName: String): String? {
        val resourceFile = NUIObdFile(NUIObdFile.getSystemPath(applicationContext, Path.RESOURCE), fileName)

        if (fileName.isNotEmpty() && resourceFile.exists()) {
            return resourceFile.path
        }

        return null
    }
}
