/*
 * Serializable job tying a command ID and a one-time flag to its action.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmJob(
    val commandID: String,
    val isOneTimeTrigger: Boolean,
    val action: KmmCommandAction
)
