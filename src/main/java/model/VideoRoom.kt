/*
 * Holds three optional RoomInfo values for kotlinx serialization, each null when absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._VideoRoom")
data class _VideoRoom(
    val US: RoomInfo? = null,
    val EU: RoomInfo? = null,
    val KR: RoomInfo? = null,
)
