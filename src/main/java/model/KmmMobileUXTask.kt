/*
 * Describes one task in a mobile UX, serializable and extending CalendarEvent. Status is forced to
 * AVAILABLE on construction. Equality, hashing and text form use only mobileUx, taskDescription,
 * isDeleted and sequence, ignoring status and inherited state.
 */
package model

import enums.KmmMobileUXTaskStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmMobileUXTask")
class KmmMobileUXTask(
    val mobileUx: KmmMobileUx? = null,
    val taskDescription: String? = null,
    val isDeleted: Boolean = false,
    val sequence: Int = 0,
    var status: KmmMobileUXTaskStatus? = null
) : CalendarEvent() {

    init {
        // Runs after the constructor stores its parameters, so any status passed in is overwritten
        // with AVAILABLE.
        status = KmmMobileUXTaskStatus.AVAILABLE //every mobile UX task is set to available
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmMobileUXTask) return false

        if (mobileUx != other.mobileUx) return false
        if (taskDescription != other.taskDescription) return false
        if (isDeleted != other.isDeleted) return false
        if (sequence != other.sequence) return false

        return true
    }

    /**
     * Hashes the same four fields that equals compares, with nulls counting as 0, so equal tasks
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = mobileUx?.hashCode() ?: 0
        result = 31 * result + (taskDescription?.hashCode() ?: 0)
        result = 31 * result + isDeleted.hashCode()
        result = 31 * result + sequence
        return result
    }

    override fun toString(): String {
        return "KmmMobileUXTask(mobileUx=$mobileUx," +
                " taskDescription=$taskDescription, " +
                "isDeleted=$isDeleted, " +
                "sequence=$sequence)"
    }

    companion object {}
}
