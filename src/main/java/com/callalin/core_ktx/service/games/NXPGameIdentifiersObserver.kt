package com.callalin.core_ktx.service.games

/**
 * Told when one of the game identifiers changes.
 */
fun interface NXPGameIdentifiersObserver {
    fun onChange(gameIdentifiers: NXPGameIdentifiers)
}
