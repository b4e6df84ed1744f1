/*
 * Serializable record linking a question id to the answer strings given for it.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmAnswer")
data class KmmAnswer(
    var questionId: String? = null,
    var answers: List<String>? = null
)
