package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPCryptoType

/**
 * A request whose body is enciphered with cryptoType and cryptoKey.
 */
interface NXPEncryptable {
    val cryptoType: NXPCryptoType
    val cryptoKey: Long
}
