/*
 * Supplies what every coupon request shares: headers holding the current session token and device
 * language, and the coupon API server as base URL. Both are fixed once, when each request object
 * is constructed.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

abstract class NXPCouponRequestBase : NXPRequest {

    /**
     * It is final, so subclasses add their own headers through additionalHeaders rather than
     * replacing these.
     */
    final override val headers: Map<String, Any>

    init {
        // With no valid session, game_token is sent as an empty string.
        val sessionInfo = NXToySessionManager.getInstance().validSession
        // The locale code is changed to hyphenated lower case, so en_US becomes en-us.
        headers = mapOf(
            "game_token" to (sessionInfo?.nptoken ?: ""),
            "lang" to NXPDevice.getLocale().localeCode
                .replace('_' , '-')
                .lowercase()
        )
    }

    override val baseUrl: String = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.CouponApi)
}
