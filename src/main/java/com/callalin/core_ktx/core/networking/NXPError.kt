package com.callalin.core_ktx.core.networking

/**
 * An error of an SDK request: the server's (or the SDK's) code, text and detail.
 */
open class NXPError @JvmOverloads constructor(
    val errorCode: Int = 0,
    val errorText: String = "",
    val errorDetail: String = ""
) : Throwable(errorText) {
    override fun toString(): String =
        "NXPError(errorCode=$errorCode, errorText=$errorText, errorDetail=$errorDetail)"
}
