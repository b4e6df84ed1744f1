/*
 * Previews either a YouTube link, through a thumbnail image built from the video ID, or another
 * video URL, through a VideoView moved to an early frame once prepared. setVideoUrl and
 * showThumbnail set the youtube flag and the click listener on imageView, and openVideo reads that
 * flag at click time to choose between an ACTION_VIEW intent and MTKVideoPlayerActivity.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.richtext.ImageLoader
import app.ui.binding.VideoLoadingBinding
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.ViewUtils
import java.util.regex.Pattern

/**
 * Custom ConstraintLayout to preview a video or a YouTube video thumbnail.
 * On click, opens YouTube links with ACTION_VIEW and other videos in MTKVideoPlayerActivity.
 */
class MTKVideoThumbnailView : ConstraintLayout {

    val binding: VideoLoadingBinding =
        VideoLoadingBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Set by setVideoUrl and showThumbnail and read only in openVideo at click time, so the latest
     * of those calls decides how a click opens the video.
     */
    private var youtube: Boolean = false
    private val imageLoader = ImageLoader.create(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private fun loadThumbnail(url: String) {
        imageLoader.load(url, binding.overlayImage)
    }

    private fun onVideoPrepared(
        preview: MTKVideoThumbnailView,
        uriString: String?,
        mediaPlayer: MediaPlayer
    ) {
        preview.binding.imageView.visibility = VISIBLE
        preview.binding.progressIndicator.visibility = GONE

        // seekTo takes milliseconds, so this moves playback to 100 ms into the video without
        // starting it.
        mediaPlayer.seekTo(100)
        preview.setInteractions(uriString)
    }

    private fun openVideo(preview: MTKVideoThumbnailView, uri: Uri, uriString: String?, view: View) {
        ViewUtils.hapticFeedback(view)
        if (preview.youtube) {
            val videoIntent = Intent(Intent.ACTION_VIEW)
            videoIntent.data = uri
            preview.context.startActivity(videoIntent)
        } else {
            val videoIntent = Intent(preview.context, MTKVideoPlayerActivity::class.java)
            videoIntent.putExtra("uriString", uriString)
            preview.context.startActivity(videoIntent)
        }
    }

    private fun setInteractions(uriString: String?) {
        // A null URL leaves any earlier click listener on imageView in place.
        if (uriString == null)
            return
        val uri = Uri.parse(uriString)

        binding.imageView.setOnClickListener {
            openVideo(this, uri, uriString, it)
        }
    }

    fun setVideoUrl(uriString: String?) {
        if (uriString == null)
            return

        visibility = VISIBLE

        binding.imageView.visibility = INVISIBLE
        binding.progressIndicator.visibility = VISIBLE
        binding.progressIndicator.show()

        // Detection is by substring only; a URL that passes here but fails the pattern below still
        // gets a click action, just no thumbnail.
        if (uriString.contains("youtube.com") || uriString.contains("youtu.be")) {
            binding.progressIndicator.hide()
            youtube = true
            binding.videoView.visibility = GONE
            binding.overlayImage.visibility = VISIBLE

            val pattern = Pattern.compile("https?://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)")
            val matcher = pattern.matcher(uriString)

            if (matcher.find()) {
                val videoId = matcher.group(1)
                if (videoId != null && videoId.isNotBlank()) {
                    loadThumbnail("https://img.youtube.com/vi/$videoId/mqdefault.jpg")
                }
            }

            // Unlike the other branch, the image and click action are ready at once, without
            // waiting for any media to prepare.
            binding.imageView.visibility = VISIBLE
            setInteractions(uriString)
        } else {
            youtube = false
            binding.videoView.visibility = VISIBLE
            binding.overlayImage.visibility = GONE
            binding.videoView.setVideoURI(Uri.parse(uriString))

            // imageView stays invisible and the spinner stays up until the player reports it is
            // prepared; if it never prepares, no click action is set.
            binding.videoView.setOnPreparedListener {
                // Video is prepared and ready to be played.
                onVideoPrepared(this, uriString, it)
            }
        }
    }

    /**
     * Skips the loading state; a null videoUrl leaves the view without a click action, and a
     * YouTube videoUrl opens with ACTION_VIEW as in setVideoUrl.
     */
    fun showThumbnail(thumbnailUrl: String?, videoUrl: String?) {
        visibility = VISIBLE

        binding.progressIndicator.hide()
        binding.progressIndicator.visibility = GONE
        binding.imageView.visibility = VISIBLE
        binding.overlayImage.visibility = VISIBLE

        if (thumbnailUrl != null)
            loadThumbnail(thumbnailUrl)
        youtube = videoUrl != null && (videoUrl.contains("youtube.com") || videoUrl.contains("youtu.be"))
        setInteractions(videoUrl)
    }
}
