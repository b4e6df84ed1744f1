/*
 * Serializable completed-task record; every field is optional, and date defaults to zero.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class _CompletedTask(
    val type: String? = null,
    val date: Long = 0L,
    val fromUser: String? = null
)
