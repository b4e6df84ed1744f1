/*
 * Shows one survey question that is answered by recording a video. bindQuestion fills the row from
 * a KmmSurveyQuestion and switches between a record footer and a thumbnail of an already saved
 * clip. The submit button asks MediaLoader for camera and audio permission, then opens its media
 * dialog with a new file in the external cache. The dialog's result becomes a LocalRecording plus
 * answers, is resolved through SurveyDataManager and handed back through the AnswerCallback.
 * Retake deletes the file and resets the question the same way. videoFile, maxDurationMs and
 * language are set during binding and read by the later handlers, so bindQuestion must run first.
 */
package app.survey.question

import android.Manifest
import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.callback.AnswerCallback
import app.cloud.SurveyDataManager
import app.media.MediaLoader
import app.ui.binding.SurveyQuestionVideoBinding
import app.util.CollectionHelpers
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import java.io.File
import model.KmmSurveyQuestion
import model.LocalRecording
import recording.RecordingDialogFragment

class VideoQuestionHolder(
    private val binding: SurveyQuestionVideoBinding
) : SurveyQuestionViewHolder(binding.root) {

    companion object {
        /**
         * Passes false for attachToParent, so inflating only builds the views and leaves adding
         * them to the parent to the caller.
         */
        fun create(parent: ViewGroup): VideoQuestionHolder {
            val binding = SurveyQuestionVideoBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return VideoQuestionHolder(binding)
        }
    }

    /**
     * Filled in by bindQuestion and read in onVideoPermission; as a lateinit it throws if read
     * before any bind.
     */
    private lateinit var language: String
    private var maxDurationMs = 0
    private var videoCacheDir: File? = null
    /**
     * Points either at the stored recording taken from question.logic or at the new target file
     * made for a take; the play handlers check exists() before using it.
     */
    private var videoFile: File? = null

    private fun videoPermissions() = arrayOf(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
    )

    fun bindQuestion(
        context: Context,
        question: KmmSurveyQuestion,
        mediaLoader: MediaLoader?,
        callback: AnswerCallback
    ) {
        bind(question)
        loadMedia()
        bindTitle(context, question)

        // recordingRule length is in seconds; a length of 45 gives 45000 ms, while null, 0 or a
        // negative length falls back to 30000 ms.
        val finiteDuration = question.question?.recordingRule?.length
        maxDurationMs =
            if (finiteDuration != null && finiteDuration > 0) finiteDuration * 1000 else 30 * 1000
        language = question.question?.recordingRule?.locale ?: "en"

        // A URL in logic means the question already holds a recording, so the thumbnail content
        // replaces the record footer.
        if (question.logic != null && question.logic?.getUrl() != null) {
            binding.footerLayout.visibility = View.GONE
            binding.contentLayout.visibility = View.VISIBLE
            videoFile = File(question.logic?.getUrl()!!)

            // Builds a full-screen-size frame from the stored file path; ThumbnailUtils returns
            // null if it cannot decode the file.
            val thumbnail = ThumbnailUtils.createVideoThumbnail(
                videoFile!!.absolutePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
            )
            binding.imageView.setImageBitmap(thumbnail)
        } else {
            binding.footerLayout.visibility = View.VISIBLE
            binding.contentLayout.visibility = View.GONE
        }

        // Listeners are set again on every bind, so a reused row's lambdas capture the current
        // question, loader and callback.
        binding.submitButton.setOnClickListener {
            startVideoRecording(context, mediaLoader, question, callback, it)
        }
        binding.imageView.setOnClickListener { onThumbnailClicked(mediaLoader, it) }
        binding.closeButton.setOnClickListener { onOpenClicked(mediaLoader, it) }
        binding.cancelButton.setOnClickListener { onRetakeClicked(question, callback, it) }
    }

    private fun startVideoRecording(
        context: Context, mediaLoader: MediaLoader?, question: KmmSurveyQuestion,
        callback: AnswerCallback, view: View
    ) {
        val fragmentManager = (context as MTKSectionSurveyActivity).supportFragmentManager
        // An existing RecordingDialogFragment tag means a recording dialog is already showing, so
        // a second tap returns without asking again.
        if (fragmentManager.findFragmentByTag(RecordingDialogFragment.classTag) != null) return
        ViewUtils.hapticFeedback(view)
        // 9984 is the permission request code for video recording
        mediaLoader?.requestPermissions(
            9984, videoPermissions()
        ) { granted ->
            onVideoPermission(context, question, mediaLoader, callback, granted)
        }
    }

    private fun onVideoPermission(
        context: Context, question: KmmSurveyQuestion,
        mediaLoader: MediaLoader, callback: AnswerCallback, granted: Boolean
    ) {
        // A denied permission does nothing; the row stays on its record footer.
        if (granted) {
            val cacheDir = (context as MTKSectionSurveyActivity).externalCacheDir!!
            videoCacheDir = File(cacheDir.absolutePath, "VideoCache")
            if (videoCacheDir?.exists() == false) videoCacheDir?.mkdirs()

            // Names the file "<id>_<millis>.mp4" inside VideoCache, so each take gets its own file
            // rather than overwriting the last.
            val timestamp = System.currentTimeMillis()
            val questionId = question.id!!
            videoFile = File(
                "$videoCacheDir/${questionId}_$timestamp.mp4"
            )
            // The lambda's language parameter shadows the field; only the dialog's reported value
            // reaches saveAnswer.
            mediaLoader.openMediaDialog(context, "video", questionId, language, videoFile!!, maxDurationMs) { type, filePath, language, duration ->
                saveAnswer(question, callback, type, filePath, language, duration)
            }
        }
    }

    private fun saveAnswer(
        question: KmmSurveyQuestion, callback: AnswerCallback, type: String?,
        filePath: String?, language: String?, duration: Double?
    ) {
        // If any of the four values is null the result is ignored and the question stays
        // unanswered.
        if (type != null && duration != null && language != null && filePath != null) {
            // toInt truncates, so a 12.7 s clip is stored as 12 in logic while buildAnswers still
            // gets 12.7.
            question.logic = LocalRecording(duration.toInt(), filePath)
            question.answers = CollectionHelpers.buildAnswers(language, type, duration)

            SurveyDataManager.resolveQuestion(question)
            callback.invoke(question)
        }
    }

    private fun onThumbnailClicked(mediaLoader: MediaLoader?, view: View) {
        ViewUtils.hapticFeedback(view)
        // After a retake the file has been deleted, so this check keeps playVideo from being
        // called on a missing file.
        if (videoFile != null && videoFile!!.exists()) {
            mediaLoader?.playVideo(videoFile!!)
        }
    }

    private fun onOpenClicked(mediaLoader: MediaLoader?, view: View) {
        ViewUtils.hapticFeedback(view)
        if (videoFile != null && videoFile!!.exists()) {
            mediaLoader?.playVideo(videoFile!!)
        }
    }

    private fun onRetakeClicked(question: KmmSurveyQuestion, callback: AnswerCallback, view: View) {
        ViewUtils.hapticFeedback(view)
        binding.footerLayout.visibility = View.VISIBLE
        binding.contentLayout.visibility = View.GONE
        // Deletes the file on disk before clearing logic and answers, so no stored URL is left
        // pointing at it.
        videoFile?.delete()

        question.logic = null
        question.answers = null

        // resetQuestion and the callback tell the rest of the survey that this question is
        // unanswered again.
        SurveyDataManager.resetQuestion(question)
        callback.invoke(question)
    }
}
