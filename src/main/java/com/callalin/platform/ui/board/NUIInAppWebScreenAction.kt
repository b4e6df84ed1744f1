package com.callalin.platform.ui.board

import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest

/** What the host asks an in-app web screen to do next; IDLE when nothing is pending. */
sealed class NUIInAppWebScreenAction {
    data class LOAD(val request: NUIWebURLRequest) : NUIInAppWebScreenAction()
    object CLOSE : NUIInAppWebScreenAction()
    object GO_BACK : NUIInAppWebScreenAction()
    object IDLE : NUIInAppWebScreenAction()
    object REFRESH : NUIInAppWebScreenAction()
    data class SETTING(val settings: NUIWebSettings) : NUIInAppWebScreenAction()
}
