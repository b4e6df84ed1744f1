package kr.co.callalin.npaccount.auth.result.model

import kr.co.callalin.npaccount.billing.NXPPaymentProduct

/** One transaction of a billing result. */
class NXToyBillingTransaction {
    /** The transaction's state; the values are the store's transaction status raw values. */
    enum class State(val value: Int) {
        Unknown(-99),
        Failed(-1),
        Initialized(0),
        Issued(1),
        Purchased(2),
        Verified(3),
        Consumed(4),
        Delivered(5),
        Finished(6),
        Refunded(7),
        ;

        companion object {
            @JvmStatic
            fun getStateFromValue(value: Int): State = values().firstOrNull { it.value == value } ?: Unknown
        }
    }

    enum class Type { Inapp, Subscription }

    class Error {
        var code: Int = 0
        var message: String = ""
        var description: String = ""
        override fun toString() = "Error(code=$code, message=$message)"
    }

    var state: State = State.Unknown
    var products: List<NXPPaymentProduct> = emptyList()
    var type: Type = Type.Inapp
    var stampId: String = ""
    var stampToken: String = ""
    var servicePayload: String = ""
    val error = Error()

    override fun toString() =
        "NXToyBillingTransaction(state=$state, products=$products, type=$type, stampId=$stampId, stampToken=$stampToken, error=$error)"
}
