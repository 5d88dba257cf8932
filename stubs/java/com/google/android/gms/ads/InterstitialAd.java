/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.InterstitialAd (19.x), as in
 * test mode: loadAd loads a test ad on the main looper after the call returns and tells the
 * listener set by then; show() displays nothing, it logs "interstitial shown" (tag "Ads").
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    /** Like the real SDK, an ad is shown once per load; without a loaded ad nothing happens. */
    public void show() {
        if (!loaded) {
            Log.w("Ads", "interstitial not loaded, not shown");
            return;
        }
        // No onAdOpened or onAdClosed reaches the listener, unlike the real SDK.
        loaded = false;
        Log.i("Ads", "interstitial shown");
    }
}
