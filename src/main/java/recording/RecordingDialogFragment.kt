/*
 * Runs one video-recording question as a bottom-anchored dialog in a view–presenter split. In
 * onViewCreated it creates a RecordingPresenter, attaches itself and starts it; button clicks are
 * forwarded to presenter handlers, and the presenter calls back into the view methods here to
 * change the UI, drive a VideoRecorder and report the outcome through the callback. Many view
 * updates are wrapped in ViewUtils.postCallback, while the rest touch views directly, so callers
 * must already be on the UI thread. The binding exists only between onCreateView and
 * onDestroyView. The recording state lives in the companion object and is cleared when the view is
 * destroyed.
 */
package recording

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import binding.VideoRecordingDialogBinding
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.Animations
import io.lorralor.sharedmodule.Colors
import io.lorralor.sharedmodule.R
import java.io.File

/**
 * DialogFragment for a single video-recording question.
 *
 * Hosts the presenter and delegates the recording flow to [RecordingPresenter].
 * Results are handed back through [callback].
 */
internal class RecordingDialogFragment() : DialogFragment(), RecordingView, View.OnClickListener {

    /** The question, file, limit and language travel in the arguments, so a recreated dialog keeps them. */
    constructor(questionId: String, videoFile: File?, maxDuration: Int, locale: String?, callback: (String?, String?, String?, Double?) -> Unit) : this() {
        // The file is stored as its path string; a null file stores a null string, so the
        // videoFile getter later yields null.
        arguments = Bundle().apply {
            putString("questionId", questionId)
            putString("videoFile", videoFile?.path)
            putInt("maxDuration", maxDuration)
            putString("locale", locale)
        }
        this.callback = callback
    }

    /**
     * Requires the argument constructor: requireArguments throws when no arguments were set, and
     * the !! throws when the id is absent.
     */
    override val questionId: String get() = requireArguments().getString("questionId")!!
    /**
     * A new File object is built from the stored path on every read.
     */
    private val videoFile: File? get() = arguments?.getString("videoFile")?.let { File(it) }
    /**
     * Falls back to 0 both when there are no arguments and when the key is absent, since
     * Bundle.getInt defaults to 0.
     */
    private val maxDuration: Int get() = arguments?.getInt("maxDuration") ?: 0
    private val locale: String? get() = arguments?.getString("locale")
    /** Not kept across recreation: a recreated dialog records without reporting back. */
    private var callback: (String?, String?, String?, Double?) -> Unit = { _, _, _, _ -> }

    private var _binding: VideoRecordingDialogBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: VideoRecordingDialogBinding get() = _binding!!
    /**
     * Assigned in onViewCreated; calling retake before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: RecordingPresenter
    /**
     * Stays null until the block posted by initRecorder runs and finds an activity, which is why
     * every use goes through a safe call.
     */
    private var recorder: VideoRecorder? = null
    /**
     * Starts on the front camera; initRecorder reads this value when its posted block runs, not
     * when it is called.
     */
    private var frontCamera = true

    companion object {
        private val TAG = RecordingDialogFragment::class.java.simpleName
        /**
         * Exposes the simple class name, for example as a fragment transaction tag.
         */
        val classTag get() = TAG

        /** Current recording state, shared across instances. */
        private var currentState: RecordState? = null
    }

    override val hostContext: Context get() = requireContext()
    /**
     * Reads the companion value, so it reflects setState calls made through any instance.
     */
    override val state: RecordState? get() = currentState

    override fun getVideoPath(): String? = videoFile?.absolutePath

    override fun hasVideoFile(): Boolean {
        return videoFile?.exists() == true
    }

    override fun deleteVideo() {
        videoFile?.takeIf { it.exists() }?.delete()
    }

    /**
     * Returns the duration of the video at [videoPath] in seconds.
     */
    override fun getVideoDurationSeconds(videoPath: String): Double {
        // MediaPlayer.create returns null when it cannot open the source, and that case yields
        // 0.0.
        val player = MediaPlayer.create(context, Uri.parse(videoPath)) ?: return 0.0
        // The duration is in milliseconds, so 12500 becomes 12.5 seconds.
        val durationSecs = player.duration / 1000.0
        player.release()
        return durationSecs
    }

    override fun showOverlay() {
        binding.overlayLayout.visibility = View.VISIBLE
    }

    /** Dispatches to the UI thread. */
    override fun hideOverlay() {
        ViewUtils.postCallback { binding.overlayLayout.visibility = View.GONE }
    }

    /**
     * Sets the output path on the recorder and starts it on the UI thread.
     * Does nothing when [videoPath] is null.
     */
    override fun startRecording(videoPath: String?) {
        // A null path returns early, so the recorder is neither configured nor started.
        if (videoPath == null) return
        ViewUtils.postCallback {
            recorder?.setOutputPath(videoPath)
            recorder?.start()
        }
    }

    /** Dispatches to the UI thread. */
    override fun stopRecording() {
        ViewUtils.postCallback { recorder?.stop() }
    }

