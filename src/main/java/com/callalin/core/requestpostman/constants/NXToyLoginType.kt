package com.callalin.core.requestpostman.constants

/**
 * Sign-in types of a session.
 */
enum class NXToyLoginType(@JvmField val value: Int) {
    LoginTypeDefault(0),
    LoginTypeNotLogined(-1),
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeFaceBook(3),
    LoginTypeGoogle(4),
    LoginTypeGameCenter(5),
    LoginTypeNaver(6),
    LoginTypeNXJapan(7),
    LoginTypePlayNow(8);

    fun getValue(): Int = value

    companion object {
        /** True for a type a user can sign in with (not Default or NotLogined). */
        @JvmStatic
        fun isValidLoginType(value: Int?): Boolean =
            value != null && value > 0 && entries.any { it.value == value }

        /** True for the types that own an account of their own (not Guest). */
        @JvmStatic
        fun isMainProviderType(value: Int): Boolean =
            isValidLoginType(value) && value != LoginTypeGuest.value
    }
}
