/*
 * Decodes a cloud call response whose single string result may be null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ParseCloudCallStringResponse")
data class ParseCloudCallStringResponse(val result: String?)
