/*
 * Describes a campaign item as a serializable calendar event that overrides the inherited title
 * and holds its campaign, owner, availability window, image ids and status flags.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from input take their defaults, so an item is visible, undeleted, unsuspended and
 * available for all unless stated otherwise.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCampaignItem")
data class KmmCampaignItem(
    val itemType: String? = null,
    val campaign: KmmCampaign? = null,
    override val title: String? = null,
    val descriptions: String? = null,
    val startAvailable: KmmParseDate? = null,
    val endAvailable: KmmParseDate? = null,
    val imageAssetIds: List<String>? = null,
    val isVisible: Boolean = true,
    val isDeleted: Boolean = false,
    val isSuspended: Boolean = false,
    val user: KmmUser? = null,
    val toParticipants: List<String>? = null,
    val availableForAll: Boolean = true
) : CalendarEvent() {
    companion object
}
