/*
 * Holds one serializable schedule slot: from, to and endDate values, an interview duration
 * defaulting to 30, a break interval and a status. The init block builds a display string from
 * from. equals, hashCode and toString use only the six constructor values, so the two mutable
 * fields never affect equality or hashing.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.support.FormatUtils

@Serializable
@SerialName("io.lorralor.sharedmodule.model._ScheduleSlot")
class ScheduleSlot(
    val from: ParseDate? = null,
    val to: ParseDate? = null,
    val endDate: ParseDate? = null,
    val interviewDuration: Int = 30,
    val breakInterval: Int = 0,
    val status: String? = null
) {

    /**
     * Mutable and left out of equals and hashCode; set in init from from, and callers may
     * overwrite it later.
     */
    var localizedDateString: String? = null

    /**
     * Selection flag; two slots that differ only here still compare equal.
     */
    var isSelected: Boolean = false

    init {
        // Recomputed from "from", also after deserialization
        localizedDateString = FormatUtils.formatDateWithPattern("EEE, MMM dd", from)
    }

    override fun toString(): String {
        return "_ScheduleSlot(from=$from, to=$to, endDate=$endDate, interviewDuration=$interviewDuration, breakInterval=$breakInterval, status=$status)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduleSlot) return false

        if (from != other.from) return false
        if (to != other.to) return false
        if (endDate != other.endDate) return false
        if (interviewDuration != other.interviewDuration) return false
        if (breakInterval != other.breakInterval) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        // Each nullable field hashes to 0 when null, through Kotlin's Any?.hashCode.
        var result = from.hashCode()
        result = 31 * result + to.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + interviewDuration.hashCode()
        result = 31 * result + breakInterval.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

}
