package com.callalin.core_ktx.core.networking

/**
 * How a request or response body is enciphered: not at all, with the common key, or with the
 * user's key.
 */
enum class NXPCryptoType {
    NONE,
    COMMON,
    PRIVATE
}
