/*
 * Serializable compensation breakdown that sums the optional amounts once, at construction.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class _CompensationDetail(val currency: String? = null,
                               val required: Compensation? = null,
                               val optional: List<Compensation>? = null,
                               val total: Compensation? = null,
                               val interviewCompensation: Compensation? = null) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var totalOptionalCompensation = 0f

    init {
        // A null list or null amount adds nothing; amounts 10 and 2.5 give 12.5.
        optional?.forEach { compensation ->
            totalOptionalCompensation += compensation.compensation?.toFloat() ?: 0f
        }
    }
}
