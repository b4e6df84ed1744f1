package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * An error of an SDK request: the server's (or the SDK's) code, text and detail.
 */
open class NXPError @JvmOverloads constructor(
    val errorCode: Int = 0,
    val errorText: String = "",
    val errorDetail: String = ""
) : Throwable(errorText) {
    /** This error as JSON: errorCode, errorText and errorDetail. */
    fun toJsonString(prettyPrint: Boolean = false): String {
        val fields = mapOf("errorCode" to errorCode, "errorText" to errorText, "errorDetail" to errorDetail)
        return if (prettyPrint) NXPJsonUtil.toPrettyPrintingJsonString(fields) else NXPJsonUtil.toDefaultJsonString(fields)
    }

    override fun toString(): String =
        "NXPError(errorCode=$errorCode, errorText=$errorText, errorDetail=$errorDetail)"
}
