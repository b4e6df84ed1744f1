/*
 * Models one serializable forum comment and derives the text shown for its author and body. Both
 * display methods first call isVisible, so a deleted or flagged comment shows a bracketed
 * localized placeholder instead of its content. The author name comes from the attached
 * participant when there is one; otherwise it is a fixed localized role label chosen by
 * AppConfig.isPartnerMode. Equality and hashing cover every constructor property, and
 * setLikedByCurrentUser reassigns likedUsers using AppConfig.userCode.
 */
package model

import app.cloud.AppConfig
import app.support.StringResolver
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the type identifier written in serialized data, so renaming or moving this
 * class does not change that identifier.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmForumComment")
public class ForumComment(
    val creator: KmmUser? = null,
    var participant: KmmCampaignParticipant? = null,
    val post: ForumPost? = null,
    val commentText: String? = null,
    val originalComment: ForumComment? = null,
    val depth: Int = 0,
    val likeCount: Int = 0,
    var likedUsers: List<String> = listOf(),
    val toComment: ForumComment? = null,
    val commentCount: Int = 0,
    val isDeleted: Boolean = false,
    val flaggedInappropriate: Boolean = false,
    val section: ForumSection? = null,
    val attachments: List<String>? = null,
    val medias: List<KmmMedia>? = null
) : CalendarEvent() {

    fun displayName(controller: Any?) : String {
        if (!isVisible()) {
            val nDeleted = StringResolver.getStringById(controller, "common_text_deleted")
            return "[$nDeleted]"
        }
        // In partner mode only screenName is tried; otherwise screenName2 is a fallback before the
        // unknown label. For example, with screenName null and screenName2 set, the result is
        // screenName2 outside partner mode but the unknown label in partner mode.
        if (participant != null) {
            val nManager = if (AppConfig.isPartnerMode()) {
                participant?.screenName ?: StringResolver.getStringById(controller, "common_text_unknown")
            } else {
                participant?.screenName ?: participant?.screenName2 ?: StringResolver.getStringById(controller, "common_text_unknown")
            }
            return nManager
        }
        // With no participant, the name becomes a role label; creator is never read here.
        return if (AppConfig.isPartnerMode()) {
            StringResolver.getStringById(controller, "common_text_nexon_manager")
        } else {
            StringResolver.getStringById(controller, "common_text_admin")
        }
    }

    fun isVisible() : Boolean {
        return !flaggedInappropriate && !isDeleted
    }

    /**
     * Because participant and likedUsers are var, changing them also changes equality and the
     * hash, so a comment used as a set element or map key can stop being found.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ForumComment) return false

        if (creator != other.creator) return false
        if (participant != other.participant) return false
        if (post != other.post) return false
        if (commentText != other.commentText) return false
        if (originalComment != other.originalComment) return false
        if (depth != other.depth) return false
        if (likeCount != other.likeCount) return false
        if (likedUsers != other.likedUsers) return false
        if (toComment != other.toComment) return false
        if (commentCount != other.commentCount) return false
        if (isDeleted != other.isDeleted) return false
        if (flaggedInappropriate != other.flaggedInappropriate) return false
        if (section != other.section) return false
        if (attachments != other.attachments) return false
        if (medias != other.medias) return false

        return true
    }

    /**
     * Folds the same fields as equals, in the same order, with the 31 multiplier. Null fields add
     * 0, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = creator?.hashCode() ?: 0
        result = 31 * result + (participant?.hashCode() ?: 0)
        result = 31 * result + (post?.hashCode() ?: 0)
        result = 31 * result + (commentText?.hashCode() ?: 0)
        result = 31 * result + (originalComment?.hashCode() ?: 0)
        result = 31 * result + depth
        result = 31 * result + likeCount
        result = 31 * result + likedUsers.hashCode()
        result = 31 * result + (toComment?.hashCode() ?: 0)
        result = 31 * result + commentCount
        result = 31 * result + isDeleted.hashCode()
        result = 31 * result + flaggedInappropriate.hashCode()
        result = 31 * result + (section?.hashCode() ?: 0)
        result = 31 * result + (attachments?.hashCode() ?: 0)
        result = 31 * result + (medias?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmForumComment(creator=" + creator + ", participant=" + participant + ", post=" + post +
            ", commentText=" + commentText + ", originalComment=" + originalComment + ", depth=" + depth +
            ", likeCount=" + likeCount + ", likedUsers=" + likedUsers + ", toComment=" + toComment +
            ", commentCount=" + commentCount + ", isDeleted=" + isDeleted +
            ", flaggedInappropriate=" + flaggedInappropriate + ", section=" + section +
            ", attachments=" + attachments + ", medias=" + medias + ")"
    }

    /**
     * A visible comment with null text yields an empty string, so callers never receive null.
     */
    fun displayCommentText(controller: Any?): String {
        val commentText = if (!isVisible()) {
            val nDeleted = StringResolver.getStringById(controller, "common_text_deleted")
            "[$nDeleted]"
        } else {
            commentText ?: ""
        }
        return commentText
    }

    /**
     * Does nothing when AppConfig.userCode is null, and likeCount is left unchanged.
     */
    fun setLikedByCurrentUser(liked: Boolean) {
        AppConfig.userCode?.let { userCode ->
            likedUsers = if (liked) {
                (likedUsers + userCode).distinct()
            } else {
                // Removes every occurrence of the user's code, not only the first.
                likedUsers.filterNot { it == userCode }
            }
        }
    }
}
