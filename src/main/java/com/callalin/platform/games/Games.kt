package com.callalin.platform.games

import com.callalin.core_ktx.service.games.NXPGames

/**
 * The platform layer's access to the game identifiers and game server code kept by NXPGames.
 */
class Games private constructor() : GameIdentifiers {
    override val nxcmdServerID: String?
        get() = NXPGames.nXCMDServerID
    override val characterID: String?
        get() = NXPGames.characterID
    override val worldID: String?
        get() = NXPGames.worldID
    override val channelID: String?
        get() = NXPGames.channelID

    fun getGameServerCode(): String? = NXPGames.gameServerCode

    fun setGameServerCode(gameServerCode: String?) {
        NXPGames.gameServerCode = gameServerCode
    }

    fun addGameIdentifiersChangeObserver(observer: GameIdentifiersObserver) {
        NXPGames.addGameIdentifiersChangeObserver(observer)
    }

    fun removeGameIdentifiersChangeObserver(observer: GameIdentifiersObserver) {
        NXPGames.removeGameIdentifiersChangeObserver(observer)
    }

    companion object {
        private val instance = Games()

        @JvmStatic
        fun getInstance(): Games = instance
    }
}
