package com.callalin.platform.ui.store

/** A store whose game has no server of its own: the SDK finishes the stamp for it. */
interface NUIStoreServerlessInterface {
    suspend fun finish(stampToken: String): Result<*>
}
