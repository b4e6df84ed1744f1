/*
 * Holds one serializable filter condition and tests a single key of a JSON object against it.
 * matches reads that key's primitive content as text and passes it to matchesValue. matchesValue
 * parses both that text and the stored value as valueType (Long, Double, String or
 * epoch-millisecond Instant), then applies operator. RANGE reads the stored value as two
 * comma-separated inclusive bounds. Every other operator puts the stored value on the left side of
 * the comparison.
 */
package model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The SerialName fixes the name kotlinx.serialization records for this class, so that name does
 * not follow the Kotlin package or class name.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandFilterCondition")
data class KmmCommandFilterCondition(
    val operator: KmmCommandFilterOperator,
    val valueType: KmmCommandFilterValueType,
    val key: String,
    val value: String
) {

    // Compares the given target value against this condition's value, both parsed as valueType.
    private fun matchesValue(comparisonTargetValue: String) = when(valueType) {
        KmmCommandFilterValueType.INT64 -> {
            val comparisonTargetValue = comparisonTargetValue.toLongValue()
            // RANGE is inclusive at both ends. For example, value "10,20" gives bounds 10 and 20,
            // so targets 10, 15 and 20 match while 21 does not. A value with no comma gives a
            // single element, and range[1] then throws. Any parts after the second are ignored.
            if (operator == KmmCommandFilterOperator.RANGE) {
                val range = this.value.split(",").map { it.toLongValue() }
                comparisonTargetValue >= range[0] && comparisonTargetValue <= range[1]
            }
            else {
                val filterValue = this.value.toLongValue()
                when (operator) {
                    KmmCommandFilterOperator.EQUAL -> filterValue == comparisonTargetValue
                    KmmCommandFilterOperator.NOT_EQUAL -> filterValue != comparisonTargetValue
                    // The filter value is the left operand, so GREATER means the target exceeds
                    // the filter. With value "5", a target of 7 gives 5 < 7, which is true.
                    KmmCommandFilterOperator.GREATER -> filterValue < comparisonTargetValue
                    KmmCommandFilterOperator.GREATER_EQUAL -> filterValue <= comparisonTargetValue
                    KmmCommandFilterOperator.LESS -> filterValue > comparisonTargetValue
                    KmmCommandFilterOperator.LESS_EQUAL -> filterValue >= comparisonTargetValue
                    else -> false
                }
            }
        }
        KmmCommandFilterValueType.DOUBLE -> {
            val comparisonTargetValue = comparisonTargetValue.toDouble()
            if (operator == KmmCommandFilterOperator.RANGE) {
                val range = this.value.split(",").map { it.toDouble() }
                comparisonTargetValue >= range[0] && comparisonTargetValue <= range[1]
            }
            else {
                val filterValue = this.value.toDouble()
                when (operator) {
                    KmmCommandFilterOperator.EQUAL -> filterValue == comparisonTargetValue
                    KmmCommandFilterOperator.NOT_EQUAL -> filterValue != comparisonTargetValue
                    KmmCommandFilterOperator.GREATER -> filterValue < comparisonTargetValue
                    KmmCommandFilterOperator.GREATER_EQUAL -> filterValue <= comparisonTargetValue
                    KmmCommandFilterOperator.LESS -> filterValue > comparisonTargetValue
                    KmmCommandFilterOperator.LESS_EQUAL -> filterValue >= comparisonTargetValue
                    else -> false
                }
            }
        }
        KmmCommandFilterValueType.STRING -> {
            // No parsing happens here, so the text "null" from an absent or JSON-null key is
            // compared like any other string.
            val comparisonTargetValue = comparisonTargetValue
            if (operator == KmmCommandFilterOperator.RANGE) {
                val range = this.value.split(",").map { it }
                // STRING comparisons are lexicographic, so "9" is greater than "10".
                comparisonTargetValue >= range[0] && comparisonTargetValue <= range[1]
            }
            else {
                val filterValue = this.value
                when (operator) {
                    KmmCommandFilterOperator.EQUAL -> filterValue == comparisonTargetValue
                    KmmCommandFilterOperator.NOT_EQUAL -> filterValue != comparisonTargetValue
                    KmmCommandFilterOperator.GREATER -> filterValue < comparisonTargetValue
                    KmmCommandFilterOperator.GREATER_EQUAL -> filterValue <= comparisonTargetValue
                    KmmCommandFilterOperator.LESS -> filterValue > comparisonTargetValue
                    KmmCommandFilterOperator.LESS_EQUAL -> filterValue >= comparisonTargetValue
                    else -> false
                }
            }
        }
        KmmCommandFilterValueType.TIMESTAMP -> {
            // Both sides are read as epoch milliseconds through toLongValue, so a decimal such as
            // "1700.9" becomes 1700 ms before the Instant is built. Comparisons then follow the
            // order of time.
            val comparisonTargetValue = Instant.fromEpochMilliseconds(comparisonTargetValue.toLongValue())
            if (operator == KmmCommandFilterOperator.RANGE) {
                val range = this.value.split(",").map { Instant.fromEpochMilliseconds(it.toLongValue()) }
                comparisonTargetValue >= range[0] && comparisonTargetValue <= range[1]
            }
            else {
                val filterValue = Instant.fromEpochMilliseconds(this.value.toLongValue())
                when (operator) {
                    KmmCommandFilterOperator.EQUAL -> filterValue == comparisonTargetValue
                    KmmCommandFilterOperator.NOT_EQUAL -> filterValue != comparisonTargetValue
                    KmmCommandFilterOperator.GREATER -> filterValue < comparisonTargetValue
                    KmmCommandFilterOperator.GREATER_EQUAL -> filterValue <= comparisonTargetValue
                    KmmCommandFilterOperator.LESS -> filterValue > comparisonTargetValue
                    KmmCommandFilterOperator.LESS_EQUAL -> filterValue >= comparisonTargetValue
                    else -> false
                }
            }
        }
    }

    // Decimal input is parsed as a double and truncated to a long.
    private fun String.toLongValue(): Long {
        // Only a dot selects the double path. "12.9" becomes 12 and "-3.7" becomes -3, since the
        // conversion truncates toward zero. Exponent text such as "1e3" has no dot, so toLong
        // throws.
        return if (this.contains(".")) {
            this.toDouble().toLong()
        }
        else {
            this.toLong()
        }
    }

    /**
     * Returns the result of matchesValue unchanged. Any parsing exception from matchesValue
     * propagates to the caller instead of counting as a non-match.
     */
    fun matches(nxLogData: JsonObject): Boolean {
        // A JSON null gives the text "null", and so does a missing key through toString(). That
        // text then fails numeric parsing and is compared literally for STRING. A nested object or
        // array throws here.
        val value = nxLogData[key]?.jsonPrimitive?.content
        return matchesValue(value.toString())
    }
}
