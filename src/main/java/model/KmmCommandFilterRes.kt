/*
 * A serializable filter that accepts a log only when its type equals this filter's type and every
 * condition matches the log's fields. matchesText instead checks raw text for a matching "type"
 * key with a regex built once per instance.
 */
package model

import java.util.Objects

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandFilterRes")
data class KmmCommandFilterRes(val type: String, val conditions: List<KmmCommandFilterCondition>) {
    @Transient
    private val pattern = Regex("\"type\"\\s*:\\s*\"${Regex.escape(type)}\"")

    fun matches(nxLog: NxLog): Boolean {
        val type = nxLog.type
        val fields = nxLog.fields

        if (type != this.type) {
            return false
        }
        // An exception thrown by any condition makes the log not match instead of propagating.
        try {
            if (Objects.nonNull(conditions) && conditions.isEmpty()) {
                return true
            }
            for (condition in conditions) {
                if(!condition.matches(fields)){
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    // Tests the raw log text against the "type" pattern of this filter.
    fun matchesText(nxLog: String):Boolean{
        return pattern.containsMatchIn(nxLog)
    }
}
