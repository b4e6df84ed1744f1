package com.callalin.core_ktx.service

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse

/** The SDK service state. */
object NXPService {
    /** The account system the game signs users in with. */
    var authenticationEnvironment: NXPAuthenticationEnvironment = NXPAuthenticationEnvironment.UNKNOWN

    /** The game-info id that the G-Table gave for this game's service id, once fetched. */
    var eveGameInfoId: String? = null
        private set

    /** Whether a KRPC membership account may be deleted: always in KRPC, in TPA when the app allows it. */
    fun canDeleteKRPCAccount(): Boolean = when (authenticationEnvironment) {
        NXPAuthenticationEnvironment.KRPC -> true
        NXPAuthenticationEnvironment.TPA -> NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled()
        else -> false
    }

    /** Reads this game's G-Table entry and keeps its game-info id; callback may be null. */
    fun fetchGtable(callback: NXPNetworkCallback<NXPGtableResponse>?) {
        val gid = NXPApplicationConfigManager.getInstance().serviceId
        NXPInfaceRequestManager().enqueue(NXPGtableRequest(gid), NXPGtableResponse::class.java,
            object : NXPNetworkCallback<NXPGtableResponse> {
                override fun onSuccess(response: NXPGtableResponse) {
                    eveGameInfoId = response.eve_gameinfo_id
                    callback?.onSuccess(response)
                }

                override fun onFailure(nxpError: NXPError) {
                    callback?.onFailure(nxpError)
                }
            })
    }
}
