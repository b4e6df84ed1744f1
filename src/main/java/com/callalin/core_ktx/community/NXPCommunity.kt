package com.callalin.core_ktx.community

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityRequest
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityThreadsRequest
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.request.NXPNewRecordNumRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse

/**
 * The community server calls of the SDK, and the community state kept between them.
 */
object NXPCommunity {
    private const val LAST_ACCESS_COMMUNITY_ID = "communityLastAccessId"
    private const val REGION_CHANGE_ALERT_SHOWN = "communityRegionChangeAlertShown"

    /** Community info for the country; clientId null means the app's service client id. */
    fun fetchCommunityInfo(
        clientId: String?,
        countryCode: String,
        moveId: Long,
        meta: Map<String, String>?,
        callback: NXPNetworkCallback<NXPGetCommunityResponse>
    ) {
        val request = NXPGetCommunityRequest(
            clientId ?: NXToyCommonPreferenceController.getInstance().serviceClientId
                .ifEmpty { NXPApplicationConfigManager.getInstance().serviceId },
            countryCode,
            moveId,
            meta.orEmpty()
        )
        NXPInfaceRequestManager().enqueue(request, NXPGetCommunityResponse::class.java, callback)
    }

    /** The first page of a board's threads. */
    fun fetchThreads(boardId: Long, callback: NXPNetworkCallback<NXPGetCommunityThreadsResponse>) {
        NXPInfaceRequestManager().enqueue(NXPGetCommunityThreadsRequest(boardId), NXPGetCommunityThreadsResponse::class.java, callback)
    }

    /** How many new posts the community has for the user. */
    fun fetchNewRecordNum(communityId: Long, apiKey: String, callback: NXPNetworkCallback<NXPNewRecordNumResponse>) {
        NXPInfaceRequestManager().enqueue(
            NXPNewRecordNumRequest(communityId.toString(), apiKey), NXPNewRecordNumResponse::class.java, callback)
    }

    fun getLastAccessCommunityId(): Long =
        NXToyCommonPreferenceController.getInstance().preference?.getLong(LAST_ACCESS_COMMUNITY_ID, 0L) ?: 0L

    fun setLastAccessCommunityId(communityId: Long) {
        NXToyCommonPreferenceController.getInstance().preference?.edit()?.putLong(LAST_ACCESS_COMMUNITY_ID, communityId)?.apply()
    }

    fun getRegionChangeAlertShown(): Boolean =
        NXToyCommonPreferenceController.getInstance().preference?.getBoolean(REGION_CHANGE_ALERT_SHOWN, false) ?: false

    fun setRegionChangeAlertShown(shown: Boolean) {
        NXToyCommonPreferenceController.getInstance().preference?.edit()?.putBoolean(REGION_CHANGE_ALERT_SHOWN, shown)?.apply()
    }
}
