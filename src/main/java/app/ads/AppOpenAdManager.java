package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MyApp;

import app.gameutil.ErrorReporter;
import app.listener.AdShowCallback;

import java.util.Date;

/**
 * Keeps at most one app open ad. It loads only when consent allows and treats the ad as
 * unavailable once it is four hours old.
 */
public class AppOpenAdManager {

    /**
     * This field is static, so every new instance overwrites the ad unit id for all instances.
     */
    private static String appOpenAdId = null;
    private final ConsentManager consentManager = ConsentManager.getInstance(MyApp.getInstance());
    private AppOpenAd appOpenAd = null;
    private boolean isLoading = false;
    public boolean isShowing = false;

    private long loadTime = 0;

    /**
     * Constructor.
     */
    public AppOpenAdManager(Context context) {
        appOpenAdId = context.getString(R.string.admob_appOpenId);
    }

    /**
     * Request an ad.
     */
    public void loadAd(Context context) {
        // Do not load ad if there is an unused ad, one is already loading, or user cannot request ads
        if (!isLoading && !isAdAvailable() && context != null && consentManager.canRequestAds()) {
            // Set before the asynchronous load, so a second call made before either callback
            // arrives does not start a duplicate request.
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context,
                    appOpenAdId,
                    request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when an app open ad has loaded.
                            appOpenAd = ad;
                            isLoading = false;
                            // Load time in epoch milliseconds; wasLoadedWithinHours measures the
                            // ad's age against it.
                            loadTime = (new Date()).getTime();
                            Log.d("AppOpenAdManager", "onAdLoaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when an app open ad has failed to load.
                            isLoading = false;

                            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(final Activity activity, AdShowCallback callback) {
        // A null activity also returns here, with the same log message, and the callback is not
        // called.
        if (isShowing || activity == null) {
            Log.d("AppOpenAdManager", "The app open ad is already showing.");
            return;
        }
        // If the app open ad is not available yet, report it and start loading one.
        if (!isAdAvailable()) {
            Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
            if (callback != null) {
                // The callback gets false at once; it is not called again when the load started
                // below finishes.
                callback.onComplete(false);
            }
            if (consentManager.canRequestAds()) {
                loadAd(activity);
            }
            return;
        }

        // Set the full screen callback before showing the ad.
        Log.d("AppOpenAdManager", "Will show ad.");
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        appOpenAd = null;
                        // Clearing isShowing here and in the failure path is what lets
                        // showAdIfAvailable show a later ad.
                        isShowing = false;

                        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                        if (callback != null) {
                            callback.onComplete(true);
                        }
                        if (consentManager.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when the ad failed to show.
                        appOpenAd = null;
                        isShowing = false;
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.toString());
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                        if (consentManager.canRequestAds()) {
                            loadAd(activity);
                        }
                        // A failure while reporting is swallowed so it cannot escape from the SDK
                        // callback.
                        try {
                            ErrorReporter.getInstance().logMessage("AppOpenAd:" + adError.toString());
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when the ad is shown.
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                    }
                });
        // Set before show, so a call made while the ad is opening returns early.
        isShowing = true;
        appOpenAd.show(activity);
    }

    private boolean isAdAvailable() {
        // An ad that has expired counts as unavailable, so loadAd will replace it even though the
        // reference is still set.
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    private boolean wasLoadedWithinHours(long hours) {
        // Example: an ad loaded 3 h 59 min ago gives 14,340,000 ms, which is less than 4 ×
        // 3,600,000 = 14,400,000, so it is still fresh. Exactly four hours counts as stale.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }
}
