// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdView: a banner view,
// placed in a layout with app:adUnitId. A load with an ad unit id fills; its result reaches the
// AdListener later on the main thread, as the SDK delivers it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String ns = "http://schemas.android.com/apk/res-auto";
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ns, "adUnitId", 0);
        adUnitId = resId != 0 ? context.getString(resId) : attrs == null ? null : attrs.getAttributeValue(ns, "adUnitId");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit ID.", MobileAds.ERROR_DOMAIN));
            } else {
                adListener.onAdLoaded();
            }
        });
    }
}
