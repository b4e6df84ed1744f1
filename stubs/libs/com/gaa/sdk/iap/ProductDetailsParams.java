/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk.iap), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.gaa.sdk.iap;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetailsParams {
    final List<String> productIds;
    final String productType;

    private ProductDetailsParams(List<String> productIds, String productType) {
        this.productIds = productIds;
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> productIds = new ArrayList<>();
        private String productType;

        public Builder setProductIdList(List<String> productIds) {
            this.productIds.clear();
            this.productIds.addAll(productIds);
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(new ArrayList<>(productIds), productType);
        }
    }
}
