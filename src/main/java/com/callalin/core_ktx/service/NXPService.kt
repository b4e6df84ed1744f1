package com.callalin.core_ktx.service

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment

/** The SDK service state. */
object NXPService {
    /** The account system the game signs users in with. */
    var authenticationEnvironment: NXPAuthenticationEnvironment = NXPAuthenticationEnvironment.UNKNOWN
}
