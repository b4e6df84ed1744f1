package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

class NXPStampCheckCountryRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.CheckCountry>
): NXPStampRequestBase(ticket = api.api.ticket){
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<String, String>>? = null
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST

    override val path: String = "/v1/country/check"

    override var requestValues: Map<String, String> = mapOf(
        "country_code" to api.api.countryCode
    )
}
