/*
 * Plain stand-in for the Google Mobile Ads library (com.google.android.gms.ads, not served here):
 * an interstitial ad. There is no ad service here, so a load request ends on the main thread
 * without an ad, and nothing is ever shown (so the listener is never told of a close).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * No ad unit id check here, unlike the library, which throws when none was set before loadAd.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        handler.post(() -> loading = false);
    }
}
