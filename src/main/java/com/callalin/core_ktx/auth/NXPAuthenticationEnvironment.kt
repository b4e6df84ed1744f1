package com.callalin.core_ktx.auth

/**
 * Which account system the game signs users in with.
 */
enum class NXPAuthenticationEnvironment {
    GAMANIA,
    MINTROCKET,
    KRPC,
    JPPC,
    ARENA,
    TPA,
    TOYNPSN,
    UNKNOWN
}
