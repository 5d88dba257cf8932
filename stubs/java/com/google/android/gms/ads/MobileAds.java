/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.MobileAds (19.x): keeps the
 * request configuration in memory; initialize only logs it, as no ad network is contacted.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static RequestConfiguration configuration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return configuration;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }

    public static void initialize(Context context) {
        Log.i("Ads", "initialized in test mode with " + configuration);
    }
}
