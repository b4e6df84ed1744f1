/*
 * Serializable recording event carrying a type and an optional survey question.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmRecording(
    val type: String? = null,
    val surveyQuestion: KmmQuestion? = null
) : CalendarEvent()