    /**
     * Stores the new state and updates the state label on the UI thread.
     */
    override fun setState(newState: RecordState) {
        // The state is stored at once, but the label is computed later inside the posted block
        // from currentState; two quick calls therefore both show the latest state.
        currentState = newState
        ViewUtils.postCallback {
            // A null state, as after onDestroyView, falls to the empty label.
            val label = when (currentState) {
                RecordState.ready -> context?.getString(R.string.sdk_string_record_start_recording_message)
                RecordState.readyCount -> context?.getString(R.string.sdk_string_record_starting_message)
                RecordState.recording -> context?.getString(R.string.sdk_string_record_recording_message)
                RecordState.recorded -> context?.getString(R.string.sdk_string_record_recorded_message)
                else -> ""
            }
            binding.stateLabel.text = label
        }
    }

    /**
     * Releases the current recorder and creates and prepares a new one
     * on the UI thread, using the selected camera.
     */
    override fun initRecorder() {
        ViewUtils.postCallback {
            // The old recorder is released before a replacement is built, and a new recorder is
            // made only if a context is attached and an activity is found.
            recorder?.release()
            val context = context
            if (context != null) {
                val activity = ViewUtils.run { context.findActivity() }
                if (activity != null) {
                    // The preview is placed in the camera container, using the camera selected at
                    // the time this block runs.
                    val newRecorder = VideoRecorder(activity, frontCamera, binding.flCameraContainer)
                    recorder = newRecorder
                    newRecorder.prepare()
                }
            }
        }
    }

    override fun releaseRecorder() {
        // Runs synchronously, unlike initRecorder, so it acts before any queued posted work.
        recorder?.release()
    }

    /** Dispatches to the UI thread. */
    override fun setConfirmEnabled(enabled: Boolean) {
        ViewUtils.postCallback { binding.btnConfirm.isEnabled = enabled }
    }

    override fun showConfirmHidden() {
        // INVISIBLE keeps the button's layout space, unlike GONE.
        binding.btnConfirm.visibility = View.INVISIBLE
    }

    override fun closeDialog() {
        dismiss()
    }

    /**
     * Disables the recording-flow controls and hides the record button.
     */
    override fun resetControls() {
        // Runs directly on the views, so the caller must be on the UI thread.
        binding.btnStart.isEnabled = false
        binding.btnNext.isEnabled = false
        binding.btnGuide.isEnabled = false
        binding.btnRecord.visibility = View.GONE
    }

    /** Dispatches to the UI thread. */
    override fun setRecordButtonEnabled(enabled: Boolean) {
        ViewUtils.postCallback { binding.btnRecord.isEnabled = enabled }
    }

    override fun showStopButton() {
        binding.btnRecord.visibility = View.VISIBLE
    }

    /** Dispatches to the UI thread. */
    override fun setStatusBackground(drawableRes: Int) {
        ViewUtils.postCallback {
            binding.statusText.background =
                AppCompatResources.getDrawable(requireContext(), drawableRes)
        }
    }

    override fun clearStatus() {
        binding.statusText.visibility = View.GONE
    }

    /** Dispatches to the UI thread. */
    override fun setStatusText(text: String?) {
        ViewUtils.postCallback { binding.statusText.text = text }
    }

    /** Dispatches to the UI thread. */
    override fun setPreviewAlpha(alpha: Float) {
        ViewUtils.postCallback { binding.viewPreview.alpha = alpha }
    }

    /**
     * Stores the camera selection and updates the bar colors and camera buttons.
     */
    override fun setFrontCamera(front: Boolean) {
        // requireContext throws if the fragment is not attached.
        val context = requireContext()
        frontCamera = front
        if (front) {
            tintBar(binding.viewFrontBar, Colors.selected, context)
            tintBar(binding.viewRearBar, Colors.unselected, context)
        } else {
            tintBar(binding.viewFrontBar, Colors.unselected, context)
            tintBar(binding.viewRearBar, Colors.selected, context)
        }
        // Only the camera not in use can be chosen.
        binding.btnFront.isEnabled = !front
        // With the front camera chosen, only the rear button is clickable, and the reverse.
        binding.btnRear.isEnabled = front
    }

    override fun isFrontCamera(): Boolean = frontCamera

    /** Dispatches to the UI thread. */
    override fun setRecordProgress(progress: Int) {
        // Progress is in the same units as max, which resetProgress sets to maxDuration; with a
        // maxDuration of 60, a progress of 30 fills half the bar.
        ViewUtils.postCallback { binding.progressBar.setProgress(progress) }
    }

    override fun showCountdown() {
        binding.layoutCountdown.visibility = View.VISIBLE
    }

    /** Dispatches to the UI thread. */
    override fun hideCountdown() {
        ViewUtils.postCallback { binding.layoutCountdown.visibility = View.GONE }
    }

    /** Dispatches to the UI thread. */
    override fun showGuide() {
        ViewUtils.postCallback {
            binding.btnGuide.visibility = View.VISIBLE
            binding.btnGuide.isEnabled = true
        }
    }

    override fun hideGuide() {
        binding.btnGuide.visibility = View.GONE
    }

