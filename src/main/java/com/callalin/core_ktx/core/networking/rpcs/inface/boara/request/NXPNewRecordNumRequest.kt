/*
 * Builds a GET request for the badge endpoint on the configured Boara server. It sends the sender
 * IDs as a request value, an API-key header, and an Authorization header carrying the session
 * token.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.boara.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase

class NXPNewRecordNumRequest(senderIds: String, apiKey: String): NXPInfaceRequestBase() {

	/**
	 * This is a getter, so the server URL is looked up again on each access.
	 */
	override val baseUrl: String
		get() = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.BoaraServer)

	/**
	 * These headers are built once at construction, so the token comes from whichever session was
	 * valid then. With no valid session, only the "Toy " prefix is sent.
	 */
	override val additionalHeaders: Map<String, Any>? = mapOf(
		"x-inface-api-key" to apiKey,
		"Authorization" to "Toy " + (NXToySessionManager.getInstance().getValidSession()?.nptoken ?: "")
	)
	override val headers: Map<String, Any> = mutableMapOf()

	override val pathVariable: List<Pair<String, Any>>? = null
	override val requestValues: Map<String, Any> = mapOf(
		"senderIds" to senderIds,
	)

	override val path: String = "/box-api/v1/badge"

	override val httpMethod: NXPHttpMethod
		get() = NXPHttpMethod.GET
}
