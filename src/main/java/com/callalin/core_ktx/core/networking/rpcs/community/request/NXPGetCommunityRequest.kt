/*
 * Builds a GET request for community info from a client ID and country code, with the optional
 * meta map choosing the route. When meta holds a thread or board ID, exactly one path pair is
 * produced and the request targets that resource's communityInfo endpoint; otherwise it falls back
 * to the plain community endpoint.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

class NXPGetCommunityRequest(
    private val clientId: String,
    private val countryCode: String,
    private val moveId: Long = 0,
    private val meta: Map<String, String> = emptyMap()
    ) : NXPCommunityRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override var requestValues: Map<String, Any> = buildMap<String, Any> {
        put("clientId", clientId)
        put("countryCode", countryCode)
        // A moveId of 0, which is the default, or any negative value is not sent.
        if (moveId > 0) {
            put("moveId", moveId)
        }
    }

    override val pathVariable: List<Pair<String, String>> = buildSet<Pair<String, String>> {
        // thread가 있으면 thread를, 없으면 board를 사용
        val threadId = meta["threadId"] ?: meta["thread"]
        val boardId = meta["boardId"] ?: meta["board"]
        if (threadId != null) {
            add("thread" to threadId)
        } else if (boardId != null) {
            add("board" to boardId)
        }
    }.toList()

    override val path: String
        get() = if (pathVariable.isNotEmpty()) {
            "/api/v1/${assembledPaths()}/communityInfo"
        } else {
            "/api/v1/community"
        }
}
