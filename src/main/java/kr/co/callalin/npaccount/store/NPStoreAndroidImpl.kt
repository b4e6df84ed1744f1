/*
 * Connects the account SDK's billing interface to the NUIStore store layer. Each public call turns
 * SDK inputs (payment info, restore info, product ids, item codes) into NUIStore parameter objects
 * and runs the store call in a coroutine on the main dispatcher. It then maps the outcome into
 * NXToy result objects and hands them to a callback. The private createBy overloads convert store
 * products, items and transactions into NXToy models, and every Result failure is normalized
 * through asStoreError. The object holds no fields; shared state (store, activityForDebug,
 * deliveryVersion) lives on NUIStore, so callbacks run after the public method has returned,
 * except in the unsupported-store branch of finish.
 */
package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreServerlessInterface
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPPaymentProduct
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

object NPStoreAndroidImpl : NPStoreForAndroid, NPStoreForTestSupport {
    override fun setOutOfAppPurchaseObserver(
        context: Context,
        observer: NXPBillingOutOfAppPurchasesObserver
    ) {
        // The scope is created per call and not stored, so the observer is registered on the main
        // dispatcher only after this method has returned.
        CoroutineScope(Dispatchers.Main).launch {
            val store = NUIStore.store

            // The SDK observer is wrapped in a no-argument lambda, so the store only needs a
            // function to call when purchases change outside the app.
            val onPurchasesUpdated = {
                observer.onPurchasesUpdated()
            }
            store.setOutOfAppPurchasesObserver(context, onPurchasesUpdated)
        }
    }

    override fun initializeIAP(context: Context) {
        NUIStore.initializeIAP(context)
    }

    override fun dispose() {
        NUIStore.dispose()
    }

    override fun setActivityForDebug(activity: Activity?) {
        NUIStore.let {
            // An identical non-null activity is ignored; any other value, including null, replaces
            // the stored one, so passing null clears a previously set activity.
            if (it.activityForDebug != null && it.activityForDebug == activity) {
                return
            }
            it.activityForDebug = activity
        }
    }

    override fun requestProduct(
        context: Context,
        productIds: List<String>,
        callback: (NXToyRequestProductsResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val productsParams = NUIProductsParams.Builder(productIds).build()

            val store = NUIStore.store

            // getProducts yields a Result, so exactly one of the onFailure and onSuccess blocks
            // below runs and the callback is invoked once.
            val result = store.getProducts(context, productsParams)

            result.onFailure {
                val nuiStoreError = it.asStoreError()

                val toyLoginResult = NXToyRequestProductsResult(
                    nuiStoreError.code,
                    nuiStoreError.errorDescription,
                    nuiStoreError.failureReason,
                    NXToyRequestTag.BillingRequestProduct.value
                )

                callback.invoke(toyLoginResult)
            }

            result.onSuccess {
                val toyLoginResult = NXToyRequestProductsResult().apply {
                    requestTag = NXToyRequestTag.BillingRequestProduct.value
                    // Each store product is converted by createBy(product) in the order returned.
                    this.result.products = it.map { product -> createBy(product) }
                }
                ToyLog.d(Store.SDK, "billingRequestProducts result:${toyLoginResult}")
                callback.invoke(toyLoginResult)
            }
        }
    }

    override fun requestPayment(
        activity: Activity,
        paymentInfo: NXPPaymentInfo,
        callback: (NXToyBillingResult) -> Unit
    ) {
        // Both payment info versions are turned into the same NUIPurchaseParams, so they share the
        // single purchase flow below.
        val purchaseParams = paymentInfo.createPaymentParams()
        requestPayment(activity, purchaseParams, callback)
    }

    override fun requestPaymentV2(
        activity: Activity,
        paymentInfo: NXPPaymentInfoV2,
        callback: (NXToyBillingResult) -> Unit
    ) {
        val purchaseParams = paymentInfo.createPaymentParams()
        requestPayment(activity, purchaseParams, callback)
    }

    override fun requestPayment(
        activity: Activity,
        params: NUIPurchaseParams,
        callback: (NXToyBillingResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val store = NUIStore.store

            // purchase returns an error and a transaction together; the transaction is mapped even
            // when an error is present, so a failed purchase still reports its transaction next to
            // the error fields.
            val (error, purchased) = store.purchase(activity, params)

            val transaction = makeBillingResult(listOf(purchased), NXToyRequestTag.BillingPayment)

            // Error fields are laid over the already built result; errorDetail holds the error's
            // full toString text.
            error?.also {
                transaction.apply {
                    errorCode = it.code
                    errorText = it.errorDescription
                    errorDetail = it.toString()
                }
            }
            // The transactions are mapped first and only then replaced, so callers on delivery
            // version 2 still get the error fields and request tag; any other version keeps the
            // mapped list.
            if (NUIStore.deliveryVersion == 2) {
                // Delivery V2 사용 시 billingTransactions는 비워 둠.
                transaction.apply {
                    result.billingTransactions = listOf()
                }
            }

            ToyLog.d(Store.SDK, "billingRequestPayment with PaymentInfo result:${transaction}")
            callback.invoke(transaction)
        }
    }

