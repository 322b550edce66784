/*
 * Plain stand-in for the Google Mobile Ads library (com.google.android.gms.ads, not served here):
 * the interstitial's event listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
