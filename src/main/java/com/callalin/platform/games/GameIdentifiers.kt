package com.callalin.platform.games

/**
 * The game identifiers as the platform layer reads them.
 */
interface GameIdentifiers {
    val nxcmdServerID: String?
    val characterID: String?
    val worldID: String?
    val channelID: String?
}
