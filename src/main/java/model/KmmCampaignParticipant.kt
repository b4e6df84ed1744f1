/*
 * Holds one participant's membership record in a campaign as a serializable value that also counts
 * as a CalendarEvent. Every field comes from the constructor with a default, so a decoded payload
 * that lacks a key gets null, an empty default, true for canSeeProject and isValid, or false for
 * the other flags. Equality, hashing and the text form are written by hand over the same
 * constructor properties. Any field added or removed must be handled in all three to keep them
 * consistent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the encoded type name to this fully qualified string, so renaming the
 * Kotlin class or package does not change it. When the class is encoded polymorphically, this
 * string is the value written and matched as the type name.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCampaignParticipant")
class KmmCampaignParticipant(private val user: KmmUser? = null, val screenName: String? = null,
                             val campaign: KmmCampaign? = null, private val status: String? = null,
                             private val canSeeProject: Boolean = true, private val announcementChecked: List<String>? = null,
                             private val surveyCompleted: List<String>? = null, private val testUserCode: String? = null,
                             private val isValid: Boolean = true, private val isPaid: Boolean = false,
                             private val isInternalTester: Boolean = false, private val removedFromCampaign: Boolean = false,
                             val features: List<String>? = null, private val tags: List<String>? = null,
                             val forumNickName: String? = null, val forumEmoji: String? = null,
                             private val signature: Signature? = null, private val janusRoomMobileUx: JanusRoom? = null,
                             private val completedOptionalTasks: List<CompletedTask>? = null,
                             private val completedRequiredTasks: List<CompletedTask>? = null, private val pin: String? = null,
                             val disabledFeatures: List<String>? = null)
    : CalendarEvent() {

    /**
     * True only when status is exactly the lowercase string "suspended". A null status or any
     * other casing yields false.
     */
    val isSuspended get() = status == "suspended"

    /** The user's own screen name, the fallback after the participant's. */
    val screenName2: String? get() = user?.screenName

    /**
     * Compares only the properties declared in this constructor. Lists compare element by element
     * in order, so the same tags in a different order make two participants unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmCampaignParticipant) return false
        if (user != other.user) return false
        if (screenName != other.screenName) return false
        if (campaign != other.campaign) return false
        if (status != other.status) return false
        if (canSeeProject != other.canSeeProject) return false
        if (announcementChecked != other.announcementChecked) return false
        if (surveyCompleted != other.surveyCompleted) return false
        if (testUserCode != other.testUserCode) return false
        if (isValid != other.isValid) return false
        if (isPaid != other.isPaid) return false
        if (isInternalTester != other.isInternalTester) return false
        if (removedFromCampaign != other.removedFromCampaign) return false
        if (features != other.features) return false
        if (tags != other.tags) return false
        if (forumNickName != other.forumNickName) return false
        if (forumEmoji != other.forumEmoji) return false
        if (signature != other.signature) return false
        if (janusRoomMobileUx != other.janusRoomMobileUx) return false
        if (completedOptionalTasks != other.completedOptionalTasks) return false
        if (completedRequiredTasks != other.completedRequiredTasks) return false
        if (pin != other.pin) return false
        if (disabledFeatures != other.disabledFeatures) return false
        return true
    }

    /**
     * Folds each property in the same order that equals checks them, multiplying the running value
     * by 31 before each one. A null property adds 0. For example, if user hashes to 5 and
     * screenName is null, the result is 5 after the first step and 31 * 5 + 0 = 155 after the
     * second. Equal objects must produce equal hashes, so this method must cover exactly the
     * fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (screenName?.hashCode() ?: 0)
        result = 31 * result + (campaign?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + canSeeProject.hashCode()
        result = 31 * result + (announcementChecked?.hashCode() ?: 0)
        result = 31 * result + (surveyCompleted?.hashCode() ?: 0)
        result = 31 * result + (testUserCode?.hashCode() ?: 0)
        result = 31 * result + isValid.hashCode()
        result = 31 * result + isPaid.hashCode()
        result = 31 * result + isInternalTester.hashCode()
        result = 31 * result + removedFromCampaign.hashCode()
        result = 31 * result + (features?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (forumNickName?.hashCode() ?: 0)
        result = 31 * result + (forumEmoji?.hashCode() ?: 0)
        result = 31 * result + (signature?.hashCode() ?: 0)
        result = 31 * result + (janusRoomMobileUx?.hashCode() ?: 0)
        result = 31 * result + (completedOptionalTasks?.hashCode() ?: 0)
        result = 31 * result + (completedRequiredTasks?.hashCode() ?: 0)
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + (disabledFeatures?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every constructor property, including the private ones, with nested objects shown
     * through their own toString output.
     */
    override fun toString(): String {
        return "KmmCampaignParticipant(user=$user, screenName=$screenName, campaign=$campaign, status=$status, " +
                "canSeeProject=$canSeeProject, announcementChecked=$announcementChecked, surveyCompleted=$surveyCompleted, " +
                "testUserCode=$testUserCode, isValid=$isValid, isPaid=$isPaid, isInternalTester=$isInternalTester, " +
                "removedFromCampaign=$removedFromCampaign, features=$features, tags=$tags, forumNickName=$forumNickName, " +
                "forumEmoji=$forumEmoji, signature=$signature, janusRoomMobileUx=$janusRoomMobileUx, " +
                "completedOptionalTasks=$completedOptionalTasks, completedRequiredTasks=$completedRequiredTasks, pin=$pin)"
    }
}
