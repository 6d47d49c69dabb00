/*
 * Stand-in for Google Play Billing (com.android.billingclient.api); the store is not rebuilt.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistory);
}
