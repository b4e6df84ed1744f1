/*
 * Shows forum posts as cards in a RecyclerView. submitPosts wraps each post in a PostItem on a
 * background dispatcher and hands the list to ListAdapter on the main thread. PostDiffCallback
 * matches rows by post objectId. Each bound PostViewHolder fills the card's text, counters, tints
 * and click listeners, and both clickable areas report the same post to the callback.
 */
package app.comments

import android.content.Context
import android.graphics.ColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.richtext.RichTextHelper
import app.ui.binding.DetailCardBinding
import forum.ForumFormatter
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ForumPost

class PostListAdapter(
    private val context: Context,
    private val callback: (ForumPost) -> Unit
) : ListAdapter<PostListAdapter.PostItem, PostListAdapter.PostViewHolder>(PostDiffCallback()) {

    /**
     * Wraps a post for diffing. Equality and hash code delegate entirely to the wrapped post, so
     * two items are equal exactly when their posts are.
     */
    class PostItem(val post: ForumPost) {

        /**
         * Holds the post's objectId, which PostDiffCallback uses as the row identity.
         */
        val title = post.objectId

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PostItem) return false
            if (post != other.post) return false

            return true
        }

        override fun hashCode(): Int {
            return post.hashCode()
        }

        override fun toString(): String {
            return "PostListItem(post=$post)"
        }
    }

    class PostViewHolder(private val binding: DetailCardBinding) : RecyclerView.ViewHolder(binding.root) {
        companion object PostViewHolderFactory {
            fun create(parent: ViewGroup): PostViewHolder {
                val binding = DetailCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return PostViewHolder(binding)
            }
        }

        /**
         * Gives haptic feedback on the tapped view before reporting the post. It is wired to the
         * rich text body, and notifySecondClick does the same for the whole content layout.
         */
        private fun notifyFirstClick(callback: (ForumPost) -> Unit, post: ForumPost, view: View) {
            ViewUtils.hapticFeedback(view)
            callback(post)
        }

        private fun notifySecondClick(callback: (ForumPost) -> Unit, post: ForumPost, view: View) {
            ViewUtils.hapticFeedback(view)
            callback(post)
        }

        /**
         * Holders are recycled between posts, so every view is rewritten on each call. The
         * listeners are replaced so that they capture the current post.
         */
        fun bind(context: Context, post: ForumPost, callback: (ForumPost) -> Unit) {
            binding.labelText.text = post.resolveText(context)
            binding.avatarImage.setImageResource(ForumFormatter.avatarResource(context, post.participant))
            binding.avatarImage.setBackgroundColor(context.getColor(SharedColors.activeBackground))
            binding.subtitleText.text = ForumFormatter.formatTime(post.createdAt)
            binding.captionText.text = post.postTitle
            RichTextHelper.bind(binding.infoText, post.postText)
            binding.infoText.setOnClickListener {
                notifyFirstClick(callback, post, it)
            }

            // SRC_ATOP tints only the drawn pixels of the image with the given color. Both filters
            // are rebuilt on every bind.
            val activeTintFilter: ColorFilter? = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                context.getColor(SharedColors.activeTint),
                BlendModeCompat.SRC_ATOP
            )

            val inactiveTintFilter: ColorFilter? = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                context.getColor(SharedColors.inactiveTint),
                BlendModeCompat.SRC_ATOP
            )

            // A null likedUsers list and an empty one both end in the "0" branch with the badge
            // deactivated. Three liked users show "3" and activate the badge. Only the non-empty
            // branch touches footerText visibility.
            post.likedUsers?.let {
                it.ifEmpty { null }?.let { list ->
                    binding.footerText.visibility = View.VISIBLE
                    binding.footerText.text = "${list.size}"
                    binding.badgeImage.isActivated = true
                } ?: run {
                    binding.footerText.text = "0"
                    binding.badgeImage.isActivated = false
                }
            } ?: run {
                binding.footerText.text = "0"
                binding.badgeImage.isActivated = false
            }

            // A count of 5 shows "5" with the active tint on roundedImage. Zero or negative counts
            // show "0" with the inactive tint. Only the positive branch sets titleText visible.
            if (post.commentCount > 0) {
                binding.titleText.visibility = View.VISIBLE
                binding.titleText.text = "${post.commentCount}"
                binding.roundedImage.colorFilter = activeTintFilter
            } else {
                binding.titleText.text = "0"
                binding.roundedImage.colorFilter = inactiveTintFilter
            }

            // imageView marks posts with media. It is shown with the active tint when medias has
            // at least one entry, and set to GONE when medias is null or empty.
            post.medias?.ifEmpty { null }?.let {
                binding.imageView.visibility = View.VISIBLE
                binding.imageView.colorFilter = activeTintFilter
            } ?: run {
                binding.imageView.visibility = View.GONE
            }

            binding.contentLayout.setOnClickListener {
                notifySecondClick(callback, post, it)
            }

        }
    }

    /**
     * Rows are matched by PostItem.title, the post objectId. A changed post therefore keeps its
     * row and is treated as a change of that row.
     */
    class PostDiffCallback : DiffUtil.ItemCallback<PostItem>() {
        override fun areItemsTheSame(oldItem: PostItem, newItem: PostItem) =
            oldItem.title == newItem.title

        // Contents are never treated as equal, so every item is rebound.
        override fun areContentsTheSame(oldItem: PostItem, newItem: PostItem) =
            false

    }

    /**
     * Builds the items on Dispatchers.Default, then calls submitList on the main thread. A null
     * argument passes through as a null list, which clears the adapter. Each call launches its own
     * coroutine, and earlier calls are not cancelled.
     */
    fun submitPosts(posts: List<ForumPost>?) {
        scope.launch {
            val items = posts?.map { PostItem(it) }
            withContext(Dispatchers.Main) {
                submitList(items)
            }
        }
    }

    private val scope = CoroutineScope(Dispatchers.Default)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        return PostViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(context = context, post = item.post, callback)
    }

}
