// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener: banner
// (AdView) load events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
