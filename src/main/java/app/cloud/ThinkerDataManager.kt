/*
 * Holds an in-memory, process-wide cache of campaign participants and their campaigns, plus the
 * loaded KmmConfig. Lookups try detailsByKey first, then scan participantCache in order, and
 * findCampaignById finally falls back to the participant of the current session invite.
 * putParticipant writes into detailsByKey, either updating an existing _ParticipantDetail or
 * creating one that holds only the participant. Because lookups return from inside let and forEach
 * lambdas, the first match wins and the later sources are not consulted.
 */
package app.cloud

import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import model.AppTestBuildSetting
import model.CampaignItem
import model.KmmCampaign
import model.KmmCampaignParticipant
import model.KmmConfig
import model.KmmInterviewRequest
import model.KmmInviteSetting
import model.KmmMobileUx
import model.KmmMobileUXTask
import model.KmmSurveyPack
import model.MobileUxTaskComplete
import app.support.Logger

object ThinkerDataManager {
    /**
     * Read by getSettings and isPlatformEnabled; while it is null, isPlatformEnabled reports
     * false.
     */
    private var settings: KmmConfig? = null

    /**
     * Runs once, when the object is first accessed.
     */
    init {
        Logger.log("MTKThinker DataManager initialized")
    }

    private val pendingKeys: MutableSet<String> = mutableSetOf<String>()
    private var participantList: List<Any?> = listOf<Any?>()
    /**
     * Secondary source, scanned linearly by objectId or campaign title after detailsByKey has no
     * answer.
     */
    private var participantCache: List<KmmCampaignParticipant> = listOf<KmmCampaignParticipant>()
    /**
     * Keyed by participant objectId, as written by putParticipant.
     */
    private val detailsByKey: MutableMap<String, _ParticipantDetail> = mutableMapOf<String, _ParticipantDetail>()

    /**
     * The id is matched against a participant objectId, or against the session participant's
     * title; a null id returns null at once.
     */
    fun findCampaignById(id: String?): KmmCampaign? {
        if (id == null) return null
        this.detailsByKey.get(id)?.let {
        	// This return leaves findCampaignById itself, because let is inline; a detail whose
        	// campaign is null falls through to the cache scan.
        	it.getCampaign() }?.let() { return it }
        this.participantCache.forEach {
            if (it.objectId == id) {
                // A matching participant without a campaign does not end the scan, so a later
                // entry with the same objectId can still supply one.
                it.campaign?.let() { return it }
            }
        }
        // Fall back to the campaign of the current session
        ThinkerSession.currentInvite()?.getParticipant()?.title?.let() {
            // For example, if the current participant's title is "abc" and id is "abc", the
            // session campaign is returned even though no cache entry matched.
            if (it == id) {
                return ThinkerSession.currentInvite()?.getCampaign()
            }
        }
        return null
    }

    fun getSettings(): KmmConfig? {
        return this.settings
    }

    /**
     * A null key finds no detail, but the cache scan can still return a participant whose objectId
     * is null.
     */
    fun findParticipantByKey(key: String?): KmmCampaignParticipant? {
        this.detailsByKey.get(key)?.let {
        	it.getParticipant() }?.let() { return it }
        this.participantCache.forEach {
            if (it.objectId == key) return it
        }
        return null
    }

    /**
     * Matches ref against campaign titles, not ids, and returns the first detail hit in the map's
     * insertion order.
     */
    fun findParticipantByRef(ref: String?): KmmCampaignParticipant? {
        if (ref == null) return null
        this.detailsByKey.forEach {
                val value = it.value
                value.getCampaign()?.let() {
            		if (it.title == ref) {
                // Returns this detail's participant even when it is null, so participantCache is
                // not consulted in that case.
                return value.getParticipant()
            }
        }
        }
        this.participantCache.forEach { participant ->
            participant.campaign?.let() {
            	if (it.title == ref) {
                	return participant
            	}
        }
        }
        return null
    }

    /**
     * True only when settings are loaded, localizedLocale is non-null and it contains the current
     * platform.
     */
    fun isPlatformEnabled(): Boolean {
        this.settings?.localizedLocale?.let {
        	it.contains(Platform.currentPlatform())
        }?.let() { return it }
        return false
    }

