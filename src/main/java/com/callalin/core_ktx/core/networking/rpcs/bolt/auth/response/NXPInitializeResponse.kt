/*
 * Wraps an NXPInitialize Bolt result declared under NONE crypto. The result defaults to null when
 * it is not given.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.model.NXPInitialize

internal data class NXPInitializeResponse(
    val result: NXPInitialize? = null
) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType = NXPCryptoType.NONE
}
