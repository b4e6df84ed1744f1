/*
 * Sends stamp-related remote calls, one suspend method per endpoint, and hands back each call's
 * typed outcome. Each method follows the same path: it wraps the given NXPStampApi in the matching
 * request class, creates a fresh NXPStampRequestManager seen through the NXPNetworkManager type,
 * and returns whatever Result its execute call produces for that request and response class. The
 * class keeps no state, so the methods have no required call order and none depends on another.
 * Adding an endpoint means pairing a new request class with its response class in the same shape.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampCheckCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampEnterRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampFinishRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampMarketProductsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampProductInfoRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseHistoriesRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampRestoreRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampStatusRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionLinkRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampCheckCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampEnterResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampFinishResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampMarketProductsResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampProductInfoResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseHistoriesResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampRestoreResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionLinkResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionsResponse

/**
 * The class has no fields or constructor arguments, so an instance can be created anywhere and
 * reused freely. Callers must call each method from a coroutine, because the methods suspend while
 * execute runs.
 */
internal class NXPStampApiService {
    /**
     * The type argument SdkApi.CheckCountry ties the api value to this endpoint at compile time,
     * so an api built for another endpoint will not compile here. The response class token tells
     * execute which type to produce inside the Result.
     */
    suspend fun checkCountry(api: NXPStampApi<NXPStampApi.SdkApi.CheckCountry>): Result<NXPStampCheckCountryResponse> {
        val request = NXPStampCheckCountryRequest(api = api)
        // A new manager is built on every call and dropped afterwards. Nothing carries over
        // between calls through this class. Declaring it as NXPNetworkManager means only that
        // type's execute signature is used here.
        val manager: NXPNetworkManager = NXPStampRequestManager()
        // The Result from execute is returned unchanged. This method adds no handling of its own
        // for success or failure.
        return manager.execute(request, NXPStampCheckCountryResponse::class.java)
    }

    suspend fun enter(api: NXPStampApi<NXPStampApi.SdkApi.Enter>): Result<NXPStampEnterResponse> {
        val request = NXPStampEnterRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampEnterResponse::class.java)
    }

    /**
     * This is the one method whose api type argument comes from NXPStampApi.ServerApi; every other
     * method here takes an SdkApi variant. Callers therefore need a ServerApi.Finish value to
     * reach it.
     */
    suspend fun finish(api: NXPStampApi<NXPStampApi.ServerApi.Finish>): Result<NXPStampFinishResponse> {
        val request = NXPStampFinishRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampFinishResponse::class.java)
    }

    /**
     * This method follows the same request, manager and execute steps as checkCountry, with the
     * Issue request and response types.
     */
    suspend fun issue(api: NXPStampApi<NXPStampApi.SdkApi.Issue>): Result<NXPStampIssueResponse> {
        val request = NXPStampIssueRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampIssueResponse::class.java)
    }

    suspend fun marketProducts(api: NXPStampApi<NXPStampApi.SdkApi.MarketProducts>): Result<NXPStampMarketProductsResponse> {
        val request = NXPStampMarketProductsRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampMarketProductsResponse::class.java)
    }

    /**
     * The method name differs from its types: product is paired with NXPStampProductInfoRequest
     * and NXPStampProductInfoResponse. That pairing has to be kept if either side is renamed.
     */
    suspend fun product(api: NXPStampApi<NXPStampApi.SdkApi.Product>): Result<NXPStampProductInfoResponse> {
        val request = NXPStampProductInfoRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampProductInfoResponse::class.java)
    }

    /**
     * The Purchase api, request and response types are matched one to one. Any mix-up between them
     * would surface either in the compiler or in execute.
     */
    suspend fun purchase(api: NXPStampApi<NXPStampApi.SdkApi.Purchase>): Result<NXPStampPurchaseResponse> {
        val request = NXPStampPurchaseRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampPurchaseResponse::class.java)
    }

    suspend fun purchaseHistories(api: NXPStampApi<NXPStampApi.SdkApi.PurchaseHistories>): Result<NXPStampPurchaseHistoriesResponse> {
        val request = NXPStampPurchaseHistoriesRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampPurchaseHistoriesResponse::class.java)
    }

    suspend fun restore(api: NXPStampApi<NXPStampApi.SdkApi.Restore>): Result<NXPStampRestoreResponse> {
        val request = NXPStampRestoreRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampRestoreResponse::class.java)
    }

    /**
     * The names differ again here: stampStatus uses the StampStatus api variant but the request
     * and response classes named NXPStampStatus.
     */
    suspend fun stampStatus(api: NXPStampApi<NXPStampApi.SdkApi.StampStatus>): Result<NXPStampStatusResponse> {
        val request = NXPStampStatusRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampStatusResponse::class.java)
    }

    suspend fun subscriptionIssue(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionIssue>): Result<NXPStampSubscriptionIssueResponse> {
        val request = NXPStampSubscriptionIssueRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampSubscriptionIssueResponse::class.java)
    }

    /**
     * The return type is split across two lines only for length; it is the same Result shape as
     * the other methods.
     */
    suspend fun subscriptionLink(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionLink>): Result<
            NXPStampSubscriptionLinkResponse> {
        val request = NXPStampSubscriptionLinkRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampSubscriptionLinkResponse::class.java)
    }

    /**
     * This is the last endpoint and has the same structure as the rest. Its manager is created
     * separately, so it shares nothing with earlier calls.
     */
    suspend fun subscriptions(api: NXPStampApi<NXPStampApi.SdkApi.Subscriptions>): Result<NXPStampSubscriptionsResponse> {
        val request = NXPStampSubscriptionsRequest(api = api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampSubscriptionsResponse::class.java)
    }
}
