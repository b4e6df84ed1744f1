/*
 * Stand-in for the ONE store IAP client library (com.gaa.sdk.iap), which Maven Central does not serve.
 * Called members only, written from this project's callers.
 */
package com.gaa.sdk.iap;

public final class PurchaseFlowParams {
    final String productId;

    private PurchaseFlowParams(String productId) {
        this.productId = productId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Only the product id matters to the stand-in; the other values are accepted and dropped. */
    public static final class Builder {
        private String productId;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            return this;
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public Builder setPromotionApplicable(boolean promotionApplicable) {
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            return this;
        }

        public Builder setQuantity(int quantity) {
            return this;
        }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(productId);
        }
    }
}
