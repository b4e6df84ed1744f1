/*
 * Stand-in for the Samsung IAP client library (com.samsung.android.sdk.iap.lib), which Maven Central does not
 * serve (it ships only from the vendor's site). Called members only, written from this project's callers.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Answers unpaid: a payment ends with the user-cancelled result unless a test sets paidForTests. Product
 * queries answer with the products the host registered; owned items are kept in memory until consumed.
 */
public final class IapHelper {
    private static final IapHelper instance = new IapHelper();
    private static final Set<String> registeredProducts = new LinkedHashSet<>();
    private static final ArrayList<OwnedProductVo> owned = new ArrayList<>();
    /** Set by tests only: payments then complete as paid. */
    public static boolean paidForTests = false;

    private HelperDefine.OperationMode operationMode;

    private IapHelper() {}

    public static IapHelper getInstance(Context context) {
        return instance;
    }

    public static synchronized void registerProduct(String itemId) {
        registeredProducts.add(itemId);
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : itemIds.split(",")) {
                if (registeredProducts.contains(id.trim())) products.add(new ProductVo(id.trim()));
            }
        }
        listener.onGetProducts(new ErrorVo(0, "ok"), products);
    }

    public void startPayment(String itemId, String obfuscatedAccountId, String obfuscatedProfileId, OnPaymentListener listener) {
        boolean known;
        synchronized (IapHelper.class) {
            known = registeredProducts.contains(itemId);
        }
        if (!known) {
            listener.onPayment(new ErrorVo(-1002, "item not found: " + itemId), null);
        } else if (!paidForTests) {
            listener.onPayment(new ErrorVo(1, "payment canceled"), null);
        } else {
            String purchaseId = UUID.randomUUID().toString();
            synchronized (IapHelper.class) {
                owned.add(new OwnedProductVo(itemId, purchaseId));
            }
            listener.onPayment(new ErrorVo(0, "ok"), new PurchaseVo(itemId, purchaseId));
        }
    }

    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> list;
        synchronized (IapHelper.class) {
            list = new ArrayList<>(owned);
        }
        listener.onGetOwnedProducts(new ErrorVo(0, "ok"), list);
    }

    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (String id : purchaseIds.split(",")) {
                for (Iterator<OwnedProductVo> it = owned.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseId().equals(id.trim())) {
                        it.remove();
                        consumed.add(new ConsumeVo(id.trim()));
                    }
                }
            }
        }
        listener.onConsumePurchasedItems(new ErrorVo(0, "ok"), consumed);
    }
}
