/*
 * Holds a serializable compensation entry made of three nullable strings, type, currency and
 * amount, each defaulting to null, with value equality over all three.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._Compensation")
class Compensation(val type: String? = null,
             val currency: String? = null,
             val compensation: String? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Compensation) return false

        if (type != other.type) return false
        if (currency != other.currency) return false
        if (compensation != other.compensation) return false

        return true
    }

    /**
     * Combines the three fields with multiplier 31 and treats null as 0, so an all-null instance
     * hashes to 0.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (compensation?.hashCode() ?: 0)
        return result
    }
    /**
     * The printed prefix is _Compensation, which matches the serial name and not the class name.
     */
    override fun toString(): String {
        return "_Compensation(type=$type, currency=$currency, compensation=$compensation)"
    }
}
