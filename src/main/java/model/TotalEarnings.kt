/*
 * Serializable earnings totals in two currency fields, each defaulting to zero when omitted.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._TotalEarnings")
public data class _TotalEarnings (
    val usd: Float=0.0f,
    val krw: Float=0.0f
){
    public companion object {}
}
