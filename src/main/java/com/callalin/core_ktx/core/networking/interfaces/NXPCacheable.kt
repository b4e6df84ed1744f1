package com.callalin.core_ktx.core.networking.interfaces

/**
 * A request whose response may be answered from a cache.
 */
interface NXPCacheable {
    val cachedResponse: NXPResponse?

    fun removeCacheResponse()

    fun saveCacheIfNeeded(response: NXPResponse)
}
