/*
 * Gives every in-cart request the same auth headers and the Incart server base URL, both read from
 * app-wide singletons.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.cart.NXPCart
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

abstract class NXPIncartRequestBase : NXPRequest {
    /**
     * These values are read once, when each request object is built, so a later session or locale
     * change needs a new request. With no valid session, the token header falls back to an empty
     * string.
     */
    override val headers: Map<String, Any> = mutableMapOf(
        "x-inface-api-key" to NXPCart.getIncartApiKey(),
        "locale" to NXToyCommonPreferenceController.getInstance().locale,
        "token" to (NXToySessionManager.getInstance().validSession?.nptoken ?: ""),
        "token_type" to "IAS_GAME_TOKEN"
    )

    override val baseUrl: String = NXPApplicationConfigManager.getInstance().getServerURL(
        NXPApplicationConfigInterface.ServerType.Incart)
}
