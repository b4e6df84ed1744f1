/*
 * Turns raw OkHttp responses from the gateway into typed Result values. handleResponse reads the
 * body once and sends 2xx bodies to onSuccess for direct deserialization. For other statuses it
 * chooses one of three errors: one built from the status alone, one built from a gateway error
 * object nested under "error", or the whole body parsed as an error by onFailure. Any exception
 * along the way becomes a parse error for the expected response type. onSuccess and onFailure are
 * open, so a subclass can replace either branch.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

internal open class NXPInfaceRequestManager: NXPNetworkManager() {

    /**
     * Renames quoted gateway keys before parsing. "error" becomes nxp_error, and heartbeat,
     * presence, messages and message all become result, so one wrapper shape can hold any of those
     * payloads.
     */
    private val gatewayDeserializeRule = object: NXPJsonDeserializeRule {
        override val replaceMap: Map<String, String> = mapOf(
            // error을 제외한 나머지는 결과 중에 하나
            Pair("\"error\"", "\"nxp_error\""),
            Pair("\"heartbeat\"", "\"result\""),
            Pair("\"presence\"", "\"result\""),
            Pair("\"messages\"", "\"result\""),
            Pair("\"message\"", "\"result\"")    // 원하는 타입으로 변환하도록 필드명을 맞추기 위함
        )
        // The target shape after renaming is an anonymous model with only a result field and an
        // nxp_error field.
        override fun getDeserializeClass(): Class<*> {
            return object: NXPJsonModelBase() {
                val result: Any? = null
                val nxp_error: NXPError? = null
            }::class.java
        }
    }

    override fun <T: NXPResponse> handleResponse(response: Response, responseType: Class<T>, request: NXPRequest): Result<T> {
        return try {
            val httpStatus = response.code
            // use closes the body after reading it, and an OkHttp body can be read only once, so
            // resultSet is the single copy used for both logging and parsing.
            val resultSet = response.body?.use { it.string() }

            ToyLog.dd( "### ${responseType.simpleName} : $resultSet")

            // A 2xx status with a null body fails the !! and ends in the catch below as a parse
            // error.
            return when (httpStatus) {
                in 200..299 -> onSuccess(resultSet!!, responseType)
                else -> {
                    // A missing, empty or literal "{}" body carries no detail, so the error comes
                    // from the HTTP status alone.
                    if(resultSet.isNullOrEmpty() || resultSet == "{}") {
                        Result.failure(getErrorCodeByHttpStatus(httpStatus, responseType))
                    } else {
                        if(NXPJsonUtil.isJsonString(resultSet)) {
                            val errorElement = NXPJsonUtil.fromJsonString(resultSet)?.get("error")
                            // The nested error element is turned back into text so it can be
                            // checked and renamed the same way as a whole body.
                            val errorString = errorElement.toString()

                            if(NXPJsonUtil.isJsonString(errorString)) {
                                val error = NXPJsonUtil.fromObject(errorString.convertCustomDeserializeFieldIfNeeded(gatewayDeserializeRule), NXPError::class.java)!!

                                // A 401 keeps its code, and every other status becomes
                                // InfaceGatewayNotReached with the real status appended to the
                                // detail. For example, a 503 with detail "timeout" yields code
                                // 10404 and detail "timeout(503)".
                                return if(httpStatus == NXPInfaceErrorCode.Unauthorized.code) {
                                    Result.failure(NXPError(NXPInfaceErrorCode.Unauthorized.code, error.errorText, error.errorDetail))
                                } else {
                                    Result.failure(NXPError(
                                        NXPInfaceErrorCode.InfaceGatewayNotReached.code,
                                        error.errorText,
                                        error.errorDetail + "(" + httpStatus + ")"
                                    ))
                                }
                            } else {
                                onFailure(resultSet, responseType)
                            }
                        } else {
                            // A body that is not JSON also falls back to the status-based error.
                            Result.failure(getErrorCodeByHttpStatus(httpStatus, responseType))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Body read, JSON and deserialization failures all end here and are reported as a
            // parse error for the expected type.
            ToyLog.e(DefaultCategory.COMMON, "Inface request is failure($e)")
            return Result.failure(createParseError(responseType))
        }
    }

    /**
     * Parses a success body straight into the requested type, and a null result or an exception
     * becomes a parse error.
     */
    internal open fun <T: NXPResponse>onSuccess(bodyPlain: String, responseType: Class<T>) =
        try {
            val result = NXPJsonUtil.fromObject(bodyPlain, responseType)!!
            Result.success(result)
        } catch (e: Exception) {
            Result.failure(createParseError(responseType))
        }


    /**
     * Parses the whole body as an NXPError after renaming keys with deserializeRule from the
     * parent class, not with the gateway rule above.
     */
    internal open fun <T: NXPResponse> onFailure(bodyPlain: String, responseType: Class<T>): Result<T> {
        return try {
            val jsonString = bodyPlain.convertCustomDeserializeFieldIfNeeded(deserializeRule)

            val error = NXPJsonUtil.fromObject(jsonString, NXPError::class.java)!!
            return Result.failure(error)
        } catch (e: Exception) {
            Result.failure(createParseError(responseType))
        }
    }

}
