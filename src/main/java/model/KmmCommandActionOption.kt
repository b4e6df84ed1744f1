/*
 * Serializable action timing: offset and duration, with recording off and a default screen option
 * unless set.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmCommandActionOption(
    val offset: Long,
    val duration: Long,
    val forceRecording: Boolean = false,
    val screenOption: KmmSurveyScreenOption = KmmSurveyScreenOption(),
)
