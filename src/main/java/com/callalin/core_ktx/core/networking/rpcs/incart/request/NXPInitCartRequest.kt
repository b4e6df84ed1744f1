/*
 * Builds the POST that starts a cart for a shop. The shop id travels as an extra shop_id header
 * rather than in the body, which stays empty.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPInitCartRequest(shopId: String) : NXPIncartRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/cart/init"
    override val additionalHeaders:  Map<String, Any> = mapOf("shop_id" to shopId)
    override val pathVariable: List<Pair<String, String>>? = null
    override var requestValues: Map<String, String> = emptyMap()
}
