package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampProductInfoRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Product>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET

    override val path: String = "/v1/product"

    override var requestValues: Map<String, String> = mapOf(
        "market_type" to api.api.marketType,
        "product_id" to api.api.productId
    )
}
