package com.callalin.core_ktx.core.networking.rpcs.stamp

/**
 * The values of one stamp-server call; the type argument names the endpoint.
 */
class NXPStampApi<T>(val api: T) {
    /** Calls the SDK makes to the stamp server. */
    class SdkApi {
        data class CheckCountry(val ticket: String, val countryCode: String)

        data class Enter(val ticket: String, val userId: String, val userType: String, val marketType: String)

        data class Issue(
            val ticket: String,
            val userId: String,
            val userType: String,
            val marketType: String,
            val productId: String,
            val quantity: Int,
            val gameMeta: String,
            val servicePayload: String
        )

        data class MarketProducts(val ticket: String, val marketType: String)

        data class Product(val ticket: String, val marketType: String, val productId: String)

        data class Purchase(
            val ticket: String,
            val stampId: String,
            val userId: String,
            val marketType: String,
            val productId: String,
            val purchaseData: String
        )

        data class PurchaseHistories(val ticket: String, val userId: String)

        data class Restore(val ticket: String, val userId: String, val userType: String, val marketType: String)

        data class StampStatus(val ticket: String, val stampId: String)

        data class SubscriptionIssue(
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
            val stampPayload: String
        )

        data class SubscriptionLink(val ticket: String, val subscriptionId: String, val purchaseData: String)

        data class Subscriptions(val ticket: String, val userId: String)
    }

    /** Calls a game server makes; a game with no server has the SDK make them. */
    class ServerApi {
        data class Finish(val ticket: String, val stampToken: String)
    }
}
