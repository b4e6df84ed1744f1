package com.callalin.core_ktx.service.games

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * 클라우드 저장파일에 대한 NXPRequest
 */
@ExcludeFromDocs
abstract class NXPCloudSaveRequestBase(val fileKey: String) : NXPSdkApiRequestBase(){

    /**
     * Null because the file key is already part of path, hex-encoded so any characters survive in
     * a URL; e.g. key "a1" becomes "6131".
     */
    override val pathVariable: List<Pair<String, Any>>? = null
    /**
     * The credential is taken at construction; updateWith replaces its token.
     */
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().getAuthRequestCredential()

    // Read on each use, so a token set by updateWith is the one sent.
    override val headers: Map<String, Any>
        get() = super.headers.updateAuthToken()

    // The file key is sent as upper-case hex of its UTF-8 bytes
    override val path: String = "/user-meta/cloud-save/${fileKey.toByteArray().toHexString().uppercase()}"
}
