/*
 * Holds an optional currency and a compensation amount as a serializable value under a fixed
 * serial name; equality, hashing and the text form are all built from both fields.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._InterviewCompensation")
class InterviewCompensation(
    private val currency: String? = null,
    private val compensation: Float = 0.0f
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InterviewCompensation) return false

        if (currency != other.currency) return false
        // compareTo treats NaN as equal to NaN and 0.0f as unequal to -0.0f, which matches how
        // Float.hashCode separates those values.
        if (compensation.compareTo(other.compensation) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = currency?.hashCode() ?: 0
        result = 31 * result + compensation.hashCode()
        return result
    }

    override fun toString(): String {
        return "_InterviewCompensation(currency=$currency, compensation=$compensation)"
    }
}
