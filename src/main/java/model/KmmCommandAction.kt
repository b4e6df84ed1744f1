package model

import kotlinx.serialization.Serializable

/**
 * What a command does when its filter matches: the action type and how long a started action stays
 * cached (lifetime in milliseconds, compared with the age of the cache entry).
 */
@Serializable
data class KmmCommandAction(
    val type: CommandActionType,
    val cacheSettings: CacheSettings
) {
    @Serializable
    data class CacheSettings(val lifetime: Long)
}
