/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk.iap), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.gaa.sdk.iap;

public interface QueryPurchasesListener {
    void onPurchasesResponse(IapResult iapResult, java.util.List<PurchaseData> purchases);
}
