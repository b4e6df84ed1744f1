/*
 * Describes a POST to the Store server's stamp status path whose body carries only the stamp id.
 * The ticket from the same payload becomes the x-toy-ticket header through the base class.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampStatusRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.StampStatus>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST

    override val path: String = "/v1/stamp/status"

    override var requestValues: Map<String, String> = mapOf(
        "stamp_id" to api.api.stampId
    )
}
