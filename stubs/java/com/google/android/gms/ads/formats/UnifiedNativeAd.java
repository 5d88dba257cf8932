/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.UnifiedNativeAd
 * (19.x): a loaded native ad's texts, made by the AdLoader stand-in.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    private final String headline;
    private final String advertiser;

    public UnifiedNativeAd(String headline, String advertiser) {
        this.headline = headline;
        this.advertiser = advertiser;
    }

    public String getHeadline() {
        return headline;
    }

    /** May be null: the advertiser is optional in a native ad. */
    public String getAdvertiser() {
        return advertiser;
    }

    /** A test ad holds nothing to free. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
