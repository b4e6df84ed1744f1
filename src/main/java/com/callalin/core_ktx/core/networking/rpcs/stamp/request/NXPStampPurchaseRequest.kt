package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampPurchaseRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Purchase>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST

    override val path: String = "/v1/stamp/purchase"

    override var requestValues: Map<String, String> = mapOf(
        "stamp_id" to api.api.stampId,
        "user_id" to api.api.userId,
        "market_type" to api.api.marketType,
        "product_id" to api.api.productId,
        "purchase_data" to api.api.purchaseData
    )
}
