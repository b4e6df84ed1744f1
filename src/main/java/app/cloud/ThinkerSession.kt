package app.cloud

import model.KmmCampaignParticipant

/** The session of the signed-in participant (AppConfig.user). */
object ThinkerSession {
    /** The current participant with its campaign, or null when no one is signed in. */
    fun currentInvite(): ThinkerDataManager._ParticipantDetail? =
        AppConfig.user?.let { ThinkerDataManager._ParticipantDetail(campaign = it.campaign, participant = it) }
}

/** The participant the SDK currently acts for. */
object ParticipantStore {
    fun current(): KmmCampaignParticipant? = AppConfig.user
}
