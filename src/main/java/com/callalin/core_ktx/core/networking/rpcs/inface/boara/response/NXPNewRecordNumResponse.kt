package com.callalin.core_ktx.core.networking.rpcs.inface.boara.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

/**
 * Badge count response whose payload may arrive under either "result" or "data". When constructed
 * with defaults, it holds a ResultSet whose count is zero.
 */
data class NXPNewRecordNumResponse(
	@SerializedName(value= "result", alternate = ["data"])
	val result: ResultSet? = ResultSet()
): NXPInfaceResponseBase() {

	data class ResultSet(
		val newRecordNum: Int = 0
	)

}
