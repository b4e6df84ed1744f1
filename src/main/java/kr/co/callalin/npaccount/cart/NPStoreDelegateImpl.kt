package kr.co.callalin.npaccount.cart

import android.app.Activity
import android.content.Context

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.cart.NUIStoreDelegate
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIPurchaseProduct

import kr.co.callalin.npaccount.store.NPStore

/**
 * An implementation of the `NUIStoreDelegate` interface.
 *
 * This class interacts with the `NPStore` to retrieve product information and handling purchases.
 * It also fetches product details from the store and calls the provided callback when the request is completed.
 */
@ExcludeFromDocs
class NPStoreDelegateImpl(override val cartId: String = "") : NUIStoreDelegate {

    /**
     * Retrieves product details based on the given product IDs.
     *
     * This method communicates with `NPStore` to fetch product details and triggers the callback
     * with the result once the request is complete.
     *
     * @param context The context passed to the store request.
     * @param productIds A list of product IDs to retrieve product details for.
     * @param callback A callback function to handle the result of the product details request.
     */
    override fun getProducts(
        context: Context,
        productIds: List<String>,
        callback: (Int, String, String, List<Map<String, Any>>?) -> Unit
    ) {
        // A new NPStore is created per request. Error fields and the product list are forwarded
        // without conversion.
        NPStore().requestProduct(context, productIds) {
            val requestProductsResult = it
            callback.invoke(requestProductsResult.errorCode,
                requestProductsResult.errorText,
                requestProductsResult.errorDetail,
                requestProductsResult.result.products.map { product ->
                    NXPJsonUtil.fromObject<Map<String, Any>>(NXPJsonUtil.toJsonString(product) ?: "{}").orEmpty()
                })
        }
    }

    /**
     * Initiates the purchase process using the specified products and meta information.
     *
     * Once the purchase is completed, the callback is invoked with the result.
     *
     * @param activity The activity context used for initiating the purchase flow.
     * @param products A list of products to be purchased, with product details.
     * @param csMeta Meta data related to the purchase.
     * @param servicePayload The payload data passed along with the purchase.
     * @param callback A callback to handle the result of the purchase process.
     */
    override fun purchase(
        activity: Activity,
        products: List<Map<String, String>>,
        csMeta: String,
        servicePayload: String,
        callback: (Int, String, String) -> Unit
    ) {
        // Each map is read by the keys "productId", "quantity" and "meta"; other keys are ignored.
        val productList = products.map {
            NUIPurchaseProduct().apply {
                // A missing productId or meta becomes an empty string, never null.
                productId = it["productId"] ?: ""
                // A missing quantity becomes 0, but a non-numeric string makes toInt throw
                // NumberFormatException and aborts the whole purchase.
                quantity = it["quantity"]?.toInt() ?: 0
                meta = it["meta"] ?: ""
            }
        }
        // cartId is forwarded so the purchase is tied to this delegate's cart; it is empty when
        // none was given.
        val params = NUIPurchaseParams.Builder(productList, csMeta, servicePayload, null, null,false, null, cartId).build()
        NPStore().requestPayment(activity, params) {
            val requestBillingResult = it
            // Only the error triple reaches the caller; no purchase details are passed back.
            callback.invoke(requestBillingResult.errorCode, requestBillingResult.errorText, requestBillingResult.errorDetail)
        }
    }
}
