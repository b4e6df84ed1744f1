/*
 * Serializable minimum Android OS version and RAM, both absent by default.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmAppTestBuildSettingOptions(
    val androidMinOSVersion: Int? = null,
    val androidMinRamGB: Double? = null
)
