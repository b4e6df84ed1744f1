package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.platform.ui.web.NUIInAppWebFragment
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * An in-app web screen placed in a host container view: [show] adds its fragment, and the
 * host drives it with [load], [goBack], [refresh], [setting] and [close].
 */
class NUIInAppWeb(
    val request: NUIWebURLRequest,
    val webSettings: NUIWebSettings = NUIWebSettings()
) {
    val screenActionFlow: MutableStateFlow<NUIInAppWebScreenAction> = MutableStateFlow(NUIInAppWebScreenAction.IDLE)
    var closeListener: (() -> Unit)? = null
    var canGoBack: Boolean = false
    var webViewListener: NUIWebViewListener? = null

    @Suppress("DEPRECATION")
    fun show(activity: Activity, containerViewId: Int) {
        activity.fragmentManager.beginTransaction()
            .add(containerViewId, NUIInAppWebFragment.newInstance(this))
            .commit()
    }

    fun load(request: NUIWebURLRequest) { screenActionFlow.value = NUIInAppWebScreenAction.LOAD(request) }
    fun goBack() { screenActionFlow.value = NUIInAppWebScreenAction.GO_BACK }
    fun refresh() { screenActionFlow.value = NUIInAppWebScreenAction.REFRESH }
    fun setting(settings: NUIWebSettings) { screenActionFlow.value = NUIInAppWebScreenAction.SETTING(settings) }
    fun close() { screenActionFlow.value = NUIInAppWebScreenAction.CLOSE }
}
