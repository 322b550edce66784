/*
 * Plain stand-in for the Google Play Billing library (com.android.billingclient.api, not served
 * here): the connection listener.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
