/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.UnifiedNativeAdView
 * (19.x): the frame around a native ad's views in the layout; it only records its media view and
 * the ad it shows.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        // Unlike the real view, tracks no impressions.
        nativeAd = ad;
        setContentDescription(ad == null ? null : ad.getHeadline());
    }
}
