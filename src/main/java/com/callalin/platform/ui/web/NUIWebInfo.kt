package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

/**
 * What a web dialog shows: the page URL, an optional title bar and extra request headers.
 * inSignSSO asks for the signed-in user's session to be handed to the page.
 */
class NUIWebInfo(val url: String) {
    var title: String? = null
    var hasTitleBar: Boolean = true
    var headers: MutableMap<String, String> = mutableMapOf()
    var inSignSSO: Boolean = false
    internal val schemeActions = mutableListOf<NUISchemeAction>()

    /** A page URL starting with [scheme] goes to [listener] instead of loading. */
    fun addSchemeAction(scheme: String, listener: NUIWebSchemeActionListener) {
        schemeActions.add(NUISchemeAction(scheme, listener))
    }
}
