package kr.co.callalin.npaccount.store

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIPurchaseProduct
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseFlowParams
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPPaymentProduct
import kr.co.callalin.npaccount.billing.NXPRestoreInfo
import kr.co.callalin.npaccount.cart.NPStoreDelegateImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.rest.RestStandInServer

/** The store jobs as a host calls them, against the market stand-ins and the stamp stand-in. */
@RunWith(RobolectricTestRunner::class)
class NPStoreAndroidImplTest {
    private lateinit var server: RestStandInServer
    private lateinit var activity: Activity
    private val store = NPStoreAndroidImpl

    @Before
    fun setUp() {
        server = startStandIn()
        NXPApplicationConfigManager.getInstance().setSetting("oneStoreLicenseKey", "license-key-of-the-game")
        signIn("user-1")
        for (market in listOf("google", "one", "samsung")) {
            server.addProduct(RestStandInServer.Product(market, "gem_100", "consumable", "100 gems", "₩1,200", 1_200_000_000, "KRW"))
            server.addProduct(RestStandInServer.Product(market, "monthly_pass", "subscription", "Monthly pass", "₩5,900", 5_900_000_000, "KRW", "P1M", "P7D"))
            server.addProduct(RestStandInServer.Product(market, "retired_pack", "consumable", "Retired", "₩1,000", 1_000_000_000, "KRW", purchasable = false))
        }
        listOf("gem_100", "monthly_pass", "retired_pack").forEach {
            PurchaseClient.registerProduct(it)
            IapHelper.registerProduct(it)
        }
        BillingClient.registerProduct("gem_100", BillingClient.ProductType.INAPP)
        BillingClient.registerProduct("monthly_pass", BillingClient.ProductType.SUBS)
        BillingClient.registerProduct("retired_pack", BillingClient.ProductType.INAPP)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        paid(false)
        store.setActivityForDebug(null)
        store.dispose()
        server.close()
    }

    /** The markets' test-only switch: their purchase flows end paid. */
    private fun paid(paid: Boolean) {
        PurchaseClient.paidForTests = paid
        IapHelper.paidForTests = paid
        BillingClient.paidForTests = paid
    }

    private fun signIn(userId: String) = NXToySessionManager.getInstance().onUpdateUser(NXToySession(userId, "np-token-$userId", 1))

    private fun initialize(market: String) {
        NXPApplicationConfigManager.getInstance().setSetting("storeType", market)
        store.initializeIAP(activity)
    }

    private fun products(ids: List<String>): NXToyRequestProductsResult {
        var answer: NXToyRequestProductsResult? = null
        store.requestProduct(activity, ids) { answer = it }
        idleMainUntil { answer != null }
        return answer!!
    }

    private fun billing(call: ((NXToyBillingResult) -> Unit) -> Unit): NXToyBillingResult {
        var answer: NXToyBillingResult? = null
        call { answer = it }
        idleMainUntil { answer != null }
        return answer!!
    }

    private fun pay(productId: String) = billing { store.requestPayment(activity, NXPPaymentInfo(productId), it) }

    @Test
    fun initializeAndDisposePerMarket() {
        for (market in listOf("google", "one", "samsung")) {
            initialize(market)
            assertEquals(market, 0, products(listOf("gem_100")).errorCode)
            store.dispose()
            assertEquals(market, NUIStoreErrors.STORE_NOT_INITIALIZED, products(listOf("gem_100")).errorCode)
        }
        initialize("no-such-market")
        assertEquals(NUIStoreErrors.STORE_INITIALIZE_FAIL, products(listOf("gem_100")).errorCode)
        // ONE store needs the game's license key.
        NXPApplicationConfigManager.getInstance().setSetting("oneStoreLicenseKey", "")
        initialize("one")
        assertEquals(NUIStoreErrors.STORE_INITIALIZE_FAIL, products(listOf("gem_100")).errorCode)
    }

    @Test
    fun requestProductListsPricesPeriodsAndUnknownIds() {
        for (market in listOf("google", "one", "samsung")) {
            initialize(market)
            val result = products(listOf("gem_100", "monthly_pass", "no_such_item"))
            assertEquals(0, result.errorCode)
            val byId = result.result.products.associateBy { it.productId }
            assertEquals(listOf("inapp", 1, "₩1,200", 1_200_000_000L), byId.getValue("gem_100").let { listOf(it.type, it.valid, it.localizedPrice, it.priceAmountMicros) })
            val pass = byId.getValue("monthly_pass")
            assertEquals("subscription", pass.type)
            assertEquals(1, pass.subscriptionPeriod!!.numberOfPeriods)
            assertEquals("Month", pass.subscriptionPeriod!!.unit)
            assertEquals(7, pass.subscriptionIntroductory!!.freeTrial!!.period.numberOfPeriods)
            assertEquals(0, byId.getValue("no_such_item").valid)
        }
    }

