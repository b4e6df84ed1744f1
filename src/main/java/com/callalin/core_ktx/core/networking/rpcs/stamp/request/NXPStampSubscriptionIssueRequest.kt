/*
 * Describes a POST to the Store server's subscription issue path, turning the SubscriptionIssue
 * payload into ten body values, plus the ticket header from the base class.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampSubscriptionIssueRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionIssue>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST

    override val path: String = "/v1/subscription/issue"

    /**
     * The subscription_payload key is filled from the payload's stampPayload field, so the sent
     * name and the Kotlin name differ. Keep them paired when renaming either one.
     */
    override var requestValues: Map<String, String> = mapOf(
        "client_id" to api.api.clientId,
        "package_name" to api.api.packageName,
        "user_id" to api.api.userId,
        "user_type" to api.api.userType,
        "market_type" to api.api.marketType,
        "product_id" to api.api.productId,
        "issue_type" to api.api.issueType,
        "game_meta" to api.api.gameMeta,
        "service_payload" to api.api.servicePayload,
        "subscription_payload" to api.api.stampPayload
    )
}
