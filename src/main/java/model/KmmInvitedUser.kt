/*
 * Holds one invitation record as a serializable value, tying the invited and completing users,
 * their campaign and participant records, and invite code, link, status and verification details.
 * Every field has a default, so a decoder can fill in only the keys present: missing objects and
 * strings stay null, and missing flags stay false.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name, not the Kotlin package, is the type name kotlinx.serialization records for this
 * class.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmInvitedUser")
data class KmmInvitedUser(
    val completedUser: KmmUser? = null,
    val campaignParticipant: KmmCampaignParticipant? = null,
    val inviteCode: String? = null,
    val deeplinkURL: String? = null,
    val creator: KmmUser? = null,
    val interviewRequest: KmmInterviewRequest? = null,
    val inviteSetting: KmmInviteSetting? = null,
    val campaign: KmmCampaign? = null,
    val status: String? = null,
    val allowCodeLogin: Boolean = false,
    val surveyPack: KmmSurveyPack? = null,
    val invitationType: String? = null,
    val participant: KmmCampaignParticipant? = null,
    val campaignGig: KmmCampaignGig? = null,
    val userInputName: String? = null,
    val userName: String? = null,
    val verificationType: String? = null,
    val skipEmailCheck: Boolean = false,
    val email: String? = null,
    val screenerResult: String? = null
) : CalendarEvent() {
     /**
      * The empty companion gives callers a receiver for extension functions.
      */
     companion object
}
