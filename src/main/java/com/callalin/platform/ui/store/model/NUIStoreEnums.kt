package com.callalin.platform.ui.store.model

/** Status of a store transaction; [rawValue] is what the host's transaction state reads. */
enum class NUIStoreTransactionStatus(val rawValue: Int) {
    Initialized(0),
    Issued(1),
    Purchased(2),
    Verified(3),
    Consumed(4),
    Delivered(5),
    Finished(6),
    Refunded(7),
    Failed(-1),
}

enum class NUIBillingTransactionType { Inapp, Subscription }

/** The store the game is published on; [rawValue] is the market type sent to the store server. */
enum class NUIMarketType(val rawValue: String) {
    Google("google"),
    One("one"),
    Samsung("samsung"),
    ;

    companion object {
        fun from(storeType: String?): NUIMarketType? = values().firstOrNull { it.rawValue.equals(storeType, true) }
    }
}

enum class NUIPaymentMode { PayAsYouGo, PayUpFront, FreeTrial }

enum class NUIProductType(val rawValue: String) {
    Consumable("consumable"),
    AutoRenewable("subscription"),
    Unknown("unknown"),
}

enum class NUIStoreSystemType { Universal }
