package kr.co.callalin.npaccount.web.listener

/** Receives a loading event of a GSInAppWeb: the page URL, or for an error the error as JSON. */
fun interface GSWebListener {
    fun onResult(result: String)
}
