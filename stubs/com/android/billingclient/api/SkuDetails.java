/*
 * Plain stand-in for the Google Play Billing library (com.android.billingclient.api, not served
 * here): a product offered for sale.
 */
package com.android.billingclient.api;

public final class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    String getSku() {
        return sku;
    }
}
