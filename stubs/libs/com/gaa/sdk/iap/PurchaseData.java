/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk.iap), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.gaa.sdk.iap;

/** A purchase the store holds for this user; state 0 is purchased. */
public final class PurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    PurchaseData(String productId, String purchaseToken, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "PurchaseData(productId=" + productId + ", purchaseToken=" + purchaseToken + ", purchaseState=" + purchaseState + ")";
    }
}
