/*
 * Shows a full-width, bottom-anchored dialog that cannot be cancelled. In it the user records one
 * spoken answer into the file the caller passes in, can play it back, and the result is reported
 * through a four-argument callback. Every button click goes to RecordingPresenter, which runs the
 * flow and calls back into this class through the RecordingView methods. Through those methods it
 * starts and stops the AudioRecorder and AudioPlayer, changes widgets and reads settings. The
 * status field is shared with the presenter's worker threads: their loops test getStatus on each
 * pass, so each setStatus call changes what they do next. onCreate must run before any presenter
 * call, because it creates both binding and presenter.
 */
package app.recording

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import app.ui.binding.RecordingLayoutBinding
import audio.AudioPlayer
import audio.AudioRecorder
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import java.io.File

/**
 * maxDuration is in milliseconds: the presenter's timer counts one tick per millisecond up to it,
 * and transcribe divides it by 1000. If audioFile is null, getFilePath returns null, so no
 * recorder is made, startPlayback starts no player and transcribe returns at once.
 */
class RecordingDialog(
    context: Context,
    private val questionId: String,
    private val locale: String,
    private val audioFile: File?,
    private val maxDuration: Int,
    private val callback: (String?, String?, String?, Double?) -> Unit
): Dialog(context), View.OnClickListener, RecordingView {
    /**
     * Both are set in onCreate, and any view method called before that throws.
     */
    lateinit var binding: RecordingLayoutBinding
    lateinit var presenter: RecordingPresenter

    private var status: RecordingStatus? = null
    private var items: MutableList<Any>? = null
    private var position = 0
    /**
     * The recorder's length, captured in stopRecorder when recording ends; transcribe caps it at
     * maxDuration / 1000 before reporting it.
     */
    private var duration = 0.0

    private var recorder: AudioRecorder? = null
    private var player: AudioPlayer? = null

    /**
     * The presenter moves through ready, readyCount (countdown), recording, then recorded;
     * startPlaying switches to playing from any state, and stopAndReset goes back to ready.
     */
    enum class RecordingStatus {
        ready, readyCount, recording, recorded, playing
    }

    init {
        // The title feature has to be requested before content is set, and init runs before
        // onCreate calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecordingLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.closeButton.setOnClickListener(this)
        binding.nextButton.setOnClickListener(this)
        binding.instructionsView.setOnClickListener(this)
        binding.playButton.setOnClickListener(this)
        binding.recordButton.setOnClickListener(this)
        binding.retryButton.setOnClickListener(this)

        // Next stays off until the presenter's polling thread sees the recorded file and calls
        // enableNext(true).
        binding.nextButton.isEnabled = false
        // Back and outside taps do not close the dialog, so it only closes through the presenter's
        // release or transcribe paths, and both report to the callback.
        setCancelable(false)
        window?.run {
            setBackgroundDrawable(AppCompatResources.getDrawable(this@RecordingDialog.context, R.drawable.bg_recording_dialog))
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.windowAnimations = R.style.RecordingDialogAnimation
            attributes = params
            setGravity(Gravity.BOTTOM)
        }
        // The presenter is created after binding, because the first setStatus already writes to
        // binding.statusText.
        presenter = RecordingPresenter(this)
        setStatus(RecordingStatus.ready)
    }

    override fun onClick(v: View) {
        // Gives haptic feedback for every click, then routes by view id to the matching presenter
        // action; ids not listed only give the feedback.
        ViewUtils.hapticFeedback(v)
        when(v.id){
            R.id.btnClose-> presenter.release()
            R.id.btnSubmit-> presenter.transcribe()
            R.id.btnStartRecording-> presenter.startRecording()
            R.id.btnStop-> presenter.stopCurrent()
            R.id.btnReset-> presenter.stopAndReset()
            R.id.btnPlay-> presenter.startPlaying()
        }
    }

    private fun startRecorder() {
        // Stops any earlier recorder before replacing it; if there is no file path, recorder keeps
        // the old, now stopped, reference.
        recorder?.stop()
        getFilePath()?.run { recorder = AudioRecorder(this).apply { start() } }
    }

    private fun stopRecorder(){
        // The duration is read before the reference is dropped; once recorder is null, a second
        // stop does nothing.
        recorder?.run { stop(); duration = getDuration() }
        recorder = null
    }

    /**
     * The presenter calls this once per take, after status becomes recording, and each take
     * restarts the recorder on the same file.
     */
    override fun resetRecording() {
        items = mutableListOf()
        position = 0
        startRecorder()
    }

    override fun getQuestionId(): String {
        return questionId
    }

    override fun startPlayback(filePath: String?) {
        player?.stop()
        // When playback finishes, the player calls presenter.stopCurrent; with status playing,
        // that shows Retry, stops the player and sets recorded.
        filePath?.let { player = AudioPlayer(it, onCompletionCallback = { presenter.stopCurrent() }).apply { play() } }
    }

    override fun getFilePath(): String? {
        return audioFile?.absolutePath
    }

    override fun hidePlayButton() {
        ViewUtils.postCallback { binding.playButton.visibility = View.GONE }
    }

    override fun showProgress() {
        ViewUtils.postCallback { binding.progressBar.visibility = View.VISIBLE }
    }

    override fun showPlayButton() {
        binding.playButton.visibility = View.VISIBLE
    }

    override fun stopPlayback() {
        player?.stop()
        player = null
    }

    override fun stopRecording() {
        stopRecorder()
    }

    override fun hideProgress() {
        binding.progressBar.visibility = View.INVISIBLE
    }

    override fun deleteRecording() {
        // Called on both reset and release, so a discarded take does not leave its file behind.
        audioFile?.let { if(it.exists()) it.delete() }
    }

    override fun getMaxDuration(): Int {
        return maxDuration
    }

    /**
     * Polled every 300 ms by the presenter after a recording stops, to decide when Next may be
     * enabled.
     */
    override fun hasRecordingFile(): Boolean {
        return audioFile != null && audioFile.exists()
    }

    override fun enableNext(enable: Boolean) {
        ViewUtils.postCallback { binding.nextButton.isEnabled = enable }
    }

    override fun showInstructions() {
        binding.instructionsView.visibility = View.VISIBLE
    }

    override fun hideInstructions() {
        binding.instructionsView.visibility = View.GONE
    }

    override fun setProgress(progress: Int) {
        ViewUtils.postCallback { binding.progressBar.progress = progress }
    }

    override fun hideRetryButton() {
        binding.retryButton.visibility = View.GONE
    }

    override fun dismissDialog() {
        dismiss()
    }

    override fun setLabelBackground(resource: Int) {
        ViewUtils.postCallback { binding.labelText.background = AppCompatResources.getDrawable(context, resource) }
    }

    override fun showRetryButton() {
        ViewUtils.postCallback { binding.retryButton.visibility = View.VISIBLE }
    }

    override fun setPlayEnabled(isEnabled: Boolean) {
        ViewUtils.postCallback { binding.playButton.setEnabled(isEnabled) }
    }

    override fun disableButtons() {
        binding.closeButton.isEnabled = false
        binding.recordButton.isEnabled = false
        binding.retryButton.isEnabled = false
    }

    override fun setRecordEnabled(isEnabled: Boolean) {
        ViewUtils.postCallback { binding.recordButton.setEnabled(isEnabled) }
    }

    override fun getDuration(): Double {
        return duration
    }

    override fun showLabel() {
        binding.labelText.visibility = View.VISIBLE
    }

    override fun notifyDismissed() {
        // Closing without submitting reports all four values as null.
        callback(null as String?, null, null, null)
    }

    /**
     * If the transcription is null, the noAnswer text is passed as the answer instead; the
     * language comes from the constructor locale, not from the presenter.
     */
    override fun notifyResult(
        transcribed: String?,
        audioFilePath: String?,
        noAnswer: String?,
        duration: Double?
    ) {
        // Delivered as (answer text, file, language, seconds), the order the question holders read.
        callback(transcribed ?: noAnswer, audioFilePath, locale, duration)
    }

    override fun showSaveButton() {
        binding.saveButton.visibility = View.VISIBLE
    }

    override fun setLabelTextValue(text: String?) {
        ViewUtils.postCallback { binding.labelText.text = text }
    }

    override fun getViewContext(): Context {
        return context
    }

    override fun hideNextButton() {
        binding.nextButton.visibility = View.INVISIBLE
    }

    /**
     * A status never set reads as ready, which is also what the presenter's startRecording guard
     * expects.
     */
    override fun getStatus() = status ?: RecordingStatus.ready

    override fun hideLabel() {
        binding.labelText.visibility = View.GONE
    }

    override fun setStatus(status: RecordingStatus) {
        // The field is written at once so the worker loops see the change on their next check;
        // only the label update is deferred inside postCallback.
        this.status = status
        ViewUtils.postCallback {
            // Resets the text color on every change, and only ready overrides it with its own
            // color.
            binding.statusText.setTextColor(context.getColor(io.lorralor.sharedmodule.R.color.status_text))
            when(status){
                RecordingStatus.ready -> {
                    binding.statusText.text = context.getString(io.lorralor.sharedmodule.R.string.status_ready)
                    binding.statusText.setTextColor(context.getColor(io.lorralor.sharedmodule.R.color.status_text_ready))
                }
                RecordingStatus.readyCount -> binding.statusText.text = context.getString(io.lorralor.sharedmodule.R.string.status_countdown)
                RecordingStatus.recording -> binding.statusText.text = context.getString(io.lorralor.sharedmodule.R.string.status_recording)
                RecordingStatus.recorded -> binding.statusText.text = context.getString(io.lorralor.sharedmodule.R.string.status_recorded)
                RecordingStatus.playing -> binding.statusText.text = context.getString(io.lorralor.sharedmodule.R.string.status_playing)
            }
        }
    }

    override fun hideRecordButton() {
        binding.recordButton.visibility = View.GONE
    }

    override fun showRecordButton() {
        binding.recordButton.visibility = View.VISIBLE
    }

    override fun clearItems() {
        items = mutableListOf()
    }

    /**
     * The bar's max is maxDuration and setProgress gets the millisecond tick count, so with
     * maxDuration 30000 a count of 15000 fills half the bar.
     */
    override fun initProgress(start: Int) {
        binding.progressBar.progress = start
        binding.progressBar.max = maxDuration
        binding.progressBar.secondaryProgress = maxDuration
    }
}
