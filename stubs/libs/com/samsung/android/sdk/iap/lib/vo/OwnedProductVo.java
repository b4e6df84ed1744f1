/*
 * Stand-in for the Samsung IAP client library (com.samsung.android.sdk.iap.lib), which Maven Central does not
 * serve (it ships only from the vendor's site). Called members only, written from this project's callers.
 */
package com.samsung.android.sdk.iap.lib.vo;

/** An item the account owns; the stand-in's items are all consumable. */
public final class OwnedProductVo {
    private final String itemId;
    private final String purchaseId;

    public OwnedProductVo(String itemId, String purchaseId) {
        this.itemId = itemId;
        this.purchaseId = purchaseId;
    }

    public Boolean getIsConsumable() {
        return Boolean.TRUE;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    @Override
    public String toString() {
        return "OwnedProductVo(itemId=" + itemId + ", purchaseId=" + purchaseId + ")";
    }
}
