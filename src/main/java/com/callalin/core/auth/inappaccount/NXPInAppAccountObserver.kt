package com.callalin.core.auth.inappaccount

import com.callalin.core.session.NXToySession

/**
 * Told the cached in-app accounts whenever the cache changes.
 */
fun interface NXPInAppAccountObserver {
    fun onChange(accounts: List<NXToySession>)
}
