/*
 * Wraps a cloud call's reply, decoded from JSON with one boolean result field.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ParseCloudCallBooleanResponse")
data class ParseCloudCallBooleanResponse(
    val result: Boolean
) {
    companion object
}
