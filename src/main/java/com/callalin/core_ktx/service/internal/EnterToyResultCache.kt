package com.callalin.core_ktx.service.internal

/**
 * A cached enter-toy answer (JSON), saved at savedTime (epoch ms); it is used instead of a new
 * request until nextSendingTime, one cache period later.
 */
class EnterToyResultCache(
    savedTime: Long,
    val enterToyResultJsonString: String
) {
    val nextSendingTime: Long = savedTime + CACHE_MILLIS

    companion object {
        const val CACHE_MILLIS = 60_000L
    }
}
