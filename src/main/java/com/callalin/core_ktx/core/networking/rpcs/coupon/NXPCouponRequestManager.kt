/*
 * Turns raw coupon API HTTP responses into typed results or errors. The response body is read once
 * as a string, logged, and then chosen by status code: a 2xx body is parsed into the requested
 * type, while any other status gives an error. That error comes from the HTTP status alone, or
 * from the body's own code, text and detail fields found under the names in deserializeRule. Any
 * exception raised along the way becomes a parse error for the response type.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldToNXPError
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

class NXPCouponRequestManager : NXPNetworkManager() {
    // Field names the coupon API uses for its error code, text and detail
    override val deserializeRule: NXPCustomDeserializeField = object : NXPCustomDeserializeField {
        override fun getAlternateErrorCodeName(): String = "sdk_res_code"
        override fun getAlternateErrorTextName(): String = "message"
        override fun getAlternateErrorDetailName(): String = "detail"
    }
    /**
     * Every outcome, including an exception, comes back inside a Result, so this method does not
     * throw to its caller.
     */
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>, request: NXPRequest): Result<T> {
        return try {
            val statusCode = response.code
            // string() consumes the OkHttp body, so it is read once here and the same text serves
            // both the log line and the parsing below.
            val responseBody = response.body?.string()

            ToyLog.dd("### ${responseType.simpleName} : $responseBody")

            // A 2xx body that parses to null fails the !! and lands in the catch, giving a parse
            // error rather than a success.
            when (statusCode) {
                in 200..299 -> Result.success(NXPJsonUtil.fromObject(responseBody, responseType)!!)
                else -> {
                    // An empty body, a literal "{}" or any text that is not JSON carries no error
                    // fields, so a 404 with body "{}" is mapped from the status 404 alone.
                    if (responseBody.isNullOrEmpty() || responseBody == "{}" || !NXPJsonUtil.isJsonString(responseBody)) {
                        Result.failure(getErrorCodeByHttpStatus(statusCode , responseType))
                    }
                    else
                        Result.failure(responseBody.convertCustomDeserializeFieldToNXPError(deserializeRule))
                }
            }
        } catch (e: Exception) {
            // Any exception from reading, parsing or error mapping ends here as a parse error.
            Result.failure(createParseError(responseType))
        }
    }
}
