/*
 * Builds the POST to /v1/sdk/pins/use that redeems a coupon pin for an order, with optional
 * character and realm details.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPRedeemCouponRequest(
    orderId: String,
    pin: String,
    gcName : String?,
    worldName: String?,
    gcLevel: Int?,
    gcClass: String?,
    realmId: String?
) : NXPCouponRequestBase() {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/sdk/pins/use"

    /**
     * Missing optional values are sent as defaults rather than left out, so a null gcLevel goes as
     * 0 and a null gcName as "".
     */
    override var requestValues: Map<String, Any> = mapOf(
        "orderId" to orderId,
        "pin" to pin,
        "gcName" to (gcName ?: ""),
        "worldName" to (worldName ?: ""),
        "gcLevel" to (gcLevel ?: 0),
        "gcClass" to (gcClass ?: ""),
        "realmId" to (realmId ?: "")
    )

    /**
     * Only the session and language headers from the base class are sent.
     */
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
}
