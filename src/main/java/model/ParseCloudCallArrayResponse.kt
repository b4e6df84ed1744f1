/*
 * Carries a cloud call reply's result as an unparsed JSON array, or null for JSON null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ParseCloudCallArrayResponse")
data class ParseCloudCallArrayResponse(
    val result: JsonArray?
)
