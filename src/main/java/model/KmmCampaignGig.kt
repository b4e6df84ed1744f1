/*
 * Holds a campaign gig as a serializable calendar event; every property has a default, so input
 * lacking any key still decodes, leaving the gig visible, not deleted and not internal.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name, not the class name, marks this type in polymorphic data.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCampaignGig")
public data class KmmCampaignGig(
    public val campaign: KmmCampaign? = null,
    public val user: KmmUser? = null,
    public val isVisible: Boolean = true,
    public val isDeleted: Boolean = false,
    public val isInternal: Boolean = false,
    public val mobileDeviceType: String? = null,
    public val surveyPack: KmmSurveyPack? = null,
    public val gigDesc: String? = null,
    public override val title: String? = null,
    public val recruitType: String? = null,
    public val internalGigTargetUsers: List<String>? = null,
    public val startAvailable: ParseDate? = null,
    public val endDate: ParseDate? = null,
    public val targetDevice: String? = null
) : CalendarEvent()
