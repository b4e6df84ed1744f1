/*
 * Lists the comparison operators a command filter can use.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandFilterOperator")
enum class KmmCommandFilterOperator {
    /**
     * Encoded data carries the SerialName text, such as "notEqual", not the Kotlin constant name.
     */
    @SerialName("equal") EQUAL,
    @SerialName("notEqual") NOT_EQUAL,
    @SerialName("greater") GREATER,
    @SerialName("greaterEqual") GREATER_EQUAL,
    @SerialName("less") LESS,
    @SerialName("lessEqual") LESS_EQUAL,
    @SerialName("range") RANGE;
}
