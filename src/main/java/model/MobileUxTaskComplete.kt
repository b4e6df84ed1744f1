/*
 * Defines a serializable event that bundles transcriptions, a mobile UX, completed task ids, an
 * end flag, a participant and a task status map, extending CalendarEvent. Its equals, hashCode and
 * toString are built from the same six constructor properties, so instances with equal contents
 * compare and hash alike.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete")
class MobileUxTaskComplete(
    val transcriptions: List<Transcription>? = null,
    val mobileUx: KmmMobileUx? = null,
    val completedTaskIds: List<String>? = null,
    val isMobileUxEnd: Boolean = false,
    val participant: KmmCampaignParticipant? = null,
    val taskStatus: Map<String, Boolean>? = null,
) : CalendarEvent() {

    /**
     * Only the six constructor properties are compared, with lists and maps compared by contents;
     * state inherited from CalendarEvent takes no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MobileUxTaskComplete) return false

        if (transcriptions != other.transcriptions) return false
        if (mobileUx != other.mobileUx) return false
        if (completedTaskIds != other.completedTaskIds) return false
        if (isMobileUxEnd != other.isMobileUxEnd) return false
        if (participant != other.participant) return false
        if (taskStatus != other.taskStatus) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash to 0, so with every field null and isMobileUxEnd false the result is
        // 31*31*1237 = 1188757.
        var result = transcriptions.hashCode()
        result = 31 * result + mobileUx.hashCode()
        result = 31 * result + completedTaskIds.hashCode()
        result = 31 * result + isMobileUxEnd.hashCode()
        result = 31 * result + participant.hashCode()
        result = 31 * result + taskStatus.hashCode()
        return result
    }

    override fun toString(): String {
        return "KmmMobileUXTaskComplete(transcriptions=$transcriptions, mobileUx=$mobileUx, completedTaskIds=$completedTaskIds, isMobileUxEnd=$isMobileUxEnd, participant=$participant, taskStatus=$taskStatus)"
    }

}
