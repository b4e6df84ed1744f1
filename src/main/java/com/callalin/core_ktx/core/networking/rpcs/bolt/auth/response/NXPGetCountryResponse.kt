/*
 * Holds a Bolt response giving country and numeric country code under COMMON crypto.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

internal data class NXPGetCountryResponse(
    val result: ResultSet? = null,
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    /**
     * Neither field has a default, unlike the nullable result.
     */
    data class ResultSet(
        val country: String,
        val countryCode: Int,
    )
}
