package com.callalin.core_ktx.core.networking.rpcs.stamp

/**
 * The values of one stamp-server call; the type argument names the endpoint.
 */
class NXPStampApi<T>(val api: T) {
    /** Calls the SDK makes to the stamp server. */
    class SdkApi {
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
}
