/*
 * Plain stand-in for the Google Play Billing library (com.android.billingclient.api, not served
 * here): the billing client. It connects at once and answers unpaid: the store holds no
 * purchase and launchBillingFlow buys nothing. The only way a purchase ever appears is a test's
 * own call to addPurchaseForTest, which records it in this app's data and tells every connected
 * client, as a completed purchase would.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final String PURCHASES = "billing_stand_in_purchases";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    private final SharedPreferences purchases;
    private final PurchasesUpdatedListener listener;
    // Held here because SharedPreferences keeps its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener purchaseRecorded;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.purchases = context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE);
        this.listener = listener;
        this.purchaseRecorded = (prefs, key) -> {
            if (ready) {
                listener.onPurchasesUpdated(new BillingResult(OK), queryPurchases("inapp").getPurchasesList());
            }
        };
        purchases.registerOnSharedPreferenceChangeListener(purchaseRecorded);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test-only: records a purchase of sku in this app's data. Nothing else ever adds one.
     */
    public static void addPurchaseForTest(Context context, String sku) {
        context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects at once; the listener hears of it on the main thread, as from a service. */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        new Handler(Looper.getMainLooper()).post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK)));
    }

    /**
     * skuType is ignored and every recorded sku comes back; the library returns only purchases of
     * that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (String sku : purchases.getAll().keySet()) {
            list.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(list);
    }

    /**
     * Answers synchronously with a SkuDetails for every requested id, known or not; the library
     * queries the store asynchronously and leaves out unknown ids.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(OK), details);
    }

    /** Buys nothing: the flow ends as cancelled, with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "billing flow for " + params.getSkuDetails().getSku() + ": nothing bought");
        BillingResult result = new BillingResult(USER_CANCELED);
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op; the library's build throws when this call or a listener is missing, while build
         * here checks neither.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
