/*
 * Serializable room connection details: socket and REST URLs, room id and pin, Janus room id and
 * pin, and a transaction string. Every field has a default, so missing keys still decode.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class _RoomInfo(
    val socketUrl: String? = null,
    val restUrl: String? = null,
    val id: Long = 0L,
    val pin: String? = null,
    val janusRoomId: Long = 0L,
    val janusRoomPin: String? = null,
    val transaction: String? = null,
)
