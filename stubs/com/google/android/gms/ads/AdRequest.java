/*
 * Plain stand-in for the Google Mobile Ads library (com.google.android.gms.ads, not served here):
 * an ad request.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
