package app.recording

import android.content.Context
import app.recording.RecordingDialog.RecordingStatus

/** The voice-recording dialog as its presenter drives it. */
interface RecordingView {
    fun resetRecording()
    fun getQuestionId(): String
    fun startPlayback(filePath: String?)
    fun getFilePath(): String?
    fun hidePlayButton()
    fun showProgress()
    fun showPlayButton()
    fun stopPlayback()
    fun stopRecording()
    fun hideProgress()
    fun deleteRecording()
    fun getMaxDuration(): Int
    fun hasRecordingFile(): Boolean
    fun enableNext(enable: Boolean)
    fun showInstructions()
    fun hideInstructions()
    fun setProgress(progress: Int)
    fun hideRetryButton()
    fun dismissDialog()
    fun setLabelBackground(resource: Int)
    fun showRetryButton()
    fun setPlayEnabled(isEnabled: Boolean)
    fun disableButtons()
    fun setRecordEnabled(isEnabled: Boolean)
    fun getDuration(): Double
    fun showLabel()
    fun notifyDismissed()
    fun notifyResult(transcribed: String?, audioFilePath: String?, noAnswer: String?, duration: Double?)
    fun showSaveButton()
    fun setLabelTextValue(text: String?)
    fun getViewContext(): Context
    fun hideNextButton()
    fun getStatus(): RecordingStatus
    fun hideLabel()
    fun setStatus(status: RecordingStatus)
    fun hideRecordButton()
    fun showRecordButton()
    fun clearItems()
    fun initProgress(start: Int)
}
