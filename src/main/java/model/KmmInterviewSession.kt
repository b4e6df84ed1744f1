/*
 * A serializable calendar event holding an interview session's times, request, room and id.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All properties default to null, so any may be absent.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmInterviewSession")
data class KmmInterviewSession constructor(
    val startTime: ParseDate? = null,
    val endTime: ParseDate? = null,
    val interviewRequest: KmmInterviewRequest? = null,
    val janusRoom: JanusRoom? = null,
    val sessionId: String? = null
) : CalendarEvent()
