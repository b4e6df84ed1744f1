/*
 * Stand-in for the Samsung IAP client library (com.samsung.android.sdk.iap.lib), which Maven Central does not
 * serve (it ships only from the vendor's site). Called members only, written from this project's callers.
 */
package com.samsung.android.sdk.iap.lib.vo;

public final class PurchaseVo {
    private final String itemId;
    private final String purchaseId;

    public PurchaseVo(String itemId, String purchaseId) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String dump() {
        return "itemId=" + itemId + ", purchaseId=" + purchaseId;
    }
}