    // Stores the participant in its cached detail, or creates a new detail for it
    fun putParticipant(p: KmmCampaignParticipant?) {
        // A null participant or a participant without an objectId is ignored.
        p?.objectId?.let() { key ->
            detailsByKey.get(key)?.let {
        		it.setParticipant(p)
        		detailsByKey.put(key, it)
        	}
            ?: detailsByKey.put(key, _ParticipantDetail(participant = p))
        }
    }

    /**
     * The explicit SerialName keeps the serialized type name fixed even if the class is renamed or
     * moved. Only campaign and participant have accessors; the other fields are seen only through
     * equals, hashCode, toString and serialization.
     */
    @Serializable
    @SerialName("io.lorralor.sharedmodule.manager.KmmThinkerDataManager._ParticipantDetail")
    class _ParticipantDetail(
        private var campaign: KmmCampaign? = null,
        private var participant: KmmCampaignParticipant? = null,
        private var buildSetting: List<AppTestBuildSetting>? = null,
        private var mobileUx: List<KmmMobileUx>? = null,
        private var mobileUxTasks: List<KmmMobileUXTask>? = null,
        private var mobileUxTaskComplete: List<MobileUxTaskComplete>? = null,
        private var inviteSettings: List<KmmInviteSetting>? = null,
        private var interviews: List<KmmInterviewRequest>? = null,
        private var surveys: List<KmmSurveyPack>? = null,
        private var announcements: List<CampaignItem>? = null
    ) {

        fun getCampaign(): KmmCampaign? {
            return this.campaign
        }

        fun getParticipant(): KmmCampaignParticipant? {
            return this.participant
        }

        fun setParticipant(p: KmmCampaignParticipant?) {
            this.participant = p
        }

        /**
         * Structural equality over all ten fields, as a data class would provide.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is _ParticipantDetail) return false
        	val other_ = other as _ParticipantDetail
            if (campaign != other_.campaign) return false
        	if (participant != other_.participant) return false
        	if (buildSetting != other_.buildSetting) return false
        	if (mobileUx != other_.mobileUx) return false
        	if (mobileUxTasks != other_.mobileUxTasks) return false
        	if (mobileUxTaskComplete != other_.mobileUxTaskComplete) return false
        	if (inviteSettings != other_.inviteSettings) return false
        	if (interviews != other_.interviews) return false
        	if (surveys != other_.surveys) return false
        	if (announcements != other_.announcements) return false
            return true
        }

        /**
         * Consistent with equals: a base-31 polynomial in which a null field adds 0. For example,
         * with only campaign set to hash h, the result is h times 31 to the ninth power, wrapping
         * on Int overflow.
         */
        override fun hashCode(): Int {
        	var result = 0
        	result = result * 31 + if (campaign != null) campaign.hashCode() else 0
        	result = result * 31 + if (participant != null) participant.hashCode() else 0
        	result = result * 31 + if (buildSetting != null) buildSetting.hashCode() else 0
        	result = result * 31 + if (mobileUx != null) mobileUx.hashCode() else 0
        	result = result * 31 + if (mobileUxTasks != null) mobileUxTasks.hashCode() else 0
        	result = result * 31 + if (mobileUxTaskComplete != null) mobileUxTaskComplete.hashCode() else 0
        	result = result * 31 + if (inviteSettings != null) inviteSettings.hashCode() else 0
        	result = result * 31 + if (interviews != null) interviews.hashCode() else 0
        	result = result * 31 + if (surveys != null) surveys.hashCode() else 0
        	result = result * 31 + if (announcements != null) announcements.hashCode() else 0
            return result
        }

        override fun toString(): String {
            return "_ParticipantDetail(campaign=${campaign}, participant=${participant}, buildSetting=${buildSetting}, mobileUx=${mobileUx}, mobileUxTasks=${mobileUxTasks}, mobileUxTaskComplete=${mobileUxTaskComplete}, inviteSettings=${inviteSettings}, interviews=${interviews}, surveys=${surveys}, announcements=${announcements})"
        }
    }
}
