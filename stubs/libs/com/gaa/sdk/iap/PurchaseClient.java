/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk.iap), which Maven Central does not serve.
 * Called members only, written from this project's callers. It answers unpaid: a purchase flow ends
 * with the user-cancelled result unless a test sets paidForTests; product queries answer with the
 * products the host registered.
 */
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class PurchaseClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    /** Products the host has registered with the store. */
    private static final Set<String> registeredProducts = new LinkedHashSet<>();
    /** Purchases that are owned and not yet consumed, shared by every client like one store account. */
    private static final List<PurchaseData> owned = new ArrayList<>();
    /** Set by tests only: purchases then complete as paid. */
    public static boolean paidForTests = false;

    private final PurchasesUpdatedListener listener;
    private int connectionState = DISCONNECTED;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static synchronized void registerProduct(String productId) {
        registeredProducts.add(productId);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(listener);
        }
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        connectionState = CONNECTED;
        stateListener.onSetupFinished(new IapResult(IapResult.OK, "connected"));
    }

    public void endConnection() {
        connectionState = CLOSED;
    }

    public boolean isReady() {
        return connectionState == CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void getStoreInfoAsync(StoreInfoListener storeInfoListener) {
        storeInfoListener.onStoreInfoResponse(new IapResult(IapResult.OK, "ok"), "STAND-IN");
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetail> details = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (String id : params.productIds) {
                if (registeredProducts.contains(id)) details.add(new ProductDetail(id));
            }
        }
        detailsListener.onProductDetailsResponse(new IapResult(IapResult.OK, "ok"), details);
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        boolean known;
        synchronized (PurchaseClient.class) {
            known = registeredProducts.contains(params.productId);
        }
        if (!known) {
            listener.onPurchasesUpdated(new IapResult(4, "item unavailable: " + params.productId), null);
        } else if (!paidForTests) {
            listener.onPurchasesUpdated(new IapResult(IapResult.USER_CANCELED, "user canceled"), null);
        } else {
            PurchaseData purchase = new PurchaseData(params.productId, UUID.randomUUID().toString(), 0);
            synchronized (PurchaseClient.class) {
                owned.add(purchase);
            }
            List<PurchaseData> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(new IapResult(IapResult.OK, "ok"), list);
        }
    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener purchasesListener) {
        List<PurchaseData> list;
        synchronized (PurchaseClient.class) {
            list = new ArrayList<>(owned);
        }
        purchasesListener.onPurchasesResponse(new IapResult(IapResult.OK, "ok"), list);
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        boolean removed;
        synchronized (PurchaseClient.class) {
            removed = owned.remove(params.purchaseData);
        }
        IapResult result = removed ? new IapResult(IapResult.OK, "ok") : new IapResult(8, "item not owned");
        consumeListener.onConsumeResponse(result, params.purchaseData);
    }
}
