/*
 * Lists the serializable types a command filter value can have.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCommandFilterValueType")
public enum class KmmCommandFilterValueType {
    /**
     * Each constant encodes under its lowercase serial name, such as "int64".
     */
    @SerialName("int64")
    INT64,

    @SerialName("double")
    DOUBLE,

    @SerialName("string")
    STRING,

    @SerialName("timestamp")
    TIMESTAMP
}
