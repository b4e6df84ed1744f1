/*
 * Feeds forum comments to a RecyclerView. submitComments wraps each comment in a CommentItem off
 * the main thread, then hands the list to ListAdapter on the main thread, where
 * CommentDiffCallback decides which rows change. When a row is bound, the adapter looks up the
 * comment it answers (toComment) among the current items by id, so the view holder gets the
 * comment, that target if it is loaded, and the three callbacks.
 */
package app.comments

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.AttachedMedia
import model.ForumComment
import viewholder.CommentViewHolder

class CommentAdapter(
    private val context: Context,
    private val likeCallback: (Boolean, ForumComment) -> Unit,
    private val commentCallback: (ForumComment) -> Unit,
    private val settingCallback: (ForumComment, String) -> Unit
) : ListAdapter<CommentAdapter.CommentItem, RecyclerView.ViewHolder>(CommentDiffCallback()) {

    private val scope = CoroutineScope(Dispatchers.Default)

    data class CommentItem(val comment: ForumComment) {
        // Snapshot of the fields compared by the diff callback; equality only uses the comment.
        val commentId: String? = comment.id
        // The diff compares these values under these names, so liked carries isDeleted and
        // parentId carries commentText.
        val liked: Boolean = comment.isDeleted
        val flagged: Boolean = comment.flaggedInappropriate
        val replies: List<AttachedMedia>? = comment.medias
        val parentId: String? = comment.commentText
        val likedUsers: List<String> = comment.likedUsers
    }

    fun submitComments(comments: List<ForumComment>?) {
        // The mapping runs on Dispatchers.Default, and only submitList switches to Main; a null
        // input stays null and clears the list.
        scope.launch {
            val nItems = comments?.map {
                CommentItem(
                    comment = it
                )
            }
            withContext(Dispatchers.Main) {
                submitList(nItems)
            }
        }
    }

    /**
     * Scans the current items in order and returns the first whose commentId matches, or null for
     * a null id or no match.
     */
    private fun getItem(commentId: String?): CommentItem? {
        if (commentId == null) return null
        repeat(itemCount) {
            val item = getItem(it)
            if (item?.commentId == commentId) return currentList[it]
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        return CommentViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A reply whose target is not in the current list is bound with null as its target.
        val comment = getItem(position).comment
        (holder as CommentViewHolder).bind(
            context,
            comment,
            getItem(comment.toComment?.id)?.comment,
            likeCallback, commentCallback, settingCallback
        )
    }

    /**
     * Rows match when their commentIds are equal, and two null ids also match. For example, the
     * same id with a changed likedUsers list counts as new contents and is rebound.
     */
    class CommentDiffCallback : DiffUtil.ItemCallback<CommentItem>() {

        override fun areItemsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
            // Check identity (e.g., by ID)
            return oldItem.commentId == newItem.commentId
        }

        override fun areContentsTheSame(oldItem: CommentItem, newItem: CommentItem): Boolean {
            // Items that reply to another comment are always rebound.
            return if (oldItem.comment.toComment != null) {
               false
            } else oldItem.liked == newItem.liked &&
                    oldItem.flagged == newItem.flagged &&
                    oldItem.replies == newItem.replies &&
                    oldItem.parentId == newItem.parentId &&
                    oldItem.likedUsers == newItem.likedUsers
        }
    }
}