    @Test
    fun unpaidPurchaseFailsAndPaidPurchaseIsDelivered() {
        for (market in listOf("google", "one", "samsung")) {
            signIn("user-$market")
            initialize(market)
            val unpaid = pay("gem_100")
            assertEquals(NUIStoreErrors.VENDOR_PURCHASE_USER_CANCEL, unpaid.errorCode)
            assertEquals(NXToyBillingTransaction.State.Failed, unpaid.result.billingTransactions.single().state)
            assertEquals(emptyMap<String, Int>(), server.inventory("user-$market"))

            paid(true)
            val paid = billing {
                store.requestPaymentV2(activity, NXPPaymentInfoV2(listOf(NXPPaymentProduct().apply { productId = "gem_100" })), it)
            }
            assertEquals(0, paid.errorCode)
            val transaction = paid.result.billingTransactions.single()
            assertEquals(NXToyBillingTransaction.State.Delivered, transaction.state)
            assertTrue(transaction.stampToken.isNotEmpty())
            assertEquals(mapOf("gem_100" to 1), server.inventory("user-$market"))
            // The purchase was consumed at the market, so nothing is left to restore there.
            assertEquals(0, billing { store.restore(activity, NXPRestoreInfo(), false, it) }.errorCode)
            assertEquals(mapOf("gem_100" to 1), server.inventory("user-$market"))
            assertEquals(0, billing { store.finish(transaction.stampToken, it) }.errorCode)
            val pass = billing { store.requestPayment(activity, NXPPaymentInfo("monthly_pass"), it) }.result.billingTransactions.single()
            assertEquals(NXToyBillingTransaction.Type.Subscription, pass.type)
            // Google Play keeps the subscription, acknowledged, and refuses to sell it again; restore tells its stamp as a subscription.
            if (market == "google") assertNotEquals(0, pay("monthly_pass").errorCode)
            if (market == "google") assertEquals(listOf(true), runBlocking { BillingClient.newBuilder(activity).build()
                .queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) }.purchasesList.map { it.isAcknowledged })
            val restored = billing { store.restore(activity, NXPRestoreInfo(), false, it) }
            assertEquals(0, restored.errorCode)
            assertEquals(listOf(NXToyBillingTransaction.Type.Subscription), restored.result.billingTransactions.map { it.type })

            paid(false)
            store.dispose()
        }
    }

    @Test
    fun unknownProductOrNoUserCannotBePurchased() {
        initialize("one")
        PurchaseClient.paidForTests = true
        val result = pay("no_such_item")
        assertEquals(NUIStoreErrors.BILLING_SERVER_ERROR, result.errorCode)
        // A payment is of one product: two are refused before any stamp or market payment.
        val two = billing { store.requestPaymentV2(activity, NXPPaymentInfoV2(listOf("gem_100", "monthly_pass").map { id -> NXPPaymentProduct().apply { productId = id } }), it) }
        assertEquals(NUIStoreErrors.VENDOR_PARAMETER_INVALID, two.errorCode)
        assertEquals(NXToyBillingTransaction.State.Failed, two.result.billingTransactions.single().state)
        assertEquals(emptyMap<String, Int>(), server.inventory("user-1"))
        // Nobody signed in: no stamp is issued and the market is not asked.
        NXToySessionManager.getInstance().onUpdateUser(null)
        assertEquals(NUIStoreErrors.STORE_SESSION_INVALID, pay("gem_100").errorCode)
        assertEquals(0, server.stampCount)
    }

    @Test
    fun debugProxyAsksBeforeEachStateAndCanStop() {
        initialize("one")
        PurchaseClient.paidForTests = true
        store.setActivityForDebug(activity)
        var answer: NXToyBillingResult? = null
        store.requestPayment(activity, NXPPaymentInfo("gem_100")) { answer = it }
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("NUIOrderIssueState", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleMainUntil { answer != null }
        assertEquals(NUIStoreErrors.BILLING_INVALID_TRANSACTION_STATE, answer!!.errorCode)
        assertEquals(0, server.stampCount)
    }

    @Test
    fun restoreDeliversPaidPurchasesAndFinishClosesThem() {
        // Payments each market took while the game was closed: paid, never verified.
        val payAtMarket = mapOf(
            "google" to {
                paid(true)
                val client = BillingClient.newBuilder(activity).setListener(object : PurchasesUpdatedListener {
                    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {}
                }).build()
                client.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {}
                    override fun onBillingServiceDisconnected() {}
                })
                val product = QueryProductDetailsParams.Product.newBuilder().setProductId("gem_100").setProductType(BillingClient.ProductType.INAPP).build()
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()) { _, result ->
                    val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(result.productDetailsList.single()).build()
                    client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
                }
            },
            "one" to {
                paid(true)
                PurchaseClient.newBuilder(activity).setListener { _, _ -> }.build()
                    .launchPurchaseFlow(activity, PurchaseFlowParams.newBuilder().setProductId("gem_100").setProductType("inapp").build())
            },
            "samsung" to {
                paid(true)
                IapHelper.getInstance(activity).startPayment("gem_100", "", "") { _, _ -> }
            },
        )
        for ((market, payment) in payAtMarket) {
            signIn("user-$market")
            initialize(market)
            payment()
            paid(false)

            val restored = billing { store.restore(activity, NXPRestoreInfo(), true, it) }
            assertEquals(0, restored.errorCode)
            val transaction = restored.result.billingTransactions.single()
            assertEquals(NXToyBillingTransaction.State.Delivered, transaction.state)
            assertEquals(mapOf("gem_100" to 1), server.inventory("user-$market"))

            assertEquals(NXToyBillingTransaction.State.Finished, billing { store.finish(transaction.stampToken, it) }.result.billingTransactions.single().state)
            assertEquals(0, billing { store.restore(activity, NXPRestoreInfo(), false, it) }.result.billingTransactions.size)
            assertNotEquals(0, billing { store.finish("no-such-token", it) }.errorCode)
            store.dispose()
        }
    }

    @Test
    fun purchasableItemsAndStorePages() {
        initialize("samsung")
        fun check(itemCode: String): NXToyBillingCheckPurchasableItemResult {
            var answer: NXToyBillingCheckPurchasableItemResult? = null
            store.checkPurchasableItem(activity, itemCode) { answer = it }
            idleMainUntil { answer != null }
            return answer!!
        }
        assertEquals(true, check("gem_100").result.item!!.isPurchasable)
        assertEquals(false, check("retired_pack").result.item!!.isPurchasable)
        assertEquals(false, check("no_such_item").result.item!!.isPurchasable)

        var outOfApp = 0
        store.setOutOfAppPurchaseObserver(activity) { outOfApp++ }
        store.requestStoreReview(activity)
        assertEquals("samsungapps://ProductDetail/${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        store.openSubscriptionManagement(activity, "monthly_pass")
        store.openPaymentMethodsManagement(activity)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(0, outOfApp)

        initialize("google")
        assertEquals(false, check("no_such_item").result.item!!.isPurchasable)
        store.requestStoreReview(activity)
        store.openSubscriptionManagement(activity, "monthly_pass")
        store.openPaymentMethodsManagement(activity)
        assertEquals(
            listOf(
                "market://details?id=${activity.packageName}",
                "https://play.google.com/store/account/subscriptions?sku=monthly_pass&package=${activity.packageName}",
                "https://play.google.com/store/paymentmethods",
            ),
            List(3) { shadowOf(activity).nextStartedActivity.dataString }.reversed(),
        )
    }

    @Test
    fun cartDelegateListsAndBuysThroughTheStore() {
        initialize("one")
        val delegate = NPStoreDelegateImpl("cart-9")
        var listed: List<Map<String, Any>>? = null
        delegate.getProducts(activity, listOf("gem_100")) { _, _, _, products -> listed = products }
        idleMainUntil { listed != null }
        assertEquals("gem_100", listed!!.single()["productId"])

        var code: Int? = null
        delegate.purchase(activity, listOf(mapOf("productId" to "gem_100", "quantity" to "2")), "", "") { c, _, _ -> code = c }
        idleMainUntil { code != null }
        assertEquals(NUIStoreErrors.VENDOR_PURCHASE_USER_CANCEL, code)

        val params = NUIPurchaseParams.Builder(listOf(NUIPurchaseProduct().apply { productId = "gem_100" }), cartId = "cart-9").build()
        assertEquals("e30", params.csMeta)
        assertTrue(params.toString().contains("csMeta=hidden"))
    }
}
