package com.callalin.platform.ui.board

/** What a promotion page calls on the "Neon" bridge; results go back to the named JS callback. */
interface NUIEventBuilderJSInterface {
    fun getOptionalInfo(callback: String)
    fun getBillingServicePayload(callback: String)
    fun getBillingMeta(callback: String)
    fun getUserInfo(callback: String)
    fun errorCallback(errorCode: String, message: String?, reqId: String?)
    fun getLocale(callback: String)
    fun getServerRegion(callback: String)
    fun doNotShowToday(placementSlug: String, state: String, callback: String)
    fun setCloseButtonImage(imageUrl: String)
    fun openLink(linkOptions: String, callback: String)
}
