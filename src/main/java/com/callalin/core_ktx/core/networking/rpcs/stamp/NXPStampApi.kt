package com.callalin.core_ktx.core.networking.rpcs.stamp

/**
 * One call to the store (stamp) server: [api] holds the ticket and the values of one endpoint,
 * and its type names that endpoint (see NXPStampApiService).
 */
class NXPStampApi<T>(val api: T) {
    class SdkApi {
        class CheckCountry(val ticket: String, val countryCode: String)
        class Enter(val ticket: String, val userId: String, val userType: String, val marketType: String)
        class Issue(
            val ticket: String,
            val userId: String,
            val userType: String,
            val marketType: String,
            val productId: String,
            val quantity: Int,
            val gameMeta: String,
            val servicePayload: String,
        )
        class MarketProducts(val ticket: String, val marketType: String)
        class Product(val ticket: String, val marketType: String, val productId: String)
        class Purchase(val ticket: String, val stampId: String, val userId: String, val marketType: String, val productId: String, val purchaseData: String)
        class PurchaseHistories(val ticket: String, val userId: String)
        class Restore(val ticket: String, val userId: String, val userType: String, val marketType: String)
        class StampStatus(val ticket: String, val stampId: String)
        class SubscriptionIssue(
            val ticket: String,
            val clientId: String,
            val packageName: String,
            val userId: String,
            val userType: String,
            val marketType: String,
            val productId: String,
            val issueType: String,
            val gameMeta: String,
            val servicePayload: String,
            val stampPayload: String,
        )
        class SubscriptionLink(val ticket: String, val subscriptionId: String, val purchaseData: String)
        class Subscriptions(val ticket: String, val userId: String)
    }

    class ServerApi {
        class Finish(val ticket: String, val stampToken: String)
    }
}
