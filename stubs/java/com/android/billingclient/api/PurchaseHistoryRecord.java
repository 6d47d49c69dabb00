/*
 * Stand-in for Google Play Billing (com.android.billingclient.api); the store is not rebuilt.
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String purchaseToken;

    PurchaseHistoryRecord(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
