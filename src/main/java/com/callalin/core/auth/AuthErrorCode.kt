package com.callalin.core.auth

/**
 * Error codes of the sign-in and account features.
 */
enum class AuthErrorCode(@JvmField val value: Int) {
    Success(0),
    Unsupported(90001),
    UnsupportedEnvironment(90002),
    UserCancel(90003),
    NotUsedGuestUserOrNotLoggedInUser(90004),
    VerifyParentalIdentityCancel(90005),
    InvalidAuth(90006),
    UnregisterNexonAccountCancel(90007),
    UnregisterNexonAccountFailed(90008),
    NexonAccountWithdrawalNotSupported(90009),
    CanNotDeleteGlobalAccount(90010),
    ArenaCSPageClosed(90011)
}
