/*
 * Serializable trigger rule; absent fields decode as null type, time 0 and session 1.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._TriggerRule")
data class TriggerRule(
    val type: String? = null,
    val activationTime: Int = 0,
    val activationSession: Int = 1
)
