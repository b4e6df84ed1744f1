package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampPurchaseHistoriesRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.PurchaseHistories>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET

    override val path: String = "/v1/purchase/histories"

    override var requestValues: Map<String, String> = mapOf(
        "user_id" to api.api.userId
    )
}
