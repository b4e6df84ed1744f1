package com.callalin.core_ktx.service.internal

/**
 * A cached enter-toy answer (JSON) and the time (epoch ms) until which it is used instead of a
 * new request.
 */
class EnterToyResultCache(
    val nextSendingTime: Long,
    val enterToyResultJsonString: String
)
