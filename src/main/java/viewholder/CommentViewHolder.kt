package viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.comments.MediaAdapter
import app.richtext.RichTextHelper
import forum.ForumFormatter
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import model.ForumComment

/**
 * One comment: author, time, the comment it answers, text, media, like, reply, and edit/delete
 * for the author's own comments. Replies are indented.
 */
class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val avatar = view.findViewById<ImageView>(R.id.forum_comment_avatar)!!
    private val name = view.findViewById<TextView>(R.id.forum_comment_name)!!
    private val time = view.findViewById<TextView>(R.id.forum_comment_time)!!
    private val parent = view.findViewById<TextView>(R.id.forum_comment_parent)!!
    private val text = view.findViewById<TextView>(R.id.forum_comment_text)!!
    private val media = view.findViewById<RecyclerView>(R.id.forum_comment_media)!!
    private val like = view.findViewById<ImageView>(R.id.forum_comment_like)!!
    private val likeCount = view.findViewById<TextView>(R.id.forum_comment_like_count)!!
    private val reply = view.findViewById<TextView>(R.id.forum_comment_reply)!!
    private val edit = view.findViewById<TextView>(R.id.forum_comment_edit)!!
    private val delete = view.findViewById<TextView>(R.id.forum_comment_delete)!!

    fun bind(
        context: Context,
        comment: ForumComment,
        parentComment: ForumComment?,
        likeCallback: (Boolean, ForumComment) -> Unit,
        commentCallback: (ForumComment) -> Unit,
        settingCallback: (ForumComment, String) -> Unit,
    ) {
        val indent = if (comment.originalComment != null) ViewUtils.dpToPx(context, 24f).toInt() else 0
        itemView.setPadding(indent, itemView.paddingTop, 0, itemView.paddingBottom)
        avatar.setImageResource(ForumFormatter.avatarResource(context, comment.participant))
        name.text = comment.displayName(context)
        time.text = ForumFormatter.formatTime(comment.createdAt)
        parent.visibility = if (parentComment != null) View.VISIBLE else View.GONE
        parent.text = parentComment?.let { "@" + it.displayName(context) }
        RichTextHelper.bind(text, comment.displayCommentText(context))

        media.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        media.adapter = MediaAdapter(context, null).also { adapter ->
            adapter.submitMedia(comment.medias?.map { MediaAdapter.Companion.RawImageDic(it.url, null, it.url, it.id, it) })
        }

        val liked = comment.likedUsers.contains(AppConfig.userCode)
        like.isActivated = liked
        likeCount.text = comment.likedUsers.size.toString()
        val visible = comment.isVisible()
        val own = visible && ForumRepository.isReplyAuthoredByCurrentUser(comment)
        like.setOnClickListener { if (visible) likeCallback(!liked, comment) }
        reply.visibility = if (visible) View.VISIBLE else View.GONE
        reply.setOnClickListener { commentCallback(comment) }
        edit.visibility = if (own) View.VISIBLE else View.GONE
        edit.setOnClickListener { settingCallback(comment, "edit") }
        delete.visibility = if (own) View.VISIBLE else View.GONE
        delete.setOnClickListener { settingCallback(comment, "delete") }
    }

    companion object {
        fun create(parent: ViewGroup): CommentViewHolder =
            CommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.forum_comment_item, parent, false))
    }
}
