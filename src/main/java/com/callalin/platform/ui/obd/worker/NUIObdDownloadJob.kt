/*
 * Runs a pool of ten coroutine workers that download compressed resource objects from a server
 * into a temporary folder and report each result to the listener given with its request. `submit`
 * queues one request per object on an unbounded channel, and the workers take requests from that
 * channel in parallel. Each download goes through `downloadWithRetry`, which retries network
 * failures while a validated network comes back within the wait limit. `download` turns the
 * callback-based `NXPObd` transfer into a suspending call and emits batched byte progress to
 * `NUIObdDownloadSharedFlow`. `start` must run before `submit`, and `shutdown` closes the channel
 * and cancels every worker.
 */
package com.callalin.platform.ui.obd.worker

import android.content.Context
import android.net.NetworkCapabilities
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.obd.NXPObd
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdErrorCode
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.worker.resource.NUIObdResourceObject
import com.callalin.platform.ui.util.NUILocaleManager
import java.io.EOFException
import java.io.IOException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class NUIObdDownloadJob(
    val applicationContext: Context,
    val totalDownloadCount: Int,
) {

    /**
     * SupervisorJob keeps the failure of one child coroutine from cancelling the other workers;
     * all workers, submit senders and download jobs live in this scope, so cancelling it stops
     * every one of them.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Being unlimited, the channel never suspends `send`, so `submit` queues every object at once.
     */
    private val requestChannel = Channel<DownloadRequest>(Channel.UNLIMITED)
    /**
     * Guards the running state: `start` and `shutdown` switch it with compareAndSet, so repeated
     * calls of either one do nothing.
     */
    private val isActive = AtomicBoolean(false)

    /**
     * Counts successful downloads only; failed requests never raise it, so the duration is set
     * only if `totalDownloadCount` objects succeed.
     */
    private val downloadCompleteCount = AtomicInteger(0)
    private var downloadStartTime: Long = 0L

    /**
     * Seconds from `start` to the success that brings the count exactly to `totalDownloadCount`,
     * e.g. 12 500 ms gives 12; it stays 0 if that count is never reached.
     */
    var downloadDuration: Long = 0L
        private set

    private data class DownloadRequest(
        val resourceObject: NUIObdResourceObject,
        val baseUrl: String,
        val resourceEncodingName: String,
        val isDelta: Boolean,
        val releaseHash: String,
        val listener: DownloadJobListener
    )

    fun submit(
        objects: List<NUIObdResourceObject>,
        baseUrl: String,
        resourceEncodingName: String,
        isDelta: Boolean,
        releaseHash: String,
        listener: DownloadJobListener
    ) {
        /**
         * Requests sent before `start` or after `shutdown` are only logged and dropped, and the
         * listener is not called.
         */
        if (!isActive.get()) {
            ToyLog.dd("The task cannot be submitted because NUIDownloadJob is not running.")
            return
        }

        /**
         * Sending runs in its own coroutine, so `submit` returns at once, and objects from one
         * call keep their list order in the channel.
         */
        scope.launch {
            objects.forEach {
                requestChannel.send(
                    DownloadRequest(
                        resourceObject = it,
                        baseUrl = baseUrl,
                        resourceEncodingName = resourceEncodingName,
                        isDelta = isDelta,
                        releaseHash = releaseHash,
                        listener = listener
                    )
                )
            }
        }
    }

    fun start() {
        if (!isActive.compareAndSet(false, true)) {
            ToyLog.dd("NUIDownloadJob is already running.")
            return
        }

        println("NUIDownloadJob has started. Parallel download is ready.")

        downloadStartTime = System.currentTimeMillis()

        // 10개의 코루틴이 ForEach를 병렬로 처리
        repeat(10) {
            scope.launch(Dispatchers.IO) {
                // The loop ends when the channel is closed and drained or when the scope is
                // cancelled.
                for (request in requestChannel) {
                    val result = try {
                        val url = buildUrl(
                            request.baseUrl,
                            request.resourceEncodingName,
                            request.resourceObject,
                            request.isDelta,
                            request.releaseHash
                        )

                        val tempPath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.TEMP)
                        // The temp name holds encoding name, index and hash, e.g.
                        // "enc.3.ab.compressed", so different objects use different files.
                        val fileName =
                            "${request.resourceEncodingName}.${request.resourceObject.index}.${request.resourceObject.hash}.compressed"

                        val compressedFile = NUIObdFile(tempPath, fileName, true)

                        val isDownloadSuccess = downloadWithRetry(url, compressedFile)

                        if (isDownloadSuccess) {
                            // Only the worker whose increment equals the total records the
                            // duration, because the equality is true for one increment alone.
                            if (downloadCompleteCount.incrementAndGet() == totalDownloadCount) {
                                val downloadEndTime = System.currentTimeMillis()
                                downloadDuration = (downloadEndTime - downloadStartTime) / 1000
                            }

                            DownloadJobResult.Success(
                                url = url.substringAfterLast("/"),
                                resourceObject = request.resourceObject,
                                compressedFile = compressedFile
                            )
                        } else {
                            DownloadJobResult.Failure(
                                NUIError(
                                    NUIObdErrorCode.DownloadFailed.code,
                                    NUILocaleManager.localizedContext(applicationContext)
                                        .getString(R.string.npres_resource_patch_download_failed)
                                )
                            )
                        }
                    } catch (e: Throwable) {
                        // Cancellation is rethrown so `shutdown` can stop the worker; any other
                        // error, including an NUIError from `downloadWithRetry`, becomes a Failure
                        // result.
                        if (e is CancellationException) {
                            throw e
                        }
                        DownloadJobResult.Failure(e)
                    }

                    // 결과를 개별적으로 리스너로 보냄
                    request.listener.onProgress(result)
                }
            }
        }
    }

    private fun buildUrl(
        baseUrl: String,
        resourceEncodingName: String,
        objectInfo: NUIObdResourceObject,
        isDelta: Boolean,
        releaseHash: String
    ): String {
        // With index 3, hash "ab" and release hash "r", a delta request ends in
        // "enc.3.ab.r.nxdelta" and a full request in "enc.3.ab.nxgz".
        return if (isDelta) {
            "$baseUrl/$resourceEncodingName.${objectInfo.index}.${objectInfo.hash}.${releaseHash}.nxdelta"
        } else {
            "$baseUrl/$resourceEncodingName.${objectInfo.index}.${objectInfo.hash}.nxgz"
        }
    }

    private suspend fun download(
        downloadUrl: String,
        compressedFile: NUIObdFile
    ): Boolean {
        // The transfer runs in a child job of the scope; the continuation is resumed with true on
        // success or with an exception on failure.
        return suspendCancellableCoroutine { cont ->
            val job = scope.launch(Dispatchers.IO) {
                var accumulatedSize: Long = 0
                var lastEmitTime: Long = 0

                // The current length of the file is passed with the URL, and every received chunk
                // is appended to that file.
                val result: Result<Long> = NXPObd().download(
                    downloadUrl,
                    compressedFile.length()
                ) { buffer, size ->
                    if (!isActive) {
                        // Each resume checks cont.isActive, so the continuation is resumed at most
                        // once even if the callback and the final result both report an error.
                        if (cont.isActive) {
                            cont.resumeWithException(
                                CancellationException()
                            )
                        }
                        return@download false
                    }

                    runCatching {
                        compressedFile.append(buffer, size)
                    }.onFailure {
                        if (cont.isActive) {
                            cont.resumeWithException(it)
                        }
                        return@download false
                    }

                    accumulatedSize += size.toLong()

                    val now = System.currentTimeMillis()
                    // Progress is batched, with at most one emit per 100 ms carrying the bytes
                    // gathered since the last one; lastEmitTime starts at 0, so the first chunk is
                    // emitted at once.
                    if (now - lastEmitTime >= 100) {
                        NUIObdDownloadSharedFlow.emitProgress(
                            size = accumulatedSize,
                            incrementFileCount = false
                        )
                        accumulatedSize = 0
                        lastEmitTime = now
                    }

                    true
                }

                if (result.isSuccess) {
                    // Bytes not yet emitted are sent here, so the total reported matches what was
                    // appended even when the transfer ends between emits.
                    if (accumulatedSize > 0) {
                        NUIObdDownloadSharedFlow.emitProgress(
                            size = accumulatedSize,
                            incrementFileCount = false
                        )
                    }
                    ToyLog.dd("Object download complete -> ${compressedFile.name}")
                    if (cont.isActive) {
                        cont.resume(true)
                    }
                }

                result.onFailure {
                    if (accumulatedSize > 0) {
                        NUIObdDownloadSharedFlow.emitProgress(
                            size = accumulatedSize,
                            incrementFileCount = false
                        )
                    }

                    if (cont.isActive) {
                        cont.resumeWithException(it)
                    }
                }
            }
            // If the caller is cancelled, the inner download job is cancelled as well.
            cont.invokeOnCancellation {
                job.cancel()
            }
        }
    }

    @Suppress("NestedBlockDepth")
    private suspend fun downloadWithRetry(
        downloadUrl: String,
        compressedFile: NUIObdFile,
        maxWaitTime: Long = 60000L,
        intervalTime: Long = 1000L,
    ): Boolean {
        // The loop has no retry limit: it repeats for as long as each network failure is followed
        // by a validated network within maxWaitTime.
        while (true) {
            try {
                return download(downloadUrl, compressedFile)
            } catch (e: Throwable) {
                ToyLog.e(OBD.OBD, "download exception: $e")
                if (e is CancellationException) {
                    throw e
                }

                if (e.isNoSpaceException()) {
                    throw NUIError(
                        code = NUIObdErrorCode.NotEnoughStorage.code,
                        message = NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_resource_patch_storage_not_enough)
                    )
                }

                // `&&` binds tighter than `||`, so a plain IOException counts only when its cause
                // is an EOFException.
                val isNetworkException = e is SocketException ||
                        e is SocketTimeoutException ||
                        e is SSLException ||
                        e is UnknownHostException ||
                        e is ProtocolException ||
                        e is IOException && e.cause is EOFException

                // Errors that are not network errors are logged via `functionErrorPlexLog` and
                // passed on to the worker, which reports them as a Failure.
                if (!isNetworkException) {
                    NUIObd.functionErrorPlexLog(
                        error = e
                    )
                    throw e
                }

                // The one-second pause comes before the network check, so a network that still
                // reports itself validated after a drop does not cause an immediate retry.
                delay(1000L)

                if (!waitForNetworkOrTimeout(
                        maxWaitMillis = maxWaitTime,
                        intervalMillis = intervalTime
                    )
                ) {
                    // This error keeps the last network exception as its detail.
                    throw NUIError(
                        code = NUIObdErrorCode.DownloadTimeout.code,
                        message = NUILocaleManager.localizedContext(
                            applicationContext
                        )
                            .getString(R.string.npres_common_error_network),
                        detail = e.toString()
                    )
                }
            }
        }
    }

    private fun isAvailableNetwork() = NXPDevice.isAvailableNetwork(
        applicationContext,
        NetworkCapabilities.NET_CAPABILITY_VALIDATED
    )

    /**
     * Returns true as soon as a validated network is seen; with the defaults it polls about once
     * per second for up to 60 seconds and checks one last time at the deadline.
     */
    private suspend fun waitForNetworkOrTimeout(
        maxWaitMillis: Long,
        intervalMillis: Long
    ): Boolean {
        if (isAvailableNetwork()) {
            return true
        }

        val endTime = System.currentTimeMillis() + maxWaitMillis
        do {
            if (System.currentTimeMillis() >= endTime) {
                return isAvailableNetwork()
            }
            delay(intervalMillis)
        } while (!isAvailableNetwork())
        return true
    }

    fun shutdown() {
        if (!isActive.compareAndSet(true, false)) return

        ToyLog.dd("NUIDownloadJob finishing.....")

        // Closing the channel comes before cancelling the scope, so no new request can be queued
        // while the workers are stopped.
        requestChannel.close()
        scope.cancel("NUIDownloadJob is finished.")
    }

    /** Shuts down and waits until no request is being downloaded or handed to its listener. */
    suspend fun shutdownAndJoin() {
        shutdown()
        // The scope's job was cancelled by `shutdown`; this call waits for that job and all its
        // children to finish.
        scope.coroutineContext.job.cancelAndJoin()
    }
}
