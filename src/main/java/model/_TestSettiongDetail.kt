/*
 * Serializable optional type and url strings, null by default, under a fixed serial name.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._TestSettiongDetail")
data class _TestSettiongDetail(
        val type: String? = null,
        val url: String? = null,
)
