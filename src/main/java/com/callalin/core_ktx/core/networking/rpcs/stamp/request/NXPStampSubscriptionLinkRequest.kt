/*
 * Describes a POST to the Store server's subscription link path, built from the SubscriptionLink
 * payload.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampSubscriptionLinkRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionLink>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST

    override val path: String = "/v1/subscription/link"

    /**
     * The body carries only the subscription id and purchase data, and the ticket from the same
     * payload travels as a header set by the base class.
     */
    override var requestValues: Map<String, String> = mapOf(
        "subscription_id" to api.api.subscriptionId,
        "purchase_data" to api.api.purchaseData
    )
}
