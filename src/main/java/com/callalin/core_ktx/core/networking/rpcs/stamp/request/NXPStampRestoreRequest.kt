/*
 * Describes a POST to the Store server's restore path, sending the user id, user type and market
 * type from the Restore payload.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampRestoreRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Restore>
): NXPStampRequestBase(ticket = api.api.ticket){
    /**
     * The ticket from the same payload is sent as a header by the base class, so nothing else is
     * added here.
     */
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST

    override val path: String = "/v1/restore/mp"

    override var requestValues: Map<String, String> = mapOf(
        "user_id" to api.api.userId,
        "user_type" to api.api.userType,
        "market_type" to api.api.marketType
    )
}
