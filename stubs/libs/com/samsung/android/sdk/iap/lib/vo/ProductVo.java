/*
 * Stand-in for the Samsung IAP client library (com.samsung.android.sdk.iap.lib), which Maven Central does not
 * serve (it ships only from the vendor's site). Called members only, written from this project's callers.
 */
package com.samsung.android.sdk.iap.lib.vo;

public final class ProductVo {
    private final String itemId;

    public ProductVo(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public String dump() {
        return "itemId=" + itemId;
    }
}
