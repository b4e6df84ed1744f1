package kr.co.callalin.npaccount.auth.result

import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction

/** Result of a payment, restore or finish: the transactions, plus the error when there is one. */
class NXToyBillingResult : NXToyResult {
    constructor() : super()

    constructor(errorCode: Int, errorText: String, errorDetail: String, requestTag: Int) : super(errorCode, errorText, errorDetail) {
        this.requestTag = requestTag
    }

    class ResultSet {
        var billingTransactions: List<NXToyBillingTransaction> = emptyList()
        override fun toString() = "ResultSet(billingTransactions=$billingTransactions)"
    }

    @JvmField
    var result = ResultSet()

    override fun toString() = "NXToyBillingResult(${super.toString()}, result=$result)"
}
