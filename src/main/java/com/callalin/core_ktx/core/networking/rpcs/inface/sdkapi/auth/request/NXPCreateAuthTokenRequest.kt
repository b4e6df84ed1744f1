package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Asks the SDK-API server for a new auth token for the credential's user.
 */
class NXPCreateAuthTokenRequest(credential: NXPAuthRequestCredential) : NXPSdkApiRequestBase() {
    override var authRequestCredential: NXPAuthRequestCredential = credential
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/auth/token"
    override val pathVariable: List<Pair<String, Any>>? = null
    override val requestValues: Map<String, Any> = mapOf(
        "guid" to (credential.guid ?: ""),
        "npToken" to (credential.npToken ?: "")
    )
}
