/*
 * Exposes the single "remove_ads" product through BillingManager and passes its callbacks on to
 * any number of registered listeners, which are notified on a successful connect as well as on
 * purchase updates.
 */
package brinotix.com.cast.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdsManager {

  private final BillingManager billing;
  private final List<RemoveAdsListener> listeners = new ArrayList<RemoveAdsListener>();
  /**
   * Iterates the live list, so a listener must not add or remove listeners from inside
   * onRemoveAdsPurchased.
   */
  private final BillingManager.PurchaseListener internalListener = new BillingManager.PurchaseListener() {
    @Override
    public void onPurchased() {
      for (RemoveAdsListener listener : listeners) {
        listener.onRemoveAdsPurchased();
      }
    }
  };

  public RemoveAdsManager(Context context) {
    billing = new BillingManager(context, internalListener);
  }

  public void addListener(RemoveAdsListener listener) {
    listeners.add(listener);
  }

  public void purchaseRemoveAds(Activity activity) {
    billing.purchase(activity, "remove_ads");
  }

  public boolean isRemoveAdsPurchased() {
    return billing.isPurchased("remove_ads");
  }

  public void removeListener(RemoveAdsListener listener) {
    listeners.remove(listener);
  }

  public interface RemoveAdsListener {

    void onRemoveAdsPurchased();

  }

}
