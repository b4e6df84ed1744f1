package com.callalin.core_ktx.service

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment

/**
 * What the platform service (NUIService) answers about the game's service settings.
 */
interface INXPService {
    fun canDeleteKRPCAccount(): Boolean

    fun canDeleteGlobalAccount(): Boolean

    fun getAppAppAuthLoginIconUrl(): String?

    fun useNexonOTP(): Boolean

    fun useArena2FA(): Boolean

    fun useKrpcSimpleSignUp(): Boolean

    fun useArenaSimpleSignUp(): Boolean

    fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment
}
