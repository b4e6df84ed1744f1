/*
 * Holds one forum post as a serializable model with counts, flags, author, section, media and
 * read/like data. It adds derived author text and value-based equality on top of a CalendarEvent
 * base. equals, hashCode and toString all cover the same 21 constructor properties, so they should
 * be kept in step when a property is added.
 */
package model

import app.cloud.AppConfig
import app.support.StringResolver
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the type name used by kotlinx.serialization, independent of this class's
 * Kotlin name, and the defaults let absent fields decode as null, 0 or false.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmForumPost")
class ForumPost(
    val campaign: KmmCampaign? = null,
    val grpId: String? = null,
    val writeUserType: String? = null,
    val userScore: Int? = null,
    val flaggedInappropriate: Boolean = false,
    val postText: String? = null,
    val updateUserType: String? = null,
    val isDeleted: Boolean = false,
    val deleteUserType: String? = null,
    var commentCount: Int = 0,
    val attachments: List<String>? = null,
    val readCount: Int = 0,
    val postTitle: String? = null,
    val likeCount: Int = 0,
    val priority: Int = 0,
    var participant: KmmCampaignParticipant? = null,
    val creator: KmmUser? = null,
    val section: ForumSection? = null,
    val readUsers: Map<String, Int>? = null,
    var likedUsers: List<String>? = null,
    val medias: List<KmmMedia>? = null,
) : CalendarEvent() {

    /** A post with a priority is pinned above the others. */
    val isPinned: Boolean get() = priority > 0

    // Author label: the participant's nickname, or a staff label when the post has no participant.
    fun resolveText(context: Any?): String {
        // The let block returns on every path, so the elvis branch below runs only when
        // participant is null; a post with no participant gets a staff label, chosen by mode.
        participant?.let {
            // In partner mode screenName is never used: a participant with nickname null and
            // screenName "Sam" shows the unknown text here, but "Sam" otherwise.
            return if(AppConfig.isPartnerMode()) it.forumNickName ?: StringResolver.getStringById(context, "common_text_unknown")
            else it.forumNickName ?: it.screenName ?: StringResolver.getStringById(context, "common_text_unknown")
        } ?: return if(AppConfig.isPartnerMode()) StringResolver.getStringById(context, "common_text_nexon_manager")
        else StringResolver.getStringById(context, "common_text_admin")
    }

    /**
     * Equality is by value over the constructor properties only; state held by CalendarEvent is
     * not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any non-ForumPost is unequal, and so is a subclass compared the other way round only if
        // it overrides equals itself.
        if (other !is ForumPost) return false

        // The collections are compared with their own equals, so lists with the same items in the
        // same order match.
        return campaign == other.campaign &&
                grpId == other.grpId &&
                writeUserType == other.writeUserType &&
                userScore == other.userScore &&
                flaggedInappropriate == other.flaggedInappropriate &&
                postText == other.postText &&
                updateUserType == other.updateUserType &&
                isDeleted == other.isDeleted &&
                deleteUserType == other.deleteUserType &&
                commentCount == other.commentCount &&
                attachments == other.attachments &&
                readCount == other.readCount &&
                postTitle == other.postTitle &&
                likeCount == other.likeCount &&
                priority == other.priority &&
                participant == other.participant &&
                creator == other.creator &&
                section == other.section &&
                readUsers == other.readUsers &&
                likedUsers == other.likedUsers &&
                medias == other.medias
    }

    /**
     * This must stay consistent with equals: each property equals reads is folded in here, with
     * null adding 0.
     */
    override fun hashCode(): Int {
        var result = campaign?.hashCode() ?: 0
        // Each step multiplies by 31 before adding, so order matters: a running value of 5
        // followed by a field hash of 7 gives 162.
        result = 31 * result + (grpId?.hashCode() ?: 0)
        result = 31 * result + (writeUserType?.hashCode() ?: 0)
        result = 31 * result + (userScore?.hashCode() ?: 0)
        result = 31 * result + flaggedInappropriate.hashCode()
        result = 31 * result + (postText?.hashCode() ?: 0)
        result = 31 * result + (updateUserType?.hashCode() ?: 0)
        result = 31 * result + isDeleted.hashCode()
        result = 31 * result + (deleteUserType?.hashCode() ?: 0)
        // Because commentCount, participant and likedUsers are var, assigning them changes this
        // hash and the result of equals.
        result = 31 * result + commentCount
        result = 31 * result + (attachments?.hashCode() ?: 0)
        result = 31 * result + readCount
        result = 31 * result + (postTitle?.hashCode() ?: 0)
        result = 31 * result + likeCount
        result = 31 * result + priority
        result = 31 * result + (participant?.hashCode() ?: 0)
        result = 31 * result + (creator?.hashCode() ?: 0)
        result = 31 * result + (section?.hashCode() ?: 0)
        result = 31 * result + (readUsers?.hashCode() ?: 0)
        result = 31 * result + (likedUsers?.hashCode() ?: 0)
        result = 31 * result + (medias?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The label printed is the serial name's short form, not the Kotlin class name.
        return "KmmForumPost(campaign=$campaign, grpId=$grpId, writeUserType=$writeUserType, userScore=$userScore, " +
                "flaggedInappropriate=$flaggedInappropriate, postText=$postText, updateUserType=$updateUserType, " +
                "isDeleted=$isDeleted, deleteUserType=$deleteUserType, commentCount=$commentCount, " +
                "attachments=$attachments, readCount=$readCount, postTitle=$postTitle, likeCount=$likeCount, " +
                "priority=$priority, participant=$participant, creator=$creator, section=$section, " +
                "readUsers=$readUsers, likedUsers=$likedUsers, medias=$medias)"
    }
}
