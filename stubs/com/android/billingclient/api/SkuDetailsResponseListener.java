/*
 * Plain stand-in for the Google Play Billing library (com.android.billingclient.api, not served
 * here): the product query listener.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
