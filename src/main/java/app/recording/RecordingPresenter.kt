/*
 * Drives the recording dialog through a countdown, a timed recording, playback and submission,
 * using only RecordingView methods. startRecording starts a worker thread that counts down from 3,
 * one number per second. That same thread then runs the recording timer. Click handlers move
 * status away from readyCount or recording, and the loops stop at their next check. The session
 * counter tags each worker thread with the session that started it, so threads left over from
 * before a reset or release stop without touching the view. transcribe runs in a main-dispatcher
 * coroutine and ends by reporting the result and dismissing the dialog.
 */
package app.recording

import app.recording.RecordingDialog.RecordingStatus
import base.BasePresenter
import io.lorralor.sharedmodule.R
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RecordingPresenter(val view: RecordingView): BasePresenter(), CoroutineScope {

    // Raised on reset and release so worker threads from an earlier session stop acting
    private val session = AtomicInteger(0)

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope; launched blocks run on the
     * main thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    fun startRecording() {
        // Only starts from ready, so taps during a countdown, a recording or afterwards are
        // ignored.
        if(view.getStatus() != RecordingStatus.ready)
            return

        view.setStatus(RecordingStatus.readyCount)
        view.showProgress()

        view.setRecordEnabled(false)

        view.setPlayEnabled(false)
        view.showRecordButton()
        view.showPlayButton()
        view.hideInstructions()
        view.showLabel()

        view.setLabelBackground(R.drawable.bg_label_countdown)

        val count = AtomicInteger(3)
        // The session is captured now; a later reset or release makes it stale, and the thread
        // then stops.
        val id = session.get()
        Thread { runCountdown(count, id, this) }.start()
    }

    // Shows a countdown on a worker thread, then starts the recording timer
    private fun runCountdown(count: AtomicInteger, id: Int, self: RecordingPresenter) {
        // With count 3 this shows 3, 2 and 1 about a second apart, and stops early if the session
        // changes or status leaves readyCount.
        while (count.get() > 0 && session.get() == id && self.view.getStatus() == RecordingStatus.readyCount) {
            self.view.setLabelTextValue("${count.getAndDecrement()}")
            try { Thread.sleep(1000L) } catch (e: InterruptedException) { e.printStackTrace() }
        }
        // A reset or release during the last second means no recording is started.
        if (session.get() != id || self.view.getStatus() != RecordingStatus.readyCount)
            return
        // The timer runs on this same countdown thread, not a new one.
        self.runRecordingTimer()
    }

    fun stopAndReset() {
        if(view.getStatus() == RecordingStatus.recording)
            view.stopRecording()

        if(view.getStatus() == RecordingStatus.playing)
            view.stopPlayback()

        // The counter is raised after stopping, so a file poller from this session does not enable
        // Next for the deleted file.
        session.incrementAndGet()
        view.deleteRecording()

        view.setStatus(RecordingStatus.ready)

        view.setRecordEnabled(false)
        view.setPlayEnabled(false)
        view.enableNext(false)
        view.hideRecordButton()
        view.hidePlayButton()
        view.hideRetryButton()
        view.hideProgress()

        view.showInstructions()
        view.hideLabel()

        view.clearItems()
        Thread { resetAfterStop(this) }.start()
    }

    private fun resetAfterStop(self: RecordingPresenter) {
        try {
            Thread.sleep(10L)
        } catch (e: InterruptedException) { e.printStackTrace() }
        self.view.setProgress(0)
    }

    fun startPlaying() {
        // There is no status guard here, so a tap during recording switches status to playing, and
        // the timer loop ends on its next check.
        view.setStatus(RecordingStatus.playing)
        view.startPlayback(view.getFilePath())
        view.showPlayButton()
        view.hideRetryButton()
    }

    fun stopCurrent() {
        // Status is read before recorded is set; calling this from ready still ends in recorded.
        if(view.getStatus() == RecordingStatus.recording){
            view.stopRecording()
            // Next stays disabled until the recorder's file shows up. This thread polls every 300
            // ms until then, or until the dialog is reset or released.
            val id = session.get()
            Thread { waitForFileThenEnable(id, this) }.start()

            view.hidePlayButton()
            view.showRetryButton()
        }
        else if(view.getStatus() == RecordingStatus.playing){
            view.showRetryButton()
            view.hidePlayButton()
            view.stopPlayback()
        }

        view.setStatus(RecordingStatus.recorded)
    }

    // Polls until the recorded file exists, then enables the next button
    private fun waitForFileThenEnable(id: Int, self: RecordingPresenter) {
        // The do-while always sleeps 300 ms before the first file check.
        do {
            try { Thread.sleep(300L) } catch (e: InterruptedException) { e.printStackTrace() }
        } while (session.get() == id && !self.view.hasRecordingFile())

        // The session is checked again so a reset during the final sleep does not turn Next back
        // on.
        if (session.get() == id)
            self.view.enableNext(true)
    }

    // Runs on the countdown thread; ticks once per millisecond until stopped or the limit is reached
    private fun runRecordingTimer() {
        view.setStatus(RecordingStatus.recording)
        view.setRecordEnabled(true)
        view.setPlayEnabled(true)
        view.setLabelBackground(R.drawable.bg_label_recording)
        // The recorder starts only after status is recording, so the loop below does not exit at
        // once.
        view.resetRecording()

        var count = 0
        view.initProgress(0)

        // Ends when count reaches maxDuration or status leaves recording; each pass sleeps at
        // least 1 ms. With count 2500, for example, the label reads "2s".
        while (count < view.getMaxDuration() && view.getStatus() == RecordingStatus.recording){
            try { Thread.sleep(1L) } catch (e: InterruptedException) { e.printStackTrace() }
            val progress = floor(count / 1000.0f).toInt()
            view.setLabelTextValue("${progress}s")
            view.setProgress(count)
            count++
        }

        // Only reached at the limit; a stop by the user leaves count below maxDuration. Status is
        // still recording here, so stopCurrent stops the recorder.
        if(count == view.getMaxDuration()) {
            val progress = floor(count / 1000.0f).toInt()
            view.setLabelTextValue("${progress}s")
            stopCurrent()
        }
    }

    fun transcribe() {
        val filePath = view.getFilePath() ?: return

        val duration = view.getDuration()
        // Integer division first: maxDuration 30500 gives 30, then 30.0 seconds.
        val maxDuration = (view.getMaxDuration() / 1000).toDouble()
        val validDuration = if(duration > maxDuration) maxDuration else duration

        view.showSaveButton()
        view.hideNextButton()
        // Close, record and retry are disabled while the request runs, so the take cannot change
        // before it is reported.
        view.disableButtons()

        launch {
            setContext(view.getViewContext())
            // The same fallback text is passed to the request and used as noAnswer, and the
            // duration sent is the capped one.
            val transcribedResult = requestTranscription(view.getQuestionId()!!, "voice", filePath, validDuration, "NO TRANSCRIPTION AVAILABLE")
            view.notifyResult(transcribedResult, filePath, "NO TRANSCRIPTION AVAILABLE", validDuration)
            view.dismissDialog()
        }
    }

    fun release() {
        if(view.getStatus() == RecordingStatus.recording)
            view.stopRecording()

        if(view.getStatus() == RecordingStatus.playing)
            view.stopPlayback()

        // Raised before reporting, so pending countdown or poller threads stop without updating
        // the closing dialog.
        session.incrementAndGet()
        // The caller is told about the dismissal before the file is deleted and the dialog is
        // dismissed.
        view.notifyDismissed()
        view.deleteRecording()
        view.dismissDialog()
    }
}
