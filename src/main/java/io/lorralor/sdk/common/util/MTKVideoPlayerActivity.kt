/*
 * Plays a video in a VideoView with a MediaController, taking the URI from the "uriString" extra.
 * A progress indicator stays visible until the first video frame renders. The activity watches the
 * controller attach to and detach from the window, so the close button is shown only while the
 * controller is on screen. Both the close button and the back action go through onBackPressed,
 * which stops playback and finishes the activity.
 */
package io.lorralor.sdk.common.util

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import app.edgetoedge.EdgeToEdgeActivity
import app.ui.binding.VideoPlayerBinding

class MTKVideoPlayerActivity : EdgeToEdgeActivity(), View.OnAttachStateChangeListener {
    lateinit var binding: VideoPlayerBinding

    /**
     * Shared by the close button and the system back action, so both stop playback and hide the
     * video the same way.
     */
    override fun onBackPressed() {
        binding.video.stopPlayback()
        binding.video.clearFocus()
        binding.video.visibility = View.GONE
        finish()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.progress.visibility = View.VISIBLE

        val uriString = intent.getStringExtra("uriString")
        val mediaController = MediaController(this)
        mediaController.setAnchorView(binding.video)

        val uri = Uri.parse(uriString)
        binding.video.setMediaController(mediaController)
        binding.video.setVideoURI(uri)
        binding.video.requestFocus()
        binding.video.start()

        // Rendering start is the first frame on screen, which hides the spinner; returning false
        // leaves the event marked as not handled.
        binding.video.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                binding.progress.visibility = View.GONE
            }
            return@setOnInfoListener false
        }

        // The controller appears and disappears as the user taps, and these callbacks make the
        // close button follow it.
        mediaController.addOnAttachStateChangeListener(this)

        binding.closeButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onViewAttachedToWindow(view: View) {
        binding.closeButton.visibility = View.VISIBLE
    }

    override fun onViewDetachedFromWindow(view: View) {
        binding.closeButton.visibility = View.GONE
    }
}
