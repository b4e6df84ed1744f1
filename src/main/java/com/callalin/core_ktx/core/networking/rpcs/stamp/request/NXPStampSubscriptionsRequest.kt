/*
 * Describes a GET to the Store server's subscriptions path for one user, with the shared headers
 * coming from the base class.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampSubscriptionsRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Subscriptions>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    /**
     * This is the only GET among these stamp requests, and its single request value is the user
     * id.
     */
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET

    override val path: String = "/v1/subscriptions"

    override var requestValues: Map<String, String> = mapOf(
        "user_id" to api.api.userId
    )
}
