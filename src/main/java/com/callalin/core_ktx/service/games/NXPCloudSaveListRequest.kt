package com.callalin.core_ktx.service.games

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * 클라우드 저장파일 메타정보 리스트 요청
 */
@ExcludeFromDocs
data class NXPCloudSaveListRequest(
    val gid: String,
    val guid: String,
) : NXPSdkApiRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    /**
     * The credential is taken at construction; updateWith replaces its token.
     */
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().getAuthRequestCredential()

    // Read on each use, so a token set by updateWith is the one sent.
    override val headers: Map<String, Any>
        get() = super.headers.updateAuthToken()

    /**
     * The list is selected by the gid and guid headers rather than the path, so pathVariable stays
     * empty.
     */
    override val additionalHeaders: MutableMap<String, Any> = mutableMapOf(
        "gid" to gid,
        "guid" to guid
    )

    override val pathVariable: List<Pair<String, Any>> = listOf()

    override val path: String = "/user-meta/cloud-save/meta/list"
}
