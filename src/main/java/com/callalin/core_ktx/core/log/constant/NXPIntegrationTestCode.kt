package com.callalin.core_ktx.core.log.constant

/**
 * Markers of integration-test checkpoints written by ToyLog.it.
 */
enum class NXPIntegrationTestCode {
    Logout,
    LogoutUser,
    ActivateNaverLogin
}
