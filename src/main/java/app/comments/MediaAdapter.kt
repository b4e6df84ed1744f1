/*
 * Shows media thumbnails in a list. MediaViewHolder draws each RawImageDic as a video thumbnail or
 * as an image, depending on the attached media's type. A tap goes to onMediaClick when one is
 * given; without one, tapping the image opens it through ViewUtils. Items reach ListAdapter on the
 * main thread through submitMedia, and MediaDiffCallback keys on url alone.
 */
package app.comments

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.comments.MediaAdapter.Companion.RawImageDic
import app.richtext.ImageLoader
import app.support.ErrorUtils
import app.ui.binding.VideoThumbnailBinding
import io.lorralor.sdk.common.util.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.AttachedMedia

class MediaAdapter(
    private val context: Context,
    private val onMediaClick: ((MediaAdapter.Companion.RawImageDic) -> Unit)?
) : ListAdapter<MediaAdapter.Companion.RawImageDic, RecyclerView.ViewHolder>(MediaDiffCallback()) {

    private val scope = CoroutineScope(Dispatchers.Default)

    companion object {
        data class RawImageDic(
            val url: String? = null,
            val bitmap: Bitmap? = null,
            val remoteUrl: String? = null,
            val parseObjectId: String? = null,
            val attachedMedia: AttachedMedia? = null,
        )
    }

    fun submitMedia(p: List<RawImageDic>?) {
        // No work runs on Default; the launch only hops to Main to call submitList, and a null
        // list clears the adapter.
        scope.launch {
            withContext(Dispatchers.Main) {
                submitList(p)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        return MediaViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MediaViewHolder).bindMedia(context, getItem(position), onMediaClick)
    }

    class MediaViewHolder(private val binding: VideoThumbnailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bindMedia(
            context: Context,
            media: MediaAdapter.Companion.RawImageDic,
            onMediaClick: ((MediaAdapter.Companion.RawImageDic) -> Unit)?
        ) {
            media.attachedMedia.let { attachedMedia ->
                if (attachedMedia?.type == "video") {
                    // A video shows the thumbnail view and hides the image view. With a videoUrl,
                    // both URLs are passed through stripAdminPrefix; otherwise only the thumbnail
                    // is shown.
                    binding.thumbnailView.visibility = View.VISIBLE
                    binding.roundedImage.visibility = View.GONE
                    // also returns its receiver, so each ?: branch runs only when the value before
                    // it is null.
                    attachedMedia.videoUrl?.also { videoUrl ->
                        val strippedUrl = ErrorUtils.stripAdminPrefix(videoUrl)
                        val strippedThumbnail = ErrorUtils.stripAdminPrefix(attachedMedia.thumbnailUrl)
                        binding.thumbnailView.showThumbnail(strippedThumbnail, strippedUrl)
                    } ?: attachedMedia.thumbnailUrl?.also { thumbBitmap ->
                        val thumbnail = ErrorUtils.stripAdminPrefix(thumbBitmap)
                        binding.thumbnailView.showThumbnail(thumbnail, null)
                    }
                } else if (attachedMedia?.type == "image") {
                    binding.thumbnailView.visibility = View.GONE
                    binding.roundedImage.visibility = View.VISIBLE
                    // An image loads the stripped remoteUrl through ImageLoader, and the bitmap is
                    // set only when remoteUrl is null.
                    media.remoteUrl?.also { url ->
                        ErrorUtils.stripAdminPrefix(
                            url
                        ).also {
                            ImageLoader
                                .create(context)
                                .load(it, binding.roundedImage)
                        }
                    } ?: media.bitmap?.also {
                        binding.roundedImage.setImageBitmap(it)
                    }
                }
            }

            // With a callback, taps on imageView are forwarded to it. Without one, imageView is
            // hidden and a tap on roundedImage opens the media.
            onMediaClick?.also {
                binding.imageView.setOnClickListener {
                    // Call the function to dispatch the click event
                    dispatchMediaClick(onMediaClick, media, it)
                }
            } ?: let {
                binding.imageView.visibility = View.GONE
                binding.roundedImage.setOnClickListener { view ->
                    shareMedia(context, media, view)
                }
            }
        }

        private fun dispatchMediaClick(
            onMediaClick: (MediaAdapter.Companion.RawImageDic) -> Unit,
            media: MediaAdapter.Companion.RawImageDic,
            view: View?
        ) {
            // The view argument goes unused; only the item is forwarded.
            onMediaClick(media)
        }

        private fun shareMedia(
            context: Context,
            media: MediaAdapter.Companion.RawImageDic,
            view: View
        ) {
            ViewUtils.hapticFeedback(view)
            // Prefers remoteUrl and falls back to url, which may itself be null.
            media.remoteUrl?.also {
                ViewUtils.openImage(context, it)
            } ?: ViewUtils.openImage(context, media.url)
        }

        companion object {
            /**
             * Inflates without attaching, because RecyclerView adds the item view itself.
             */
            fun create(parent: ViewGroup): MediaViewHolder {
                return MediaViewHolder(
                    VideoThumbnailBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }
        }
    }

    class MediaDiffCallback : DiffUtil.ItemCallback<RawImageDic>() {
        /**
         * Both checks compare only url, so a changed bitmap under the same url is not rebound, and
         * two items with a null url count as the same unchanged item.
         */
        override fun areItemsTheSame(oldItem: RawImageDic, newItem: RawImageDic): Boolean = oldItem.url == newItem.url

        override fun areContentsTheSame(oldItem: RawImageDic, newItem: RawImageDic): Boolean = oldItem.url == newItem.url
    }
}
