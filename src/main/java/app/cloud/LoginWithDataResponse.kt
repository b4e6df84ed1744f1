/*
 * Serializable login reply carrying a command list and a refresh interval.
 */
package app.cloud

import kotlinx.serialization.Serializable
import model.KmmCommand

@Serializable
internal data class LoginWithDataResponse(
    val commandList: List<KmmCommand>,
    val refreshInterval: Long
)
