/*
 * Builds the POST that adds products to an existing cart. The cart id and the product maps go in
 * the body with a fixed add_path of mobile, and the headers and base URL come from
 * NXPIncartRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPAddCartItemRequest(cartId: String, products: List<Map<String, Any>>) : NXPIncartRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/cart/items"
    override val pathVariable: List<Pair<String, String>>? = null
    override val additionalHeaders: Map<String, Any>? = null
    override var requestValues: Map<String, Any> = mapOf(
        "cart_id"             to cartId,
        "products"            to products,
        "add_path"       to "mobile"
    )
}