    override fun restore(
        activity: Activity?,
        restoreInfo: NXPRestoreInfo?,
        showProgressIndicator: Boolean,
        callback: (NXToyBillingResult) -> Unit
    ) {
        // A null restoreInfo falls back to a default NXPRestoreInfo, so restore params are always
        // built; the progress flag travels inside those params.
        val info = restoreInfo ?: NXPRestoreInfo()
        val restoreParams: NUIRestoreParams = info.createRestoreParams(showProgressIndicator)

        restore(activity, restoreParams, callback)
    }

    /**
     * The activity may be null and is passed to store.restore unchanged.
     */
    override fun restore(activity: Activity?, params: NUIRestoreParams, callback: (NXToyBillingResult) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            val store = NUIStore.store

            // restored is a list; an empty list yields an empty billingTransactions list rather
            // than null.
            val (error, restored) = store.restore(activity, params)

            val transaction = makeBillingResult(restored, NXToyRequestTag.BillingRestore)

            error?.let {
                transaction.apply {
                    errorCode = it.code
                    errorText = it.errorDescription
                    errorDetail = it.toString()
                }
            }

            if (NUIStore.deliveryVersion == 2) {
                // Delivery V2 사용 시 billingTransactions는 비워 둠.
                transaction.apply {
                    result.billingTransactions = listOf()
                }
            }

            ToyLog.d(Store.SDK, "billingRestore with RestoreInfo result:${transaction}")

            callback.invoke(transaction)
        }
    }

    override fun finish(stampToken: String, callback: (NXToyBillingResult) -> Unit) {
        val store = NUIStore.store

        // Only stores implementing NUIStoreServerlessInterface can finish a transaction; for any
        // other store the callback runs synchronously with BILLING_STORE_NOT_SUPPORT_ERR and no
        // coroutine is launched.
        if(store !is NUIStoreServerlessInterface) {
            val error = NXToyBillingResult(
                NXToyErrorCode.BILLING_STORE_NOT_SUPPORT_ERR.code,
                "Not support.",
                "",
                NXToyRequestTag.BillingFinish.value
            )
            callback.invoke(error)
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // store is a local val, so the smart cast from the check above still holds inside the
            // coroutine.
            val result = store.finish(stampToken)

            // On success, nothing from the store's value is used: the reply is built from the
            // caller's stampToken with state Finished, as a one-element transaction list.
            val response: NXToyBillingResult = result.fold(onSuccess = {
                NXToyBillingResult().apply {
                    requestTag = NXToyRequestTag.BillingFinish.value
                    this.result.billingTransactions = listOf(NXToyBillingTransaction().apply {
                        this.stampToken = stampToken
                        state = NXToyBillingTransaction.State.Finished
                    })
                }
            }, onFailure = {
                val nuiStoreError = it.asStoreError()

                NXToyBillingResult(
                    nuiStoreError.code,
                    nuiStoreError.errorDescription,
                    nuiStoreError.failureReason,
                    NXToyRequestTag.BillingFinish.value
                )
            })

            callback.invoke(response)
        }
    }

    /**
     * This and the next two methods delegate straight to the store on the calling thread and
     * report nothing back.
     */
    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        val store = NUIStore.store
        store.openSubscriptionManagement(activity, productId)
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
        val store = NUIStore.store
        store.openPaymentMethodsManagement(activity)
    }

    override fun requestStoreReview(activity: Activity) {
        val store = NUIStore.store
        store.requestStoreReview(activity)
    }

    override fun checkPurchasableItem(
        context: Context,
        itemCode: String,
        callback: (NXToyBillingCheckPurchasableItemResult) -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            val store = NUIStore.store
            // The failure path uses the three-argument constructor and sets no request tag, unlike
            // the other result types here.
            store.checkPurchasableItem(context, itemCode).also { result: Result<NUIStoreItem> ->
                result.onFailure {
                    val nuiStoreError = it.asStoreError()

                    val toyLoginResult = NXToyBillingCheckPurchasableItemResult(
                        nuiStoreError.code,
                        nuiStoreError.errorDescription,
                        nuiStoreError.failureReason,
                    )
                    callback.invoke(toyLoginResult)
                }

                result.onSuccess {
                    val toyResult = NXToyBillingCheckPurchasableItemResult().apply {
                        this.result.item = createBy(it)
                    }
                    callback.invoke(toyResult)
                }
            }
        }
    }

    private fun createBy(product: NUIStoreProduct) = NXToyBillingProduct().apply {

        // Only two product types get a named value; for example a product of any type other than
        // AutoRenewable or Consumable is reported with type "unknown".
        val subscriptionType = when (product.type) {
            NUIProductType.AutoRenewable -> "subscription"
            NUIProductType.Consumable -> "inapp"
            else -> "unknown"
        }

        type = subscriptionType
        // The boolean validity is encoded as 1 for valid and 0 otherwise.
        valid = if (product.valid) 1 else 0
        productId = product.id
        localizedTitle = product.localizedTitle
        localizedDescription = product.localizedDescription
        localizedPrice = product.localizedPrice
        priceAmountMicros = product.priceAmountMicros
        priceCurrencyCode = product.priceCurrencyCode
        // A missing subscription period stays null; otherwise the count is kept and the unit is
        // stored by its enum name.
        subscriptionPeriod = product.subscriptionPeriod?.let {
            NXToyBillingPeriod(it.numberOfPeriods, it.unit.name)
        }

        // The introductory offers form a map keyed by payment mode; each entry fills one of three
        // slots, and a mode absent from the map leaves its slot at the default of a fresh
        // NXToyBillingSubscriptionIntroductory.
        subscriptionIntroductory = product.subscriptionIntroductory?.let {
            NXToyBillingSubscriptionIntroductory().apply {
                for ((key, value) in it) {
                    val period = value.period.let { period ->
                        NXToyBillingPeriod(period.numberOfPeriods, period.unit.name)
                    }
                    val offerCycles = value.cycles
                    // An offer without a price keeps a null price in the resulting discount.
                    val offerPrice = value.price?.let { price ->
                        NXToyBillingPrice(price.localizedPrice, price.priceAmountMicros, price.priceCurrencyCode)
                    }

                    val discount = NXToyBillingDiscount(
                        period,
                        offerCycles,
                        offerPrice
                    )
                    when (key) {
                        NUIPaymentMode.PayAsYouGo -> this.payAsYouGo = discount
                        NUIPaymentMode.PayUpFront -> this.payUpFront = discount
                        NUIPaymentMode.FreeTrial -> this.freeTrial = discount
                    }
                }
            }
        }
    }

    /**
     * Any Throwable that is not already a NUIStoreError is wrapped with vendorUnhandledError using
     * its toString, so callers can always read code, errorDescription and failureReason.
     */
    private fun Throwable.asStoreError() = this as? NUIStoreError ?: NUIStoreErrors.vendorUnhandledError(toString())

    /**
     * Only purchasability and the item code are carried over from the store item.
     */
    private fun createBy(storeItem: NUIStoreItem) = NXToyBillingStoreItem().apply {
        isPurchasable = storeItem.isPurchasable
        itemCode = storeItem.itemCode
    }
    /**
     * Shared by purchase and restore: sets the request tag and maps each store transaction through
     * createBy(transaction), keeping the input order.
     */
    private fun makeBillingResult(
        products: List<NUIStoreTransaction>,
        requestTag: NXToyRequestTag
    ) = NXToyBillingResult().apply {
        this.requestTag = requestTag.value
        this.result.billingTransactions = products.map(::createBy)
    }

    private fun createBy(
        transaction: NUIStoreTransaction
    ) = NXToyBillingTransaction().apply {
        // The state is looked up from the store status's raw value, not from the status enum
        // itself.
        state = NXToyBillingTransaction.State.getStateFromValue(transaction.status.rawValue)
        // Each purchased product is reduced to its id and quantity.
        products = transaction.products.map { product ->
            NXPPaymentProduct().apply {
                productId = product.productId
                quantity = product.quantity
            }
        }
        // Only Subscription keeps its own type; every other transaction type is reported as Inapp.
        type = when (transaction.type) {
            NUIBillingTransactionType.Subscription -> NXToyBillingTransaction.Type.Subscription
            else -> NXToyBillingTransaction.Type.Inapp
        }
        stampId = transaction.stampId
        stampToken = transaction.stampToken
        // The service payload is base64-decoded before it reaches the SDK caller.
        servicePayload = NXStringUtil.base64DecodeStr(transaction.servicePayload)

        // A per-transaction error is copied into the transaction's existing error object; without
        // one, that object stays as constructed.
        transaction.error?.let {
            error.apply {
                code = it.code
                message = it.errorDescription
                description = it.toString()
            }
        }
    }
}
