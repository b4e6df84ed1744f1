/*
 * Builds the POST that asks how many products a cart holds. It sends only cart_id in the body, and
 * its headers and base URL come from NXPIncartRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPGetCartProductCountRequest(cartId: String) : NXPIncartRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/cart/count"
    override val pathVariable: List<Pair<String, String>>? = null
    override val additionalHeaders: Map<String, Any>? = null
    override var requestValues: Map<String, String> = mapOf(
        "cart_id"             to cartId
    )
}
