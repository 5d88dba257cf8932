/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener (19.x): the two
 * callbacks the app overrides, both doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
