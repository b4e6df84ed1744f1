package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem

class NXToyBillingCheckPurchasableItemResult : NXToyResult {
    constructor() : super()

    constructor(errorCode: Int, errorText: String, errorDetail: String) : super(errorCode, errorText, errorDetail)

    class ResultSet {
        var item: NXToyBillingStoreItem? = null
        override fun toString() = "ResultSet(item=$item)"
    }

    @JvmField
    var result = ResultSet()

    override fun toString() = "NXToyBillingCheckPurchasableItemResult(${super.toString()}, result=$result)"
}
