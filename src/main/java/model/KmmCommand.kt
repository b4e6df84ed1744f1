/*
 * Turns log entries into jobs: when the filter accepts an entry, toCommand yields a job carrying
 * the command ID, action and one-time flag; otherwise null.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommand")
data class KmmCommand(
    val commandID: String,
    val filter: KmmCommandFilterRes,
    val action: KmmCommandAction,
    // Defaults from the action's type when absent.
    val isOneTimeTrigger: Boolean = KmmCommandUtils.oneTimeTriggerFor(action.type)
) {
    private fun matches(nxLog: NxLog): Boolean {
        return filter.matches(nxLog)
    }
    fun toCommand(nxLog: NxLog): KmmJob? =
        if (matches(nxLog)) KmmJob(commandID, isOneTimeTrigger, action) else null
    /**
     * Checks raw log text against the filter without building a job.
     */
    fun matchesText(nxLog: String): Boolean {
        return filter.matchesText(nxLog)
    }
}
