/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.formats.MediaView (19.x): an
 * empty frame in the layout; test ads have no media to show in it.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
