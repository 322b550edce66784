/*
 * Plain stand-in for the Google Play Billing library (com.android.billingclient.api, not served
 * here): a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    /** The purchased product id. */
    public String d() {
        return sku;
    }

    public static final class PurchasesResult {

        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
