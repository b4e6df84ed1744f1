/*
 * Holds one interview request as a single serializable record that extends CalendarEvent, covering
 * the session, schedule, the two rated parties, focus-group participant lists, rates, moderation
 * roles, archive and deadline settings. Every property has a default, so kotlinx.serialization can
 * decode input that leaves any key out.
 */
package model

import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to their defaults on decode: null for objects and lists, false or zero for
 * flags and numbers, 30 for interviewDuration and true for viaJanus. With default Json settings,
 * values equal to their defaults are not written when encoding. Only interviewSessionStatus is a
 * var, so it alone can change after construction.
 */
@Serializable
data class KmmInterviewRequest(
    val interviewSession: KmmInterviewSession? = null,

    val startTime: ParseDate? = null,
    val endTime: ParseDate? = null,

    val business: KmmUser? = null,
    val customer: KmmUser? = null,

    var interviewSessionStatus: String? = null,
    val payRate: Float = 0.0f,
    val customerRate: Float = 0.0f,

    val businessChatCheck: ParseDate? = null,
    val customerChatCheck: ParseDate? = null,

    val isArchived: Boolean = false,

    val status: String? = null,

    val interviewType: String? = null,

    val customerIsRated: Boolean = false,
    val businessIsRated: Boolean = false,
    val instruction: String? = null,

    val campaign: KmmCampaign? = null,
    val focusGroupName: String? = null,

    val participantsGivenRating: List<String>? = null,

    val participants: List<String>? = null,
    val participantsStatus: Map<String, String>? = null,
    val customers: List<String>? = null,
    val businesses: List<String>? = null,

    val focusGroupLength: Int = 0,

    val memo: String? = null,
    val ratedParticipants: List<String>? = null,

    val inviteSetting: KmmInviteSetting? = null,

    val campaignParticipant: KmmCampaignParticipant? = null,
    val isManualSchedule: Boolean = false,
    val viaJanus: Boolean = true,
    val tags: List<String>? = null,

    val compensationDetail: InterviewCompensation? = null,
    val interviewDuration: Int = 30,  // default when not set
    val appScreenOrientation: String? = null,
    val noShowUserIds: List<String>? = null,

    val janusArchive: KmmJanusArchive? = null,
    val useExtensionForWebSharing: Boolean = false,

    val moderators: List<String>? = null,
    val observers: List<String>? = null,
    val interpreters: List<String>? = null,

    val actionBy: String? = null,
    val deviceType: String? = null,
    val screenShareType: String? = null,
    val consentedParticipants: List<String>? = null,

    val acceptDeadline: ParseDate? = null,
    val enableAcceptDeadline: Boolean = false,

    val isPrescreen: Boolean = false,
) : CalendarEvent()
