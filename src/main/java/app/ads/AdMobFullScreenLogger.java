/*
 * A full-screen content callback that runs the base AdMob handlers and then logs clicks,
 * impressions and show events under one tag. Subclasses add dismiss and failure handling on top.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

public class AdMobFullScreenLogger extends FullScreenContentCallback {
    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Log.i("AdMobInterstitialFullSc", "onAdClicked: ");
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        Log.i("AdMobInterstitialFullSc", "onAdImpression::");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        Log.i("AdMobInterstitialFullSc", "onAdShowedFullScreenContent::");
    }
}
