/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdLoader (19.x), as in test
 * mode: every requested native ad is a test ad, delivered one callback each on the main looper
 * after the load call returns. isLoading() stays true until the last requested ad is delivered.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private int pending;

    private AdLoader(Builder builder) {
        nativeListener = builder.nativeListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, int count) {
        pending += count;
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            handler.post(() -> {
                pending--;
                UnifiedNativeAd ad = new UnifiedNativeAd("Test Ad", "Google");
                Log.i("Ads", "native ad delivered: " + ad.getHeadline());
                if (nativeListener != null)
                    nativeListener.onUnifiedNativeAdLoaded(ad);
            });
        }
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;

        /**
         * This stub ignores the context and ad unit id; the real SDK requests ads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        /** Test ads never fail, so the listener is never called. */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
