/*
 * Serializable record of a forum section's settings and counters, with availability derived by
 * comparing its optional start date against the shared time provider's clock.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import util.TimeProvider

/**
 * The serial name fixes the type name written to encoded data, independent of this class's own
 * package.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmForumSection")
data class KmmForumSection(
  val creator: KmmUser? = null,
  val sectionName: String? = null,
  val sectionDesc: String? = null,
  val campaign: KmmCampaign? = null,
  val startAvailable: ParseDate? = null,
  val adminOnlyPosting: Boolean = false,
  val isDeleted: Boolean = false,
  val isPrivate: Boolean = false,
  val isSuspended: Boolean = false,
  val postCount: Int = 0,
  val sequence: Int = 0,
  val toParticipants: List<String>? = null
) : CalendarEvent() {

  // Available once the start date has passed; always available when no start date is set.
  val isAvailable: Boolean
    get() {
      val start = startAvailable ?: return true
      // Read on every access, so the result is never cached.
      val currentTime = TimeProvider.current().timestamp
      // Strict comparison: with start epoch 1000 and current timestamp 1000, the section is still
      // unavailable.
      return currentTime > start.epoch
    }
}
