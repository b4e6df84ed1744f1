/*
 * Downloads every pending resource as a set of objects, then assembles, verifies and installs each
 * resource into the resource directory, and reports progress and the outcome through
 * NUIObdDownloadSharedFlow. doWork snapshots NUIObd.downloadResources, makes itself a foreground
 * worker, and runs downloadResource for several resources at once under a semaphore.
 * downloadResource hands its objects to the shared NUIObdDownloadJob and suspends until the job's
 * listener reports that all objects were written or that one failed. applyResource and finalize
 * then install the file and update the local manifest. Every path of doWork ends in
 * processDownloadComplete or processDownloadFailure, and both emit a result.
 */
package com.callalin.platform.ui.obd.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.system.ErrnoException
import android.system.OsConstants

import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdErrorCode
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.log.NUIObdNXLog
import com.callalin.platform.ui.obd.model.NUIObdDownloadResult
import com.callalin.platform.ui.obd.worker.resource.NUIObdDownloadResourceInfo
import com.callalin.platform.ui.util.NUILocaleManager

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

internal class NUIObdDownloadWorker(
    applicationContext: Context,
    params: WorkerParameters
) : CoroutineWorker(applicationContext, params) {

    private var resourcePatchStartTime = 0L
    /**
     * Holds whole seconds from resourcePatchStartTime to completion, cut by integer division, so
     * 2500 ms gives 2.
     */
    private var resourcePatchDuration = 0L
    private val CHANNEL_NAME = "Download Progress"
    /**
     * Caps how many resources are inside downloadResource at the same time. The objects of one
     * resource are all handed to the job in a single submit.
     */
    private val MAX_CONCURRENT_DOWNLOADS = 10

    private var liveManifestName = ""
    /**
     * Created in doWork before the empty-list check, because processDownloadComplete reads its
     * downloadDuration on that path as well.
     */
    private lateinit var downloadJob: NUIObdDownloadJob

    /**
     * Set at the start of doWork. downloadResource and applyResource read it for their error
     * messages.
     */
    internal lateinit var localizedContext: Context

    companion object {
        const val CHANNEL_ID = "download_progress_channel"
        const val NOTIFICATION_ID = 202020
        const val COMPLETE_NOTIFICATION_ID = 202021

        /**
         * Lives in the companion, so it outlasts one worker and is shared by all of them. It is
         * emptied only on success, so the successes of a run that fails stay here and appear in
         * the next successful run's result map.
         */
        val downloadResultList: MutableList<DownloadResult> = mutableListOf()
    }

    /**
     * Returns the installed resource's name and path once every object is verified and written, or
     * throws the first error. downloadCompleteCount picks the one callback that installs the
     * resource, and alreadyResumed lets at most one callback resume the continuation.
     */
    suspend fun downloadResource(resourceInfo: NUIObdDownloadResourceInfo): Pair<String, String> {

        val downloadPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)
        val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)

        // A delta download fetches only the diff objects. applyResource later patches the result
        // onto the installed copy.
        val objects = resourceInfo.deltaInfo ?: resourceInfo.objects

        val isDelta = resourceInfo.deltaInfo != null
        val tempResourceFile = NUIObdFile(downloadPath, resourceInfo.resourceEncodingName, true)
        val downloadCompleteCount = AtomicInteger(0)
        // isActive alone is not enough, because two callbacks could both see it true.
        // compareAndSet makes the resume happen once.
        val alreadyResumed = AtomicBoolean(false)

        ToyLog.dd("Request download job : ${resourceInfo.resourceName}")

        // With no object to fetch, no job result would ever come, so the resource is installed
        // at once.
        if (objects.isEmpty()) {
            val resource = applyResource(isDelta, resourceInfo.resourceName, tempResourceFile, resourceInfo.verificationHash)
            finalize(resourceInfo.resourceEncodingName, resourceInfo.groupName)
            return resource
        }

        return suspendCancellableCoroutine { continuation ->

            val listener = object : DownloadJobListener {
                override fun onProgress(result: DownloadJobResult) {

                    when (result) {
                        is DownloadJobResult.Success -> {
                            try {
                                // The temp object file is emptied first, so nothing left by an
                                // earlier attempt stays in it.
                                val tempObjectFile = NUIObdFile(tempPath, result.objectFileName)

                                if (tempObjectFile.exists()) {
                                    tempObjectFile.deleteSafely()
                                    tempObjectFile.createNewFile()
                                }

                                // inflate decompresses into the temp file and returns the hash of
                                // the inflated bytes, which is checked against the manifest hash
                                // below.
                                val objectHash =
                                    result.compressedFile.inflate(tempObjectFile)

                                if (objectHash == result.resourceObject.hash) {
                                    // Placement depends only on the object's index, not on the
                                    // order objects arrive, using a fixed stride of 33554432
                                    // bytes. For example, index 3 lands at offset 100663296.
                                    tempResourceFile.write(
                                        (33554432L * result.resourceObject.index),
                                        tempObjectFile
                                    )

                                    // Both working files are deleted once their bytes are in the
                                    // resource file, so temp space does not pile up over many
                                    // objects.
                                    result.compressedFile.deleteSafely()
                                    tempObjectFile.deleteSafely()

                                    // incrementAndGet is atomic, so only the callback whose
                                    // increment reaches objects.size installs the resource. With 4
                                    // objects, the fourth verified object triggers it.
                                    if (downloadCompleteCount.incrementAndGet() == objects.size) {

                                        ToyLog.dd("Objects download complete : ${resourceInfo.resourceEncodingName}(${objects.size})")

                                        val resource = applyResource(
                                            isDelta,
                                            resourceInfo.resourceName,
                                            tempResourceFile,
                                            resourceInfo.verificationHash
                                        )

                                        finalize(
                                            resourceInfo.resourceEncodingName,
                                            resourceInfo.groupName
                                        )

                                        // If the coroutine was cancelled in the meantime, the
                                        // resource is still installed but no result is delivered.
                                        if (continuation.isActive && alreadyResumed.compareAndSet(
                                                false,
                                                true
                                            )
                                        ) {
                                            continuation.resume(resource) // 동작 성공 시 리소스 정보 전달
                                        }
                                    }
                                } else {
                                    // 압축 파일에서 읽은 object 의 해쉬 값이 매니페스트 정보에 기록된 해쉬값과 다를 경우
                                    result.compressedFile.deleteSafely()
                                    tempObjectFile.deleteSafely()

                                    // Thrown into the catch below, which turns it into the
                                    // coroutine's failure.
                                    throw NUIError(
                                        NUIObdErrorCode.DownloadDecompressedFailed.code,
                                        localizedContext.getString(R.string.npres_resource_patch_diff_create_failed)
                                    )
                                }
                            } catch (e: Throwable) {
                                // Also catches failures of applyResource and finalize, so a failed
                                // install fails this resource instead of escaping the callback.
                                if (continuation.isActive && alreadyResumed.compareAndSet(false, true)) {
                                    // ENOSPC anywhere in the cause chain becomes NotEnoughStorage,
                                    // which makes processDownloadFailure free disk space. Other
                                    // errors are logged and passed on unchanged.
                                    val copy = if(e.isNoSpaceException()) {
                                        NUIError(
                                            NUIObdErrorCode.NotEnoughStorage.code,
                                            localizedContext.getString(R.string.npres_resource_patch_storage_not_enough)
                                        )
                                    } else {
                                        NUIObd.functionErrorPlexLog(error = e)
                                        e
                                    }
                                    continuation.resumeWithException(copy)
                                }
                            }
                        }
                        is DownloadJobResult.Failure -> {
                            ToyLog.dd("DownloadJobResult.Failure ${result.error}")
                            // The job's error goes through as it is, and doWork's catch maps it to
                            // a result.
                            if (continuation.isActive && alreadyResumed.compareAndSet(false, true)) {
                                continuation.resumeWithException(result.error)
                            }
                        }
                    }
                }
            }

            // The listener above is the only way this coroutine resumes. After submit returns, it
            // stays suspended until a callback reports success or failure.
            downloadJob.submit(
                objects,
                resourceInfo.url,
                resourceInfo.resourceEncodingName,
                isDelta,
                resourceInfo.diffReleaseHash,
                listener
            )
        }
    }

    /**
     * Turns the assembled file into the installed resource. For a full download the assembled file
     * is the resource; for a delta it is a diff that applyDelta combines with the installed copy
     * into patchFile. On both paths the file's objects hash must equal verificationHash before the
     * file is moved into the resource directory. Any failure throws NUIError, and a file that
     * fails the hash check is deleted.
     */
    private fun applyResource(
        isDelta: Boolean,
        resourceName: String,
        tempResourceFile: NUIObdFile,
        verificationHash: String
    ): Pair<String, String> {

        val downloadPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)
        val localResourcePath =
            NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)

        ToyLog.dd("A $resourceName resource is being created. delta is $isDelta.")

        val originalResourceFile: NUIObdFile = if (isDelta) {
            val originalFile = NUIObdFile(localResourcePath, resourceName)

            // A delta needs the currently installed file as its base, so a missing base fails at
            // once.
            if (!originalFile.exists()) {
                throw NUIError(
                    NUIObdErrorCode.DownloadDiffFailed.code,
                    "${localizedContext.getString(R.string.npres_resource_patch_diff_create_failed)}($localResourcePath/$resourceName)"
                )
            }

            val patchFile = NUIObdFile(downloadPath, resourceName, true)
            if (!patchFile.applyDelta(originalFile, tempResourceFile)) {
                // The diff is deleted when the patch fails, just as it is after a successful
                // patch.
                tempResourceFile.deleteSafely()

                throw NUIError(
                    NUIObdErrorCode.DownloadDiffFailed.code,
                    "${localizedContext.getString(R.string.npres_resource_patch_diff_create_failed)}($localResourcePath/$resourceName)"
                )
            }
            tempResourceFile.deleteSafely()

            patchFile
        } else {
            tempResourceFile
        }

        // Checked on both paths, so a wrong delta result is caught as well as a corrupt full
        // download.
        if (originalResourceFile.getObjectsHash() != verificationHash) {
            originalResourceFile.deleteSafely()

            throw NUIError(
                NUIObdErrorCode.DownloadDiffFailed.code,
                localizedContext.getString(R.string.npres_resource_patch_diff_create_failed),
                "Failure original file hash : ($localResourcePath/$resourceName)"
            )
        }

        if (!originalResourceFile.moveTo("$localResourcePath/$resourceName")) {
            throw NUIError(
                NUIObdErrorCode.Unknown.code,
                localizedContext.getString(R.string.npres_common_error_unknown),
                "Failure move to resource directory : ($localResourcePath/$resourceName)"
            )
        }

        // This pair becomes one entry in the result map built by processDownloadComplete.
        return Pair(resourceName, "$localResourcePath/$resourceName")
    }

    /**
     * Records one installed resource: it copies the resource's entry from the live manifest into
     * the local manifest and saves, then emits progress with zero bytes and one more file, and
     * announces the decoded name and its path. With no live manifest or no matching entry the
     * local manifest is left as it is, but both events are still emitted.
     */
    private fun finalize(encodingName: String, groupName: String) {
        val decodedName = encodingName.base64DecodeStr()
        ToyLog.dd("Original resource creation completed -> $decodedName")

        // live manifest 에서 현재 인코딩 이름과 일치하는 파일정보를 갱신함
        NUIObd.liveManifest?.getFileEntry(groupName, encodingName)?.let { fileEntry ->
            NUIObd.localManifest.setFileEntry(groupName, encodingName, fileEntry)
            NUIObd.localManifest.save(applicationContext) // 진행상황은 매번 갱신한다.
        }

        // 에셋 하나가 처리 완료될때마다 게임에 알려준다.
        NUIObdDownloadSharedFlow.emitProgress(0L, true)

        NUIObdDownloadSharedFlow.emitDownloaded(
            decodedName,
            "${NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)}/$decodedName"
        )
    }

    override suspend fun doWork(): Result {

        // Each entry is copied into a snapshot, so later changes to NUIObd.downloadResources do
        // not alter this run. The remove below passes the copy, so it matches by equality rather
        // than identity.
        val resourceList = NUIObd.downloadResources.map { it.copy() }
        // Counts the list each resource submits: its delta objects, else its full objects.
        val totalObjectCount = resourceList.sumOf { (it.deltaInfo ?: it.objects).size }
        val semaphore = Semaphore(MAX_CONCURRENT_DOWNLOADS)

        localizedContext = NUILocaleManager.localizedContext(applicationContext)
        // The job receives the object count of the whole run, counted the same way
        // downloadResource picks its objects.
        downloadJob = NUIObdDownloadJob(applicationContext, totalObjectCount)

        // 다운로드 받을 리소스가 없을 경우도 처리
        if (resourceList.isEmpty()) {
            // With nothing to download, the network check and the foreground notification are
            // skipped, and the patch duration comes out as zero.
            resourcePatchStartTime = System.currentTimeMillis()
            return processDownloadComplete()
        }

        // An absent manifestName becomes empty, and that value is stored as the local manifest
        // name after success.
        liveManifestName = inputData.getString("manifestName") ?: ""

        // Checked before going foreground, so an offline device ends at once with a network error
        // result.
        if (!NXPDevice.isAvailableNetwork(applicationContext, 16)) {
            return processDownloadFailure(
                NUIError(
                    NUIObdErrorCode.DownloadNetworkError.code,
                    localizedContext.getString(R.string.npres_common_error_network)
                )
            )
        }

        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 노티피케이션 채널 설정 (API 26 이상)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(
                CHANNEL_ID
            ) == null
        ) {
            val channelMessage = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )

            channelMessage.enableLights(false)
            notificationManager.createNotificationChannel(channelMessage)
        }

        // 노티피케이션 켜주기 전에 이전 완료 노티피케이션 죽이기
        try {
            val applicationName =
                NXApplicationUtil.getApplicationName(applicationContext)

            NUIObdNXLog.sendLocalPushLog(
                applicationName,
                localizedContext.getString(R.string.npres_download_progress)
            )

            notificationManager.cancel(COMPLETE_NOTIFICATION_ID)

            // From Android 10 a foreground service type must be given, and data sync matches a
            // download.
            val fInfo: ForegroundInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundInfo(
                    NOTIFICATION_ID,
                    NUIObdNotify().getForegroundNotification(applicationContext, CHANNEL_ID),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                ForegroundInfo(
                    NOTIFICATION_ID,
                    NUIObdNotify().getForegroundNotification(applicationContext, CHANNEL_ID)
                )
            }

            // Any failure while preparing the notification or going foreground ends the run with a
            // failure result before any object is fetched.
            setForeground(fInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            return processDownloadFailure(e)
        }

        return withContext(Dispatchers.IO) {
            try {

                // Timing starts before the job starts, so the patch duration covers both
                // downloading and installing.
                resourcePatchStartTime = System.currentTimeMillis()

                // The job must be started before any resource submits its objects.
                downloadJob.start()

                // Each resource runs in its own child of the withContext scope. The first child
                // that throws cancels the others, and its error surfaces at awaitAll.
                val deferredDownloads = resourceList.map { resourceInfo ->
                    async {
                        // withPermit releases the permit even when downloadResource throws, so a
                        // failure never leaves waiting resources blocked.
                        val result = semaphore.withPermit {
                            downloadResource(resourceInfo)
                        }
                        // A resource is removed from the pending list only after it succeeds, so
                        // failed ones stay queued for the next run. The async blocks run on several
                        // IO threads, so both lists are changed under one lock.
                        synchronized(downloadResultList) {
                            NUIObd.downloadResources.remove(resourceInfo)
                            downloadResultList.add(DownloadResult.Success(resourceInfo, result))
                        }
                    }
                }

                // 모든 다운로드 작업 완료까지 대기
                deferredDownloads.awaitAll()
                // Reached only when every resource succeeded.
                processDownloadComplete()
            } catch (e: Throwable) {
                e.printStackTrace()

                // Object downloads still in flight are stopped, and awaited, before the failure is
                // reported, so none of them writes a file after a new download has started.
                withContext(NonCancellable) { downloadJob.shutdownAndJoin() }

                // CancellationException 인 경우 원인 예외로 실패 처리
                processDownloadFailure(if (e is CancellationException) e.cause ?: e else e)
            } finally {
                // Runs on both paths; on failure the job was already shut down and joined above.
                downloadJob.shutdown()
            }
        }
    }

    /**
     * Called only from processDownloadComplete, so it runs only after success. It deletes the
     * files and entries listed in NUIObd.deleteResources and drops local sub-groups that the live
     * manifest no longer has. It then stores the live manifest name and group versions and saves
     * once.
     */
    private fun performPostDownloadTasks() {

        val resourcePath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)

        // 삭제 대상 리소스 목록 처리
        for (resource in NUIObd.deleteResources) {
            NUIObdFile("$resourcePath/${resource.resourceName}").deleteSafely()
            NUIObd.localManifest.deleteFileEntry(resource.resourceEncodingName)
        }

        // Without a live manifest this list is empty, so every local sub-group is removed below.
        val liveSubGroups = NUIObd.liveManifest?.getSubGroupsKeys() ?: arrayOf()
        val localSubGruops = NUIObd.localManifest.getSubGroupsKeys()

        // 라이브매니패스트 상에서 없는 그룹이면 더이상 필요하지 않으니 삭제
        for (groupName in localSubGruops) {
            if (liveSubGroups.contains(groupName).not()) {
                NUIObd.localManifest.deleteSubGroup(groupName)
                NUIObd.localManifest.deleteSubGroupsVersion(groupName)
                // downloadGroups 에서도 해당 그룹 삭제
                NUIObd.downloadGroups.remove(groupName)
            }
        }

        NUIObd.localManifest.manifestName = liveManifestName
        NUIObd.localManifest.setSubGroupsVersion(
            NUIObd.downloadGroups,
            liveManifestName
        )
        NUIObd.localManifest.save(applicationContext)
    }

    /**
     * The order matters: manifest updates and the result map come first, the working directories
     * are removed next, and the result is emitted last. The map is keyed by resource name; if two
     * successes share a name, the later one wins, because associate keeps the last value.
     */
    private fun processDownloadComplete(): Result {
        // 로컬 매니페스트 업데이트 및 로컬 매니페스트에서 지워야할 파일 삭제
        performPostDownloadTasks()

        // On the empty-list path the start time was set just before this, so the result is 0.
        resourcePatchDuration = (System.currentTimeMillis() - resourcePatchStartTime) / 1000

        val pairs = downloadResultList.filterIsInstance<DownloadResult.Success>().associate { data ->
            (data.resourcePair)
        }

        // Cleared once the result is built, so the next successful run does not report these
        // resources again.
        downloadResultList.clear()

        val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)
        val downloadPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)

        // Both working directories are removed only after success, when nothing in them is needed
        // any more, and before the result goes out, so a download started from the result
        // listener never loses its files to this deletion.
        NUIObdFile(tempPath).deleteDirectory()
        NUIObdFile(downloadPath).deleteDirectory()

        // After this call, NUIObdDownloadSharedFlow drops further progress and file events until
        // it is initialized again.
        NUIObdDownloadSharedFlow.emitResult(
            NUIObdDownloadResult(
                downloadDuration = downloadJob.downloadDuration,
                patchDuration = resourcePatchDuration,
                resources = pairs
            )
        )

        return Result.success()
    }

    /**
     * NUIError values pass through unchanged; any other error is logged and replaced by a generic
     * DownloadFailed error. On NotEnoughStorage some working files are deleted before the failure
     * result is emitted; on any other error the temp and download directories are left in place.
     */
    private fun processDownloadFailure(error: Throwable): Result {
        // 외부에서 종료되는 경우와 일반 예외 처리
        val processedError = error as? NUIError ?: run {
            NUIObd.functionErrorPlexLog(error = error)
            NUIError(
                NUIObdErrorCode.DownloadFailed.code,
                NUILocaleManager.localizedContext(applicationContext)
                    .getString(R.string.npres_resource_patch_download_failed)
            )
        }

        // 공통 실패 처리 로직
        if (processedError.code == NUIObdErrorCode.NotEnoughStorage.code) {

            // 스토리지 확보를 위해 작은 용량의 파일을 먼저 삭제
            val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)
            val downloadPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.DOWNLOAD)
            // Picks the smallest file over 3145728 bytes from both directories. With files of
            // 1000000, 5000000 and 9000000 bytes, the 5000000-byte file is deleted.
            NUIObdFile.getFileList(tempPath, true)
                .union(NUIObdFile.getFileList(downloadPath, true))
                .asSequence()
                .map { NUIObdFile(it) }
                .filter { it.length() > 3145728L }
                .minByOrNull { it.length() }
                ?.let { targetFile ->
                    ToyLog.dd("[NotEnoughStorage] ---> Delete temp file ${targetFile.name}[${"%.2f".format(targetFile.length() / 1048576.0)} MB]")
                    targetFile.deleteSafely()
                }
                ?: let {
                    ToyLog.dd("[NotEnoughStorage] ---> Delete all(temp $ download directory)")
                    NUIObdFile(tempPath).deleteDirectory()
                    NUIObdFile(downloadPath).deleteDirectory()
                }
        }

        NUIObdDownloadSharedFlow.emitResult(
            NUIObdDownloadResult(
                errorType = processedError
            )
        )

        // WorkManager treats a failure as final for this work and does not retry it.
        return Result.failure()
    }
}

/**
 * Walks the cause chain recursively, so an IOException whose cause is an ErrnoException with
 * ENOSPC returns true.
 */
internal fun Throwable.isNoSpaceException(): Boolean {
    return ((this is ErrnoException && errno == OsConstants.ENOSPC) || cause?.isNoSpaceException() == true)
}
