/*
 * Four integer colour channels, serialized as-is, with no range enforced.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.RGBA")
data class RGBA(val r: Int, val g: Int, val b: Int, val a: Int)
