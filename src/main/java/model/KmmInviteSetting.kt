/*
 * Serializable invitation record extending CalendarEvent; every constructor property is nullable
 * or defaulted, so input missing any of them still decodes.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name stays the encoded name even if the class is renamed; slots has a backing
 * field, so it is serialized too and decodes as null when absent.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmInviteSetting")
data class KmmInviteSetting(
        val interviewRequest: KmmInterviewRequest? = null,
        val campaign: KmmCampaign? = null,
        val invitedParticipant: KmmCampaignParticipant? = null,
        val creator: KmmUser? = null,
        val invitedUserName: String? = null,
        val nexonConsented: Boolean = false,
        val moderators: List<String>? = null,
        val information: InviteInformation? = null,
        val deviceType: String? = null,
) : CalendarEvent() {

    // Declared outside the constructor so equals, hashCode and toString leave it out.
    var slots: List<ScheduleSlot>? = null

    /**
     * Lists only the constructor properties and leaves out slots, so a new constructor property
     * must be added here by hand.
     */
    override fun toString(): String {
        return "KmmInviteSetting(" +
                "interviewRequest=$interviewRequest, " +
                "campaign=$campaign, " +
                "invitedParticipant=$invitedParticipant, " +
                "creator=$creator, " +
                "invitedUserName=$invitedUserName, " +
                "nexonConsented=$nexonConsented, " +
                "moderators=$moderators, " + "information=$information, deviceType=$deviceType)"
    }
}
