/*
 * Stand-in for the Google Mobile Ads SDK's banner com.google.android.gms.ads.AdView (19.x): a plain
 * view inflated from the layout; loadAd delivers a test banner on the main looper and logs it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Nothing is drawn, unlike the real banner.
        new Handler(Looper.getMainLooper()).post(() -> {
            setContentDescription("Test Ad");
            Log.i("Ads", "banner ad delivered");
        });
    }
}
