package recording

import android.content.Context

/** States of the video-recording dialog. */
enum class RecordState { ready, readyCount, recording, recorded }

/** The video-recording dialog as [RecordingPresenter] drives it. */
internal interface RecordingView {
    val questionId: String
    val hostContext: Context
    val state: RecordState?
    fun getVideoPath(): String?
    fun hasVideoFile(): Boolean
    fun deleteVideo()
    fun getVideoDurationSeconds(videoPath: String): Double
    fun showOverlay()
    fun hideOverlay()
    fun startRecording(videoPath: String?)
    fun stopRecording()
    fun setState(newState: RecordState)
    fun initRecorder()
    fun releaseRecorder()
    fun setConfirmEnabled(enabled: Boolean)
    fun showConfirmHidden()
    fun closeDialog()
    fun resetControls()
    fun setRecordButtonEnabled(enabled: Boolean)
    fun showStopButton()
    fun setStatusBackground(drawableRes: Int)
    fun clearStatus()
    fun setStatusText(text: String?)
    fun setPreviewAlpha(alpha: Float)
    fun setFrontCamera(front: Boolean)
    fun isFrontCamera(): Boolean
    fun setRecordProgress(progress: Int)
    fun showCountdown()
    fun hideCountdown()
    fun showGuide()
    fun hideGuide()
    fun getMaxDuration(): Int?
    fun resetProgress()
    fun showRecordingIndicator()
    fun showStatus()
    fun hideStatus()
    fun notifyEmptyResult()
    fun notifyResult(videoPath: String?, finalizedField: String?, itemUuid: String?, durationSeconds: Double?)
    fun setNextEnabled(enabled: Boolean)
    fun retake()
}

/** Paints a camera-selection bar with the colour resource [colorRes]. */
internal fun tintBar(bar: android.view.View, colorRes: Int, context: Context) {
    bar.setBackgroundColor(context.getColor(colorRes))
}
