package forum

import android.content.Context
import android.text.format.DateUtils
import app.resources.ResourceUtils
import date.IsoDateParser
import io.lorralor.sharedmodule.R
import model.KmmCampaignParticipant

/** The author icon and the time label of forum posts and comments. */
object ForumFormatter {

    /** The drawable of the chosen forum icon (a name from forum_profile_icons), else the default. */
    fun avatarResource(context: Context, emoji: String?): Int =
        ResourceUtils.drawableIdOf(context, emoji).takeIf { it != 0 } ?: R.drawable.round_image_button_default

    fun avatarResource(context: Context, participant: KmmCampaignParticipant?): Int =
        avatarResource(context, participant?.forumEmoji)

    /** An ISO date as "5 minutes ago" and the like; empty when there is none. */
    fun formatTime(createdAt: String?): String {
        val millis = createdAt?.let { IsoDateParser.parse(it).toEpoch() } ?: return ""
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
    }
}
