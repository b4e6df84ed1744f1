/*
 * Groups upcoming earnings by payout channel; each channel is nullable and defaults to null when
 * it is missing from the serialized input.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._UpcomingCredits")
data class UpcomingCredits(
	val bank : TotalEarnings? = null,
	val other : TotalEarnings? = null,
	val paypal : TotalEarnings? = null,
	val amazon : TotalEarnings? = null,
) {
	override fun toString(): String =
		"_UpcomingCredits(bank=$bank, other=$other, paypal=$paypal, amazon=$amazon)"
}
