package kr.co.callalin.npaccount.billing

/** Told when the market reports a purchase made outside the app. */
fun interface NXPBillingOutOfAppPurchasesObserver {
    fun onPurchasesUpdated()
}
