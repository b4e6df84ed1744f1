package kr.co.callalin.npaccount.web

import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

/** A page for a GSInAppWeb to load, with its extra headers and the scheme actions it may perform. */
class GSInAppWebRequestInfo(val url: String = "about:blank") {
    var headers: Map<String, String>? = null
    var schemeActions: List<SchemeAction>? = null

    /** A scheme the page may call; its value is the handler the host binds to it. */
    class SchemeAction(val scheme: String = "") {
        @Transient
        var handler: ((String, String) -> Unit)? = null

        fun setValue(handler: (String, String) -> Unit) {
            this.handler = handler
        }
    }

    internal fun toURLRequest() = NUIWebURLRequest(url, headers, schemeActions.orEmpty()
        .mapNotNull { action -> action.handler?.let { action.scheme to NUIWebSchemeActionListener(it) } }.toMap())
}
