@file:JvmName("NXPNetworkErrors")

package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import java.io.IOException

/** Code of an error raised when a response can't be read as the expected type. */
const val NXP_PARSE_ERROR_CODE = 9001

/** Code of an error raised when the server can't be reached. */
const val NXP_CONNECTION_ERROR_CODE = 9002

/**
 * The error of a response that could not be parsed into responseType.
 */
fun createParseError(responseType: Class<*>): NXPError =
    NXPError(NXP_PARSE_ERROR_CODE, "Failed to parse the server response.", "response type: ${responseType.simpleName}")

/**
 * The error of an HTTP error status whose body holds no error object: the code is the status.
 */
fun getErrorCodeByHttpStatus(httpStatus: Int, responseType: Class<*>): NXPError {
    val text = when (httpStatus) {
        400 -> "Bad request."
        401 -> "Unauthorized."
        403 -> "Forbidden."
        404 -> "Not found."
        in 500..599 -> "Server error."
        else -> "HTTP error."
    }
    return NXPError(httpStatus, text, "HTTP $httpStatus, response type: ${responseType.simpleName}")
}

/**
 * The error of a request that failed to reach the server after all its tries.
 */
fun NXPRequest.createConnectionError(exception: IOException): NXPError =
    NXPError(NXP_CONNECTION_ERROR_CODE, "Network connection failed.", "${this::class.java.simpleName}: ${exception.message}")
