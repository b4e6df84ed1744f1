package com.callalin.core.requestpostman.interfaces

/**
 * Told when a user's platform token is replaced or deleted.
 */
interface NXPToyTokenUpdateEvent {
    fun onUpdateToken(guid: String?, npToken: String)

    fun onDeleteToken(guid: String?, npToken: String)
}
