package recording

import base.BasePresenter
import io.lorralor.sharedmodule.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The video-recording flow: ready (camera preview, front or rear) -> 3 s countdown -> recording
 * up to the question's limit (or until record is tapped again) -> recorded (preview, retake,
 * confirm). Confirm uploads the file as the voice answer is uploaded, then hands back the
 * transcription the server registers for it, the file and its length; close ends without a result.
 */
internal class RecordingPresenter : BasePresenter(), CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private lateinit var view: RecordingView
    @Volatile private var stopRequested = false

    fun attach(view: RecordingView) {
        this.view = view
    }

    fun start() {
        view.setState(RecordState.ready)
        view.setFrontCamera(view.isFrontCamera())
        view.initRecorder()
        view.resetProgress()
        view.hideCountdown()
        view.hideOverlay()
        view.hideStatus()
        view.setNextEnabled(false)
        view.setConfirmEnabled(false)
        view.setRecordButtonEnabled(true)
        view.showGuide()
    }

    fun onRecordClick() {
        when (view.state) {
            RecordState.ready -> countdown()
            RecordState.recording -> stopRequested = true
            else -> {}
        }
    }

    private fun countdown() {
        view.setState(RecordState.readyCount)
        view.hideGuide()
        view.showCountdown()
        view.showStatus()
        view.setStatusBackground(R.drawable.bg_label_countdown)
        stopRequested = false
        Thread {
            for (n in 3 downTo 1) {
                if (stopRequested) return@Thread
                view.setStatusText("$n")
                Thread.sleep(1000L)
            }
            if (!stopRequested) record()
        }.start()
    }

    /** Runs on the countdown thread until the limit or a stop request. */
    private fun record() {
        view.hideCountdown()
        view.setState(RecordState.recording)
        view.setStatusBackground(R.drawable.bg_label_recording)
        view.startRecording(view.getVideoPath())
        val max = view.getMaxDuration() ?: 0
        val started = System.currentTimeMillis()
        var elapsed = 0
        while (elapsed < max && !stopRequested) {
            Thread.sleep(50L)
            elapsed = (System.currentTimeMillis() - started).toInt().coerceAtMost(max)
            view.setRecordProgress(elapsed)
            view.setStatusText("${elapsed / 1000}s")
        }
        view.stopRecording()
        view.setState(RecordState.recorded)
        view.setConfirmEnabled(true)
        view.setNextEnabled(true)
    }

    fun onCameraChanged(front: Boolean) {
        if (view.state != RecordState.ready || front == view.isFrontCamera()) return
        view.setFrontCamera(front)
        view.initRecorder()
    }

    fun onGuideClick() {
        view.showOverlay()
    }

    fun onRetryClick() {
        if (view.state != RecordState.recorded) return
        view.deleteVideo()
        start()
    }

    fun onConfirmClick() {
        val path = view.getVideoPath()
        if (view.state != RecordState.recorded || path == null || !view.hasVideoFile()) return
        view.releaseRecorder()
        view.setConfirmEnabled(false)
        val duration = view.getVideoDurationSeconds(path)
        launch {
            view.notifyResult(path, requestTranscription(view.questionId, "video", path, duration, "NO TRANSCRIPTION AVAILABLE"), null, duration)
            view.closeDialog()
        }
    }

    fun onCloseClick() {
        stopRequested = true
        if (view.state == RecordState.recording) view.stopRecording()
        view.releaseRecorder()
        view.deleteVideo()
        view.notifyEmptyResult()
        view.closeDialog()
    }
}
