package com.callalin.core_ktx.service.games

import com.callalin.platform.games.GameIdentifiers

/**
 * The host game's identifiers: channel, character, command server and world.
 */
interface NXPGameIdentifiers : GameIdentifiers {
    override val channelID: String?
    override val characterID: String?
    val nXCMDServerID: String?
    override val worldID: String?

    override val nxcmdServerID: String?
        get() = nXCMDServerID
}
