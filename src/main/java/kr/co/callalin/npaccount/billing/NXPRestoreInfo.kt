package kr.co.callalin.npaccount.billing

import com.callalin.platform.ui.store.model.NUIRestoreParams

class NXPRestoreInfo(
    var csMeta: String? = null,
    var servicePayload: String? = null,
) {
    fun createRestoreParams(showProgressIndicator: Boolean): NUIRestoreParams =
        NUIRestoreParams.Builder(csMeta, servicePayload, showProgressIndicator).build()
}
