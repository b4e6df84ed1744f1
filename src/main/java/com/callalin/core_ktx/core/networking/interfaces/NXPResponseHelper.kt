package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * Helpers over NXPResponse for the response bases.
 */
object NXPResponseHelper {
    fun isDecryptable(response: NXPResponse): Boolean = response is NXPDecryptable

    fun toCompactJsonString(response: NXPResponse): String = NXPJsonUtil.toDefaultJsonString(response)

    fun toJsonStringWithFormat(response: NXPResponse, prettyPrint: Boolean): String =
        if (prettyPrint) NXPJsonUtil.toPrettyPrintingJsonString(response) else toCompactJsonString(response)
}
