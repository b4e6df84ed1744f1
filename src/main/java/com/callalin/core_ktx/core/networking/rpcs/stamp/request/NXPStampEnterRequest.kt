package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampEnterRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Enter>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST

    override val path: String = "/v1/stamp/enter"

    override var requestValues: Map<String, String> = mapOf(
        "user_id" to api.api.userId,
        "user_type" to api.api.userType,
        "market_type" to api.api.marketType
    )
}
