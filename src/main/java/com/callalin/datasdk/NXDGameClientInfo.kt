package com.callalin.datasdk

/** What the game gives the data SDK at initialization. */
class NXDGameClientInfo {
    var serviceId: String? = null
    var mid: String? = null
    /** Log collector host or base URL. */
    var regionDomain: String? = null
    var customConfig: Map<String, Any?>? = null
    var appLocale: String? = null
    var toyVersion: String? = null

    /** The fields written into every log header. */
    fun headerFields(): Map<String, Any?> = linkedMapOf(
        "serviceid" to serviceId,
        "mid" to mid,
        "toyversion" to toyVersion
    )
}
