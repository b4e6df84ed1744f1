/*
 * Holds one campaign as a serializable data record. Defaults let absent fields still decode. The
 * display name falls back from localized names to the plain campaign name.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the descriptor name, which polymorphic encoding writes as the type tag
 * regardless of this class's package. Every flag defaults to true or false and every other field
 * to null, so decoding succeeds even when no field is present.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCampaign")
data class KmmCampaign(
    val isActive: Boolean = true,
    val isDeleted: Boolean = false,
    val creator : KmmUser? = null,
    val campaignNote: String? = null,
    val campaignName: String? = null,
    val startDate: ParseDate? = null,
    val endDate: ParseDate? = null,
    val members: List<String>? = null,
    val admins: List<String>? = null,
    val teamMembers: List<String>? = null,
    val payoutType: String? = null,
    val NDAType: String? = null,
    val NDAUrl: String? = null,
    val tasks: Task? = null,
    val compensationDetail: CompensationDetail? = null,
    val additionalFeature: List<String>? = null,
    val localizedName: LocalizedStrings? = null,
    val localizedDescription: LocalizedStrings? = null,
    val gateType: String? = null,
    val needInterviewConsent: Boolean = false,
    val bucketName: String? = null,
    val skipPhoneVerification: Boolean = false,
    val requiredProfilePacks: List<String>? = null,
    val applicationProfileCheck: Boolean = true,
) : CalendarEvent() {

    /** Returns localized name for current locale, then the first non-blank translation, or campaignName if none */
    fun getDisplayName(): String? = localizedName?.forCurrentLocale() ?: localizedName?.firstNonBlank() ?: campaignName
}
