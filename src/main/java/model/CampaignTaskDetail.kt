/*
 * Holds a campaign task's type, interview type, interview duration and text as nullable strings,
 * each defaulting to null when absent from serialized input.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._CampaignTaskDetail")
data class CampaignTaskDetail(
	val type : String? = null,
	val interviewType : String? = null,
	val interviewDuration : String? = null,
	val text : String? = null,
) {
	/**
	 * Prints the underscored short form of the serial name instead of the class name.
	 */
	override fun toString(): String =
		"_CampaignTaskDetail(type=$type, interviewType=$interviewType, interviewDuration=$interviewDuration, text=$text)"
}
