/*
 * Shows one survey question that is answered by a voice recording, with record, play, stop and
 * delete controls. bindQuestion either restores a saved recording, with its length on a progress
 * bar, or shows the empty record state; a private RecordState value tracks which, and
 * updateStatusText turns it into the title text. Recording goes through MediaLoader's permission
 * request and media dialog, writing a .wav file into the external cache; the result becomes a
 * LocalRecording and answers, is resolved through SurveyDataManager and handed back via the
 * AnswerCallback. Playback uses one MediaPlayer owned by the holder, released on every rebind.
 * Deleting the recording stops playback, removes the file and resets the question.
 */
package app.survey.question

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.callback.AnswerCallback
import app.cloud.SurveyDataManager
import app.media.MediaLoader
import app.ui.binding.SurveyQuestionVoiceBinding
import app.util.CollectionHelpers
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.SharedStrings
import java.io.File
import model.KmmSurveyQuestion
import model.LocalRecording

class VoiceQuestionHolder(
    private val binding: SurveyQuestionVoiceBinding
) : SurveyQuestionViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup): VoiceQuestionHolder {
            val binding = SurveyQuestionVoiceBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return VoiceQuestionHolder(binding)
        }
    }

    /**
     * Only ready, recorded and playing are assigned in this class; updateStatusText maps every
     * value to a shared string.
     */
    private enum class RecordState { ready, readyCount, recording, recorded, playing }

    private lateinit var language: String
    private var maxDurationMs = 0
    private var voiceCacheDir: File? = null
    private var recordingFile: File? = null
    /**
     * Owned by this holder; each new playback or bind releases the previous player first.
     */
    private var player: MediaPlayer? = null
    /**
     * Null until bindQuestion reaches the recording branch, and updateStatusText shows an empty
     * title for null.
     */
    private var state: RecordState? = null

    private fun recordPermissions() =
        arrayOf(Manifest.permission.RECORD_AUDIO)

    fun bindQuestion(
        context: Context,
        question: KmmSurveyQuestion,
        mediaLoader: MediaLoader?,
        callback: AnswerCallback
    ) {
        // Stops and frees any player left from the question this row showed before it was reused.
        player?.release()
        player = null
        bind(question)
        loadMedia()
        bindTitle(context, question)

        // Without a question body, no duration, language or state is set and click listeners are
        // cleared, so this row's buttons stay inert.
        if (question.question == null) {
            binding.nextButton.setOnClickListener(null)
            binding.submitButton.setOnClickListener(null)
            binding.closeButton.setOnClickListener(null)
            binding.prevButton.setOnClickListener(null)
            return
        }

        val finiteDuration = question.question?.recordingRule?.length
        // Seconds become milliseconds: a length of 20 gives 20000, and a missing or non-positive
        // length gives the 30000 default.
        maxDurationMs =
            if (finiteDuration != null && finiteDuration > 0) finiteDuration * 1000 else 30 * 1000
        language = question.question?.recordingRule?.locale ?: "en"

        // A stored URL in logic restores the recorded state: delete and play are shown, stop is
        // hidden but enabled, and recording is disabled.
        if (question.logic != null && question.logic?.getUrl() != null) {
            recordingFile = File(question.logic?.getUrl()!!)
            val duration = question.logic?.getDuration()
            state = RecordState.recorded
            showDeleteButton()
            setDeleteEnabled(true)
            setStopEnabled(true)
            showPlayButton()
            hideStopButton()
            showLabel()
            // The bar's max is maxDurationMs, so a 12 s recording under the 30 s default fills
            // 12000 of 30000 and the label reads "12s".
            if (duration != null) updateProgress(duration * 1000)
            setLabelText("${duration}s")
            showProgress()
            setRecordEnabled(false)
        } else {
            state = RecordState.ready
            hideDeleteButton()
            hidePlayButton()
            hideStopButton()
            showRecordButton()
            hideLabel()
            updateProgress(0)
            hideProgress()
            setRecordEnabled(true)
        }
        updateStatusText(context, state)

        // nextButton records, submitButton stops playback, closeButton deletes the recording, and
        // prevButton starts playback.
        binding.nextButton.setOnClickListener {
            startRecording(context, mediaLoader, question, callback, it)
        }
        binding.submitButton.setOnClickListener { stopPlayback(context, it) }
        binding.closeButton.setOnClickListener { resetRecording(context, question, callback, it) }
        binding.prevButton.setOnClickListener { startPlayback(context, it) }
    }

    private fun startRecording(
        context: Context, mediaLoader: MediaLoader?,
        question: KmmSurveyQuestion, callback: AnswerCallback, view: View
    ) {
        val surveyActivity = context as MTKSectionSurveyActivity
        // The activity-wide dialogOpen flag blocks a second dialog from any row; it is set before
        // the permission request so repeated taps return here.
        if (surveyActivity.dialogOpen) return
        surveyActivity.dialogOpen = true
        ViewUtils.hapticFeedback(view)
        // 9985 is the permission request code for voice recording
        mediaLoader?.requestPermissions(
            9985, recordPermissions()
        ) { granted ->
            onVoicePermission(context, question, mediaLoader, callback, granted)
        }
    }

    /**
     * Only a denial clears dialogOpen in this class; on a grant the flag stays set while the media
     * dialog is opened.
     */
    private fun onVoicePermission(
        context: Context, question: KmmSurveyQuestion,
        mediaLoader: MediaLoader, callback: AnswerCallback, granted: Boolean
    ) {
        if (granted) {
            val cacheDir = (context as MTKSectionSurveyActivity).externalCacheDir!!
            voiceCacheDir = File(cacheDir.absolutePath, "VoiceCache")
            if (voiceCacheDir?.exists() == false) voiceCacheDir?.mkdirs()

            val timestamp = System.currentTimeMillis()
            // Names the file "<id>_<millis>.wav" inside VoiceCache, so each take is written to a
            // new file.
            recordingFile = File(
                "$voiceCacheDir/${question.id}_$timestamp.wav"
            )
            mediaLoader.openMediaDialog(context, "voice", question.id, language, recordingFile!!, maxDurationMs) { type, filePath, language, duration ->
                saveAnswer(question, callback, type, filePath, language, duration)
            }
        } else {
            (context as MTKSectionSurveyActivity).dialogOpen = false
        }
    }

    private fun saveAnswer(
        question: KmmSurveyQuestion, callback: AnswerCallback, type: String?,
        filePath: String?, language: String?, duration: Double?
    ) {
        // A result missing any of the four values leaves the question as it was.
        if (type != null && filePath != null && language != null && duration != null) {
            // duration is truncated for logic (9.8 s is stored as 9) but passed whole to
            // buildAnswers.
            question.logic = LocalRecording(duration.toInt(), filePath)
            question.answers = CollectionHelpers.buildAnswers(language, type, duration)

            SurveyDataManager.resolveQuestion(question)
            callback.invoke(question)
        }
    }

    private fun resetRecording(
        context: Context, question: KmmSurveyQuestion,
        callback: AnswerCallback, view: View
    ) {
        ViewUtils.hapticFeedback(view)
        // Playback is stopped before the file it reads is deleted.
        if (state == RecordState.playing) player?.stop()
        recordingFile!!.delete()
        state = RecordState.ready
        updateStatusText(context, state)

        setDeleteEnabled(false)
        setStopEnabled(false)
        hideDeleteButton()
        hideStopButton()
        hidePlayButton()
        hideProgress()
        showRecordButton()
        hideLabel()
        // The progress reset runs on a new thread after a short wait instead of in this sequence.
        Thread { resetProgressDelayed() }.start()

        // Clearing answers and logic means the next bind of this question takes the empty record
        // branch.
        question.answers = null
        question.logic = null

        SurveyDataManager.resetQuestion(question)
        callback.invoke(question)
    }

    /**
     * State becomes playing before the player is built; if MediaPlayer.create returns null, the
     * following calls are skipped and nothing plays.
     */
    private fun startPlayback(context: Context, view: View) {
        ViewUtils.hapticFeedback(view)
        state = RecordState.playing
        updateStatusText(context, state)
        player?.release()
        player = MediaPlayer.create(context, Uri.parse(
            recordingFile?.absolutePath
        ))
        player?.isLooping = false
        // When the clip ends, the completion listener leads into stopPlayback, which swaps the
        // buttons back and returns to recorded.
        player?.setOnCompletionListener(mediaPlayerCompletionListener)

        player?.start()
        showStopButton()
        hidePlayButton()
    }

    /**
     * Buttons and the player change only while playing, but state is set to recorded in every
     * case.
     */
    private fun stopPlayback(context: Context, view: View) {
        ViewUtils.hapticFeedback(view)
        if (state == RecordState.playing) {
            showPlayButton()
            hideStopButton()
            player?.stop()
        }
        state = RecordState.recorded
        updateStatusText(context, state)
    }

    private val mediaPlayerCompletionListener =
        MediaPlayer.OnCompletionListener { binding.submitButton.performClick() }

    private fun updateStatusText(context: Context, state: RecordState?) {
        binding.titleText.text = when (state) {
            RecordState.ready ->
                context.getString(SharedStrings.voiceStateReady)
            RecordState.readyCount ->
                context.getString(SharedStrings.voiceStateReadyCount)
            RecordState.recording ->
                context.getString(SharedStrings.voiceStateRecording)
            RecordState.recorded ->
                context.getString(SharedStrings.voiceStateRecorded)
            RecordState.playing ->
                context.getString(SharedStrings.voiceStatePlaying)
            else -> ""
        }
    }

    /**
     * Runs on the thread started by resetRecording, waits 10 ms, then sets progress 0 through
     * setProgressValue; an interrupted sleep is printed and the reset still happens.
     */
    private fun resetProgressDelayed() {
        try { Thread.sleep(10) } catch (e: InterruptedException) { e.printStackTrace() }
        setProgressValue(0)
    }

    /**
     * Unlike the helpers below, this writes isEnabled directly instead of going through
     * ViewUtils.postCallback.
     */
    private fun setRecordEnabled(enabled: Boolean) {
        binding.nextButton.isEnabled = enabled
    }

    /**
     * This and the following show, hide and set helpers each wrap a single view change in
     * ViewUtils.postCallback.
     */
    private fun setStopEnabled(enabled: Boolean) {
        ViewUtils.postCallback { binding.submitButton.isEnabled = enabled }
    }

    private fun setDeleteEnabled(enabled: Boolean) {
        ViewUtils.postCallback { binding.closeButton.isEnabled = enabled }
    }

    /**
     * Sets max and secondaryProgress to maxDurationMs directly, so the bar's scale always matches
     * the current question's limit.
     */
    private fun updateProgress(progress: Int) {
        binding.progressBar.max = maxDurationMs
        binding.progressBar.secondaryProgress = maxDurationMs
        binding.progressBar.progress = progress
    }

    private fun setProgressValue(progress: Int) {
        ViewUtils.postCallback { binding.progressBar.progress = progress }
    }

    private fun setLabelText(text: String) {
        ViewUtils.postCallback { binding.bodyText.text = text }
    }

    private fun showRecordButton() {
        ViewUtils.postCallback { binding.nextButton.visibility = View.VISIBLE }
    }

    private fun hideProgress() {
        ViewUtils.postCallback { binding.progressBar.visibility = View.INVISIBLE }
    }

    private fun showProgress() {
        ViewUtils.postCallback { binding.progressBar.visibility = View.VISIBLE }
    }

    private fun hideLabel() {
        ViewUtils.postCallback { binding.bodyText.visibility = View.GONE }
    }

    private fun showLabel() {
        ViewUtils.postCallback { binding.bodyText.visibility = View.VISIBLE }
    }

    private fun hideDeleteButton() {
        ViewUtils.postCallback { binding.closeButton.visibility = View.GONE }
    }

    private fun showDeleteButton() {
        ViewUtils.postCallback { binding.closeButton.visibility = View.VISIBLE }
    }

    private fun hidePlayButton() {
        ViewUtils.postCallback { binding.prevButton.visibility = View.GONE }
    }

    private fun showPlayButton() {
        ViewUtils.postCallback { binding.prevButton.visibility = View.VISIBLE }
    }

    private fun hideStopButton() {
        ViewUtils.postCallback { binding.submitButton.visibility = View.GONE }
    }

    private fun showStopButton() {
        ViewUtils.postCallback { binding.submitButton.visibility = View.VISIBLE }
    }
}
