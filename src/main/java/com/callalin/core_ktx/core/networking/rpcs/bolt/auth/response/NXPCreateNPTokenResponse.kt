/*
 * Holds a Bolt response carrying an NP token, declared under PRIVATE crypto.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

internal data class NXPCreateNPTokenResponse(
    val result: ResultSet = ResultSet()
) : NXPBoltResponseBase() {

    /**
     * The empty-string default lets the type be built with no arguments.
     */
    data class ResultSet(
        val npToken: String = ""
    )

    override val cryptoType: NXPCryptoType = NXPCryptoType.PRIVATE
}
