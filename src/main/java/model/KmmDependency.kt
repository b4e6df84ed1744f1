/*
 * Serializable holder of an answerFrom source and two include flags, defaulting to null and false.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmDependency")
data class KmmDependency(
    val answerFrom: String? = null,
    val include: Boolean = false,
    val forceInclude: Boolean = false,
)
