package com.callalin.platform.ui.store

import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import java.security.MessageDigest

/** A stamp as the store server tells of it. */
internal class NUIStamp {
    @SerializedName("stamp_id") var stampId: String = ""
    @SerializedName("stamp_token") var stampToken: String = ""
    @SerializedName("stamp_payload") var stampPayload: String = ""
    @SerializedName("product_id") var productId: String = ""
    @SerializedName("product_type") var productType: String = ""
    @SerializedName("quantity") var quantity: Int = 1
    @SerializedName("status") var status: NXPStampStatus? = null
}

/** A product of the game's catalogue on the store server. */
internal class NUIStampProduct {
    @SerializedName("product_id") var productId: String = ""
    @SerializedName("product_type") var productType: String = ""
    @SerializedName("title") var title: String = ""
    @SerializedName("description") var description: String = ""
    @SerializedName("price") var price: String = ""
    @SerializedName("price_amount_micros") var priceAmountMicros: Long = 0
    @SerializedName("price_currency_code") var priceCurrencyCode: String = ""
    /** ISO-8601 period of a subscription, e.g. "P1M"; empty for other products. */
    @SerializedName("subscription_period") var subscriptionPeriod: String = ""
    /** ISO-8601 period of a free trial, e.g. "P7D"; empty when there is none. */
    @SerializedName("free_trial_period") var freeTrialPeriod: String = ""
    @SerializedName("purchasable") var purchasable: Boolean = false
}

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

    /** Reads the "result" of an answer as [type]; an answer without one is a server error. */
    private fun <T> Result<JsonElement?>.read(type: Class<T>): Result<T> = toStoreResult().mapCatching { result ->
        result?.let { NXPJsonUtil.fromObject(it.toString(), type) }
            ?: throw NUIStoreErrors.billingServerError("The answer has no result.", result)
    }

    fun stampOf(response: NXPStampStatusResponse): Result<NUIStamp> = Result.success(response.result).read(NUIStamp::class.java)

    /** The user id as the markets get it: SHA-256 hex, never the id itself. */
    fun encryptedUserId(): String {
        val userId = NXToySessionManager.getInstance().validSession?.userId ?: return ""
        return MessageDigest.getInstance("SHA-256").digest(userId.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    suspend fun issue(productId: String, quantity: Int, gameMeta: String, servicePayload: String): Result<NUIStamp> =
        withSession { s ->
            service.issue(NXPStampApi(NXPStampApi.SdkApi.Issue(s.nptoken, s.userId, s.type.toString(), marketType, productId, quantity, gameMeta, servicePayload)))
                .map { it.result }.read(NUIStamp::class.java)
        }

    suspend fun purchase(stampId: String, productId: String, purchaseData: String): Result<NUIStamp> =
        withSession { s ->
            service.purchase(NXPStampApi(NXPStampApi.SdkApi.Purchase(s.nptoken, stampId, s.userId, marketType, productId, purchaseData)))
                .map { it.result }.read(NUIStamp::class.java)
        }

    suspend fun status(stampId: String): Result<NXPStampStatusResponse> =
        withSession { s -> service.stampStatus(NXPStampApi(NXPStampApi.SdkApi.StampStatus(s.nptoken, stampId))).toStoreResult() }

    suspend fun restore(): Result<List<NUIStamp>> =
        withSession { s ->
            service.restore(NXPStampApi(NXPStampApi.SdkApi.Restore(s.nptoken, s.userId, s.type.toString(), marketType)))
                .map { it.result }.read(Array<NUIStamp>::class.java).map { it.toList() }
        }

    suspend fun finish(stampToken: String): Result<NUIStamp> =
        withSession { s -> service.finish(NXPStampApi(NXPStampApi.ServerApi.Finish(s.nptoken, stampToken))).map { it.result }.read(NUIStamp::class.java) }

    suspend fun marketProducts(): Result<List<NUIStampProduct>> =
        withSession { s -> service.marketProducts(NXPStampApi(NXPStampApi.SdkApi.MarketProducts(s.nptoken, marketType)))
                .map { it.result }.read(Array<NUIStampProduct>::class.java).map { it.toList() } }

    suspend fun product(productId: String): Result<NUIStampProduct> =
        withSession { s -> service.product(NXPStampApi(NXPStampApi.SdkApi.Product(s.nptoken, marketType, productId)))
                .map { it.result }.read(NUIStampProduct::class.java) }
}
