/*
 * Plain stand-in for the Google Play Billing library (com.android.billingclient.api, not served
 * here): the purchase-update listener.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
