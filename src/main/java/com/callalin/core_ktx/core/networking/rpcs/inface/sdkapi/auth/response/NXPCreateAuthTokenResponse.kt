package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

data class NXPCreateAuthTokenResponse(
    val result: ResultSet = ResultSet()
) : NXPInfaceResponseBase() {
    data class ResultSet(
        val authToken: String? = null
    )
}
