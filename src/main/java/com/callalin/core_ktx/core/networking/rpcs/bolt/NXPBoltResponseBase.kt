package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.interfaces.NXPDecryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Base of Bolt server responses, whose body comes enciphered with cryptoType.
 */
abstract class NXPBoltResponseBase : NXPResponse, NXPDecryptable {
    open val cryptoType: NXPCryptoType = NXPCryptoType.NONE
}
