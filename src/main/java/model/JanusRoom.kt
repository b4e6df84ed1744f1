/*
 * CalendarEvent subtype holding Janus plugin id, transaction and room id, defaulting to zero or
 * null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmJanusRoom")
data class KmmJanusRoom(
    val janusPluginId: Long = 0L,
    val janusTransaction: String? = null,
    val janusRoomId: Int = 0,
) : CalendarEvent()
