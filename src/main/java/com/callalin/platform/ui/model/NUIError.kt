package com.callalin.platform.ui.model

import com.callalin.core_ktx.core.networking.NXPError

/**
 * An error the platform UI reports: code, message and detail.
 */
open class NUIError @JvmOverloads constructor(
    val code: Int,
    override val message: String,
    val detail: String = ""
) : Throwable(message) {
    override fun toString(): String = "NUIError(code=$code, message=$message, detail=$detail)"
}

fun NXPError.toUIError(): NUIError = NUIError(errorCode, errorText, errorDetail)
