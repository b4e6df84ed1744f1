/*
 * Relays download events from the worker to observers through three hot flows: progress updates,
 * one (name, path) pair per installed file, and the final result. The worker calls emitProgress
 * and emitDownloaded while it runs and emitResult when it ends. emitResult closes the gate, so
 * later progress and file events are dropped. initialize reopens the gate and zeroes the shared
 * byte and file counters, which otherwise carry over from one run to the next.
 */
package com.callalin.platform.ui.obd.worker

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.model.NUIObdDownloadInformation
import com.callalin.platform.ui.obd.model.NUIObdDownloadResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

@ExcludeFromDocs
internal object NUIObdDownloadSharedFlow {
    // 프로그레스를 중개 하기 위해 내부에서 사용 될 MutableSharedFlow
    private val _onProgress = MutableSharedFlow<NUIObdDownloadInformation>(extraBufferCapacity = 1)
    /**
     * The unbounded buffer keeps tryEmit from dropping file events for a slow collector. Progress
     * and result use a one-slot buffer, so tryEmit drops a value while a collector has not yet
     * taken the previous one.
     */
    private val _onDownloaded = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = Int.MAX_VALUE)
    private val _onResult = MutableSharedFlow<NUIObdDownloadResult>(extraBufferCapacity = 1)

    // 프로그레스가 발행되면 중개하여 관찰 하기 위한 SharedFlow
    val onProgress: SharedFlow<NUIObdDownloadInformation> = _onProgress.asSharedFlow()
    val onDownloaded: SharedFlow<Pair<String, String>> = _onDownloaded.asSharedFlow()
    val onResult: SharedFlow<NUIObdDownloadResult> = _onResult.asSharedFlow()

    val downloadedBytes = AtomicLong(0L)
    val downloadedFileCount = AtomicInteger(0)

    private val isEmitAllowed = AtomicBoolean(true)

    fun emitDownloaded(fileName: String, path: String) {
        if (isEmitAllowed.get()) {
            _onDownloaded.tryEmit(fileName to path)
        }
    }

    /**
     * Bytes are counted only while emitting is allowed. For example, emitProgress(1000, false)
     * twice and then emitProgress(0, true) reports 2000 bytes and one file.
     */
    fun emitProgress(size: Long, incrementFileCount: Boolean) {
        if (isEmitAllowed.get()) {
            _onProgress.tryEmit(
                NUIObdDownloadInformation(
                    downloadedBytes = downloadedBytes.addAndGet(size),
                    totalDownloadBytes = NUIObd.downloadInformation.totalBytes,
                    downloadedFileCount = if (incrementFileCount) downloadedFileCount.incrementAndGet() else downloadedFileCount.get(),
                    totalDownloadFileCount = NUIObd.downloadInformation.totalFileCount,
                )
            )
        }
    }

    fun emitResult(downloadResult: NUIObdDownloadResult) {
        // 결과 발행 이후에는 진행 상태 및 파일 다운로드 완료 발행을 막음
        isEmitAllowed.set(false)
        // 남아있는 replay cache 초기화
        _onProgress.resetReplayCache()
        _onDownloaded.resetReplayCache()

        _onResult.tryEmit(downloadResult)
    }

    fun initialize() {
        downloadedBytes.set(0L)
        downloadedFileCount.set(0)
        isEmitAllowed.set(true)
    }
}
