/*
 * Manages one interstitial ad. The constructor sets its unit id and a listener that requests a
 * fresh ad each time the shown one closes, and refresh starts a load on demand. Loading is skipped
 * once remove-ads is purchased or while a request is still pending.
 */
package brinotix.com.cast.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vicastnes.R;

import brinotix.com.cast.billing.RemoveAdsManager;

public class AdController {

    private final InterstitialAd interstitial;

    private final RemoveAdsManager settings;

    public AdController(Context context, RemoveAdsManager settings) {
        this.settings = settings;
        interstitial = new InterstitialAd(context);

        interstitial.setAdUnitId(context.getString(R.string.ad_unit_id));

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });

    }

    private void loadInterstitial() {
        Log.d("AdController", "try to load new interstitial");
        // The constructor never loads, so the first ad is requested only by refresh.
        if (!settings.isRemoveAdsPurchased() && !interstitial.isLoading()) {
            Log.d("AdController", "load new interstitial");
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public void refresh() {
        loadInterstitial();
    }
}
