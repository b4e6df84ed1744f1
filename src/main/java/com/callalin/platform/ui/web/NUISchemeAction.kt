/*
 * Pairs a scheme string with the listener that handles its actions.
 */
package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

internal class NUISchemeAction(
    val scheme: String,
    var schemeActionListener: NUIWebSchemeActionListener
)
