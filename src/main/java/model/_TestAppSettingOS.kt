/*
 * Serializable test setting with separate optional details for Android and iOS, both null by
 * default.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._TestAppSettingOS")
data class _TestAppSettingOS(
    val android: TestSettingDetail? = null,
    val ios: TestSettingDetail? = null,
)