    /**
     * Never null here: a missing argument gives 0.
     */
    override fun getMaxDuration(): Int? = maxDuration

    override fun resetProgress() {
        binding.progressBar.setProgress(0)
        // Max and secondary progress both equal maxDuration, so the secondary layer covers the
        // whole track behind the primary progress.
        binding.progressBar.max = maxDuration
        binding.progressBar.secondaryProgress = maxDuration
    }

    override fun showRecordingIndicator() {
        binding.recordingIndicator.visibility = View.VISIBLE
    }

    override fun showStatus() {
        binding.statusText.visibility = View.VISIBLE
    }

    override fun hideStatus() {
        binding.statusText.visibility = View.GONE
    }

    /** Reports that the recording flow ended without a result. */
    override fun notifyEmptyResult() {
        // All four values are null, which separates this case from notifyResult, whose first value
        // is never null.
        callback.invoke(null, null, null, null)
    }

    /** Reports the recording result. */
    override fun notifyResult(videoPath: String?, finalizedField: String?, itemUuid: String?, durationSeconds: Double?) {
        // Delivered as (transcription of the upload, or the kind when it failed, file, language,
        // seconds), the order the question holders read.
        callback.invoke(finalizedField ?: "video", videoPath, locale, durationSeconds)
    }

    /** Dispatches to the UI thread. */
    override fun setNextEnabled(enabled: Boolean) {
        ViewUtils.postCallback { binding.btnNext.isEnabled = enabled }
    }

    override fun retake() {
        // Goes through the same presenter handler as the retake button.
        presenter.onRetryClick()
    }

    override fun onClick(v: View) {
        // Haptic feedback is given for every click before dispatch, including views that no branch
        // below handles.
        ViewUtils.hapticFeedback(v)
        when (v.id) {
            R.id.btnStart, R.id.btnRecord -> {
                // The start and record buttons share one handler.
                presenter.onRecordClick()
            }

            R.id.btnClose -> {
                presenter.onCloseClick()
            }

            R.id.btnFront -> {
                presenter.onCameraChanged(true)
            }

            R.id.btnRear -> {
                presenter.onCameraChanged(false)
            }

            R.id.btnGuide -> {
                presenter.onGuideClick()
            }

            R.id.btnRetake -> {
                presenter.onRetryClick()
            }

            R.id.btnConfirm -> {
                presenter.onConfirmClick()
            }

            R.id.btnNext -> {
                // Begin playback of the recorded video in a new intent.
                val mVideoFile = videoFile!!
                // Nothing happens when the recorded file is not on disk.
                if (mVideoFile.exists()) {
                    val playVideoIntent = Intent(
                        context,
                        MTKVideoPlayerActivity::class.java
                    )
                    // The player receives the plain file path under the "uriString" key.
                    playVideoIntent.putExtra("uriString", mVideoFile.path)
                    // No activity is started when the fragment is detached.
                    context?.startActivity(playVideoIntent)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        if (window != null) {
            val context: Context? = requireContext()
            // Window features must be requested before content is added, so this is done here,
            // before the dialog builds its view.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            val drawable = AppCompatResources.getDrawable(
                context!!,
                R.drawable.bg_white_radius_6
            )
            // Replaces the default window background with the rounded white drawable.
            window.setBackgroundDrawable(drawable)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment itself adds the returned root view to the
        // dialog.
        _binding = VideoRecordingDialogBinding.inflate(layoutInflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps destroyed views from being held.
        _binding = null
        // Clearing the shared state means the next dialog starts with no state and an empty label.
        currentState = null
    }

    override fun onPause() {
        super.onPause()
        // The recorder is paused together with the fragment and is left alone when none exists
        // yet.
        recorder?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Passes false only when the state is recorded, and true otherwise, including when the
        // state is null.
        recorder?.resume(currentState != RecordState.recorded)
    }

    override fun onStart() {
        super.onStart()
        // The dialog is shown again each time the fragment starts.
        dialog?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnStart.setOnClickListener(this)
        binding.btnConfirm.setOnClickListener(this)
        binding.btnFlip.setOnClickListener(this)
        binding.btnRetake.setOnClickListener(this)
        binding.layoutCountdown.setOnClickListener(this)
        binding.btnRecord.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        binding.btnGuide.setOnClickListener(this)
        binding.btnClose.setOnClickListener(this)
        binding.btnFront.setOnClickListener(this)
        binding.btnRear.setOnClickListener(this)
        // Rear and confirm start disabled until the presenter or a camera change enables them.
        binding.btnRear.isEnabled = false
        binding.btnConfirm.isEnabled = false

        // The presenter is created after the listeners and the binding are ready, and attach comes
        // before start so the presenter has its view when the flow begins.
        presenter = RecordingPresenter()
        presenter.attach(this)
        presenter.start()

        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // The window exists only after onCreateDialog, so the full-width, wrap-height,
                // bottom-anchored layout and its animation are applied here.
                window.setWindowAnimations(Animations.bottomDialog)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.BOTTOM)
            }
        }
    }
}
