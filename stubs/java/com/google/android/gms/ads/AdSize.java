// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdSize: a banner size. The
// anchored adaptive banner is as wide as asked and about 15% of the screen height tall, between
// 50 and 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeightDp * 0.15f))));
    }
}
