package com.callalin.core_ktx.core.networking

import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the token-event observers when a user's platform token is replaced or deleted.
 */
object NXPToyTokenEventPublisherImpl : NXPToyTokenEventPublisher {
    private val observers = CopyOnWriteArrayList<NXPToyTokenUpdateEvent>()

    override fun addToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent) {
        observers.addIfAbsent(observer)
    }

    override fun removeToyTokenUpdateEventObserver(observer: NXPToyTokenUpdateEvent) {
        observers.remove(observer)
    }

    fun notifyUpdateToken(guid: String?, npToken: String) {
        observers.forEach { it.onUpdateToken(guid, npToken) }
    }

    fun notifyDeleteToken(guid: String?, npToken: String) {
        observers.forEach { it.onDeleteToken(guid, npToken) }
    }
}
