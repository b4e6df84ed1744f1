/*
 * Turns an in-cart HTTP reply into a typed Result. handleResponse reads the body once and logs it,
 * then chooses success or one of two kinds of failure from the status code and the body.
 * deserializeRule is used only on the error path, where it rewrites the body before that body is
 * parsed as NXPError.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

internal class NXPIncartRequestManager : NXPNetworkManager() {

    override val deserializeRule: NXPCustomDeserializeField = NXPIncartDeserializeRule()

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        try {
            val statusCode = response.code
            // The body is read and closed here once, and every later step works on this string.
            val responseBody: String? = response.body?.use { it.string() }
            ToyLog.dd("### ${responseType.simpleName} : $responseBody")

            if (statusCode in 200..299) {
                return Result.success(NXPJsonUtil.fromObject(responseBody, responseType)!!)
            } else {
                // Only a non-empty JSON body other than {} is parsed as NXPError. A 404 with an
                // empty body, for example, goes to getErrorCodeByHttpStatus instead.
                return if (!responseBody.isNullOrEmpty() && responseBody != "{}" && NXPJsonUtil.isJsonString(responseBody)) {
                    Result.failure(NXPJsonUtil.fromObject(responseBody.convertCustomDeserializeFieldIfNeeded(deserializeRule), NXPError::class.java)!!)
                } else {
                    Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
                }
            }
        } catch (e: Exception) {
            // Any failure while reading or parsing is reported as a parse error below.
        }
        // This line is reached only when the try block throws, such as when either !! meets a null
        // parse result.
        return Result.failure(createParseError(responseType))
    }
}
