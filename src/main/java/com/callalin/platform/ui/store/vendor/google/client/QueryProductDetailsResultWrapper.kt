package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.UnfetchedProduct

/**
 * Result of a product details query: the billing result, the fetched product details
 * and the products that could not be fetched.
 */
data class QueryProductDetailsResultWrapper(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>,
    val unfetchedProductList: List<UnfetchedProduct>
)
