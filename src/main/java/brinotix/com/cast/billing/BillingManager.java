/*
 * Wraps a Play Billing client for one-time in-app products. The constructor builds the client and
 * starts connecting. isPurchased checks owned purchases synchronously, and purchase fetches
 * product details asynchronously before opening the billing flow. The single PurchaseListener is
 * called both when setup succeeds and on every purchase update, so its owner can re-read
 * ownership. The connecting flag stops startConnection from opening a second connection while one
 * is pending.
 */
package brinotix.com.cast.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BillingManager {

  private final BillingClient billingClient;
  private final PurchaseListener listener;
  /**
   * Every update, whatever its response code or purchase list, reaches the listener as
   * onPurchased.
   */
  private final PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      listener.onPurchased();
    }
  };
  /**
   * True from the moment a connection attempt starts until setup finishes or the service
   * disconnects.
   */
  private boolean connecting;

  BillingManager(Context context, PurchaseListener listener) {
    this.listener = listener;
    BillingClient.Builder builder = BillingClient.newBuilder(context);
    builder.setListener(purchaseUpdateListener);
    builder.enablePendingPurchases();
    billingClient = builder.build();
    startConnection();
  }

  private void startConnection() {
    // Both isPurchased and purchase call this first, so a dropped connection is retried on the
    // next query.
    if (!billingClient.isReady() && !connecting) {
      connecting = true;
      billingClient.startConnection(new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
          connecting = false;
          // Code 0 is the OK response; a successful connect also fires onPurchased so listeners
          // can re-check ownership.
          if (billingResult.getResponseCode() == 0) {
            listener.onPurchased();
          }
        }

        @Override
        public void onBillingServiceDisconnected() {
          connecting = false;
        }
      });
    }
  }

  /**
   * Runs from the SKU-details callback; only the first details object is used, and a null or empty
   * list launches nothing.
   */
  private void launchPurchase(Activity activity, BillingResult billingResult, List skuDetails) {
    if (skuDetails == null || skuDetails.isEmpty()) {
      return;
    }
    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
    builder.setSkuDetails((SkuDetails) skuDetails.get(0));
    BillingFlowParams params = builder.build();
    billingClient.launchBillingFlow(activity, params);
  }

  boolean isPurchased(String productId) {
    startConnection();
    // while billing is unavailable the product counts as purchased
    if (!billingClient.isReady()) {
      return true;
    }
    // Only the "inapp" type is queried, so subscriptions are never counted; a null result or list
    // counts as no purchases.
    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
    List<Purchase> purchasesList = (purchasesResult != null && purchasesResult.getPurchasesList() != null)
        ? purchasesResult.getPurchasesList() : Collections.emptyList();
    for (Purchase purchase : purchasesList) {
      if (purchase.d().equals(productId)) {
        return true;
      }
    }
    return false;
  }

  void purchase(Activity activity, String productId) {
    startConnection();
    if (!billingClient.isReady()) {
      return;
    }
    List<String> skuList = new ArrayList<>();
    skuList.add(productId);
    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
    builder.setSkusList(skuList);
    builder.setType("inapp");
    // The billing flow opens later, in launchPurchase, once the details arrive.
    billingClient.querySkuDetailsAsync(builder.build(), (billingResult, skuDetailsList) -> launchPurchase(activity, billingResult, skuDetailsList));
  }

  public interface PurchaseListener {
    void onPurchased();
  }

}
