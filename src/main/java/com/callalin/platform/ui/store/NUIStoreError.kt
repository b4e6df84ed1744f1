package com.callalin.platform.ui.store

/**
 * An error of the store: [code] is the SDK error code handed to the host, [errorDescription] its
 * text, [failureReason] what went wrong here and [underlyingError] the vendor's or server's own error.
 */
class NUIStoreError(
    val code: Int,
    val errorDescription: String,
    val failureReason: String,
    val underlyingError: Any? = null,
) : Exception(errorDescription) {
    override fun toString(): String =
        "NUIStoreError(code=$code, errorDescription=$errorDescription, failureReason=$failureReason, underlyingError=$underlyingError)"
}
