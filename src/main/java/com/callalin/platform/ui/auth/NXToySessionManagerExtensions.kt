package com.callalin.platform.ui.auth

import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.auth.NXPUpdatedUser

/** Applies the changes to the signed-in user: a new token when given, and the terms list. */
fun NXToySessionManager.onUpdateUser(updatedUser: NXPUpdatedUser?) {
    val current = validSession ?: return
    if (updatedUser == null) return
    val updated = current.copyWith(updatedUser.npToken ?: current.nptoken)
    updated.loginTermsList = updatedUser.loginTermsList
    onUpdateUser(updated)
}
