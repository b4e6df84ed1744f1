/*
 * Holds an optional interview session, request and status as a serializable CalendarEvent; every
 * field defaults to null.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmJanusArchive(
    val interviewSession : KmmInterviewSession? = null,
    val interviewRequest : KmmInterviewRequest? = null,
    val status: String? = null
) : CalendarEvent()
