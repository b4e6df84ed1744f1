package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

/** The store calls an Android host makes. */
interface NPStoreForAndroid {
    fun setOutOfAppPurchaseObserver(context: Context, observer: NXPBillingOutOfAppPurchasesObserver)
    fun initializeIAP(context: Context)
    fun dispose()
    fun requestProduct(context: Context, productIds: List<String>, callback: (NXToyRequestProductsResult) -> Unit)
    fun requestPayment(activity: Activity, paymentInfo: NXPPaymentInfo, callback: (NXToyBillingResult) -> Unit)
    fun requestPaymentV2(activity: Activity, paymentInfo: NXPPaymentInfoV2, callback: (NXToyBillingResult) -> Unit)
    fun requestPayment(activity: Activity, params: NUIPurchaseParams, callback: (NXToyBillingResult) -> Unit)
    fun restore(activity: Activity?, restoreInfo: NXPRestoreInfo?, showProgressIndicator: Boolean, callback: (NXToyBillingResult) -> Unit)
    fun restore(activity: Activity?, params: NUIRestoreParams, callback: (NXToyBillingResult) -> Unit)
    fun finish(stampToken: String, callback: (NXToyBillingResult) -> Unit)
    fun openSubscriptionManagement(activity: Activity, productId: String?)
    fun openPaymentMethodsManagement(activity: Activity)
    fun requestStoreReview(activity: Activity)
    fun checkPurchasableItem(context: Context, itemCode: String, callback: (NXToyBillingCheckPurchasableItemResult) -> Unit)
}

/** Store calls for test tools. */
interface NPStoreForTestSupport {
    fun setActivityForDebug(activity: Activity?)
}
