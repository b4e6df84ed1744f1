package com.callalin.core.requestpostman.request

/**
 * Who a request is made for: the user's guid, the platform token and the platform serial number.
 */
data class NXPAuthRequestCredential @JvmOverloads constructor(
    val guid: String?,
    val npToken: String?,
    val npsn: Long = 0L
) {
    fun copyWith(npToken: String?): NXPAuthRequestCredential = copy(npToken = npToken)
}
