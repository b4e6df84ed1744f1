package com.callalin.platform.games

import com.callalin.core_ktx.service.games.NXPGameIdentifiersObserver

/** The platform layer's name for the game-identifier observer of NXPGames. */
typealias GameIdentifiersObserver = NXPGameIdentifiersObserver
