package com.callalin.core.session

/**
 * Told when the signed-in user changes (onChange, null when signed out) or when the same user's
 * session is updated (onUpdate).
 */
interface NXPToySessionObserver {
    fun onChange(session: NXToySession?) {}

    fun onUpdate(session: NXToySession) {}
}
