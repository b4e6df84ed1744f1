package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct

/** Result of a product request: the products, plus the error when there is one. */
class NXToyRequestProductsResult : NXToyResult {
    constructor() : super()

    constructor(errorCode: Int, errorText: String, errorDetail: String, requestTag: Int) : super(errorCode, errorText, errorDetail) {
        this.requestTag = requestTag
    }

    class ResultSet {
        var products: List<NXToyBillingProduct> = emptyList()
        override fun toString() = "ResultSet(products=$products)"
    }

    @JvmField
    var result = ResultSet()

    override fun toString() = "NXToyRequestProductsResult(${super.toString()}, result=$result)"
}
