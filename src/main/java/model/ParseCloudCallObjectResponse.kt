/*
 * Wraps a cloud call's reply, keeping its result field as a raw JSON object that may be null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse")
data class ParseCloudCallObjectResponse(
    val result: JsonObject?
) {
    companion object
}
