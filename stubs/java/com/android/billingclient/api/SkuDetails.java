/*
 * Stand-in for Google Play Billing (com.android.billingclient.api); the store is not rebuilt.
 * One product of the catalog (catalog.json beside this file).
 */
package com.android.billingclient.api;

public class SkuDetails {
    private String productId;
    private long price_amount_micros;
    private String original_price;
    private String price_currency_code;

    public String getSku() {
        return productId;
    }

    public long getPriceAmountMicros() {
        return price_amount_micros;
    }

    public String getOriginalPrice() {
        return original_price;
    }

    public String getPriceCurrencyCode() {
        return price_currency_code;
    }
}
