package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult

/** Result of a closed SDK screen: which screen closed, for which request. */
class NXToyCloseResult : NXToyResult() {
    var screenName: String = ""
}
