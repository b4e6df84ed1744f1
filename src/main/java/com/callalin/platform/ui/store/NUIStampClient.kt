package com.callalin.platform.ui.store

import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampFinishResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampMarketProductsResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampProductInfoResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampRestoreResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import java.security.MessageDigest

/**
 * The store's calls to the store (stamp) server, for the signed-in user and the vendor's market.
 * Failures come back as [NUIStoreError].
 */
internal object NUIStampClient {
    private val service = NXPStampApiService()

    private val marketType: String get() = NUIVendorHolder.get.vendor.marketType

    private inline fun <T> withSession(block: (NXToySession) -> Result<T>): Result<T> {
        val session = NXToySessionManager.getInstance().validSession ?: return Result.failure(NUIStoreErrors.sessionInvalidError())
        return block(session)
    }

    private fun <T> Result<T>.toStoreResult(): Result<T> = recoverCatching {
        val error = it as? NXPError
        throw NUIStoreErrors.billingServerError(error?.errorText ?: it.toString(), error?.errorCode ?: it.toString())
    }

    /** The user id as the markets get it: SHA-256 hex, never the id itself. */
    fun encryptedUserId(): String {
        val userId = NXToySessionManager.getInstance().validSession?.userId ?: return ""
        return MessageDigest.getInstance("SHA-256").digest(userId.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    suspend fun issue(productId: String, quantity: Int, gameMeta: String, servicePayload: String): Result<NXPStampIssueResponse> =
        withSession { s ->
            service.issue(NXPStampApi(NXPStampApi.SdkApi.Issue(s.nptoken, s.userId, s.type.toString(), marketType, productId, quantity, gameMeta, servicePayload)))
                .toStoreResult()
        }

    suspend fun purchase(stampId: String, productId: String, purchaseData: String): Result<NXPStampPurchaseResponse> =
        withSession { s ->
            service.purchase(NXPStampApi(NXPStampApi.SdkApi.Purchase(s.nptoken, stampId, s.userId, marketType, productId, purchaseData)))
                .toStoreResult()
        }

    suspend fun status(stampId: String): Result<NXPStampStatusResponse> =
        withSession { s -> service.stampStatus(NXPStampApi(NXPStampApi.SdkApi.StampStatus(s.nptoken, stampId))).toStoreResult() }

    suspend fun restore(): Result<NXPStampRestoreResponse> =
        withSession { s ->
            service.restore(NXPStampApi(NXPStampApi.SdkApi.Restore(s.nptoken, s.userId, s.type.toString(), marketType))).toStoreResult()
        }

    suspend fun finish(stampToken: String): Result<NXPStampFinishResponse> =
        withSession { s -> service.finish(NXPStampApi(NXPStampApi.ServerApi.Finish(s.nptoken, stampToken))).toStoreResult() }

    suspend fun marketProducts(): Result<NXPStampMarketProductsResponse> =
        withSession { s -> service.marketProducts(NXPStampApi(NXPStampApi.SdkApi.MarketProducts(s.nptoken, marketType))).toStoreResult() }

    suspend fun product(productId: String): Result<NXPStampProductInfoResponse> =
        withSession { s -> service.product(NXPStampApi(NXPStampApi.SdkApi.Product(s.nptoken, marketType, productId))).toStoreResult() }
}
