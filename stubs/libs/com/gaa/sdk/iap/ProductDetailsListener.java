/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk.iap), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.gaa.sdk.iap;

public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult iapResult, java.util.List<ProductDetail> productDetails);
}
