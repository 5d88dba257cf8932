/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest (19.x): the app
 * only builds empty requests, so it carries no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
