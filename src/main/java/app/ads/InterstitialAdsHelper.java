/*
 * Keeps up to three AdMob interstitials, one per placement (game over, game restart, home), each
 * in its own field with its own loading flag. Each slot's load method requests an ad only when
 * that slot is empty and not loading, and the shared loader fails fast without consent. Show
 * methods pass the slot's ad to showInterstitial, which installs a callback that empties the slot
 * on dismiss or show failure, logs a placement event and reports the outcome. This class never
 * reloads after a show, so the load method must be called again. Load and show outcomes are also
 * logged as events through MainActivity.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;
import com.testing.game.MyApp;

import app.callback.ResultCallback;

import java.util.Objects;

public class InterstitialAdsHelper { private final ConsentManager consentManager = ConsentManager.getInstance(MyApp.getInstance());
    private static InterstitialAdsHelper instance;
    /**
     * Built on the application context in the constructor. This class only dismisses it, in
     * releaseAds, and never shows it.
     */
    private ProgressDialog progressDialog;
    private InterstitialAd gameOverAd = null;
    private InterstitialAd gameRestartAd = null;
    private InterstitialAd homeAd = null;
    /**
     * Per-slot in-flight flags. Each is set before a request and cleared by both onLoaded and
     * onFailure, so at most one request per slot runs at a time.
     */
    private boolean isLoadingGameOver = false;
    private boolean isLoadingGameRestart = false;
    private boolean isLoadingHome = false;

    private InterstitialAdsHelper() {
        this.progressDialog = new ProgressDialog(MyApp.getInstance());
        this.progressDialog.setMessage("Please wait...");
        Log.d("InterstitialAdsHelper", "InterstitialAdsHelper: object created");
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Synchronized lazy creation, so every caller shares the same three slots.
     */
    public synchronized static InterstitialAdsHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialAdsHelper();
        }
        return instance;
    }

    /**
     * Turns AdMob's load callback into onLoaded, or onFailure with a formatted message. Each path
     * ends in exactly one of the two, which the slot methods rely on to clear their loading flag.
     */
    private void loadInterstitial(String id, final InterstitialLoadCallback callback) {
        // Without consent no request is made, and onFailure runs so the slot's loading flag is cleared.
        if (!consentManager.canRequestAds()) {
            callback.onFailure("consent not granted");
            return;
        }
        // Create the InterstitialAdLoadCallback that is called when the ad loading is complete.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                MyApp.getInstance(),
                id,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    // The onAdLoaded() method is called when the ad has loaded and is ready to be shown.
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        callback.onLoaded(interstitialAd);
                    }

                    @Override
                    // The onAdFailedToLoad() method is called in case of an error.
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        adError.getDomain(), adError.getCode(), adError.getMessage());
                        callback.onFailure(error);
                    }
                });
    }

    private boolean showInterstitial(Activity activity, InterstitialAd interstitial, ResultCallback<Boolean> resultCallback,
                                     Runnable onDismiss, AdPlacement placement) {
        // Returns false without touching the ad when there is none or the activity cannot host it.
        // showGameOverAd and showHomeAd then report false themselves, while showGameRestartAd
        // hands the false back to its caller.
        if (interstitial == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // The callback is set before showing so that dismissal and failure are both caught. Each
        // runs onDismiss first to empty the slot, so a later load for that placement can fetch a
        // new ad.
        interstitial.setFullScreenContentCallback(
                new AdMobFullScreenLogger() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        onDismiss.run();
                        // Objects.equals keeps a null placement from throwing; in that case no
                        // event is logged.
                        if (Objects.equals(placement, AdPlacement.HOME_SCREEN)) {
                            MainActivity.getInstance().logEvent("AdInterHomeDismissed",
                                    "");
                        } else if (Objects.equals(placement, AdPlacement.GAME_OVER)) {
                            MainActivity.getInstance().logEvent("AdInterGameOverDismissed",
                                    "");
                        } else if (Objects.equals(placement, AdPlacement.GAME_RESTART)) {
                            MainActivity.getInstance().logEvent("AdInterGameRestartDismissed",
                                    "");
                        }

                        if (resultCallback != null) {
                            resultCallback.onResult(true);
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        onDismiss.run();
                        if (Objects.equals(placement, AdPlacement.HOME_SCREEN)) {
                            MainActivity.getInstance().logEvent("AdInterHomeShowFailed",
                                    adError.getMessage());
                        } else if (Objects.equals(placement, AdPlacement.GAME_OVER)) {
                            MainActivity.getInstance().logEvent("AdInterGameOverShowFailed",
                                    adError.getMessage());
                        } else if (Objects.equals(placement, AdPlacement.GAME_RESTART)) {
                            MainActivity.getInstance().logEvent("AdInterGameRestartShowFailed",
                                    adError.getMessage());
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                    }
                });
        // Showing is posted to the UI thread, so true means the show was scheduled, not that the
        // ad appeared. The real outcome arrives later through resultCallback.
        activity.runOnUiThread(() -> showAd(interstitial, activity));
        return true;
    }

    public void loadGameOverAd() {
        // Skips the request when an ad is already cached or a request is pending, so repeated
        // calls do not stack requests.
        if (gameOverAd == null && !isLoadingGameOver) {
            isLoadingGameOver = true;
            loadInterstitial(MyApp.getInstance().getString(R.string.admob_interstitialId),
                    new InterstitialLoadCallback() {
                        @Override
                        public void onLoaded(InterstitialAd interstitialAd) {
                            Log.d("InterstitialAdsHelper", "GameOverInterstitial.onLoaded: ");
                            gameOverAd = interstitialAd;
                            isLoadingGameOver = false;
                            MainActivity.getInstance().logEvent("AdInterGameOverLoaded",
                                    "");
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.d("InterstitialAdsHelper", "GameOverInterstitial.onFailure: " + error);
                            // Clearing the flag on failure, including the no-consent case, lets
                            // the next loadGameOverAd call retry.
                            gameOverAd = null;
                            isLoadingGameOver = false;
                            MainActivity.getInstance().logEvent("AdInterGameOverLoadFailed",
                                    error);
                        }
                    });
        }

    }

    /**
     * Same guard-and-fill pattern as loadGameOverAd, using the game restart ad unit string.
     */
    public void loadGameRestartAd() {
        if (gameRestartAd == null && !isLoadingGameRestart) {
            isLoadingGameRestart = true;
            loadInterstitial(MyApp.getInstance().getString(R.string.admob_GameRestart_Interstitial),
                    new InterstitialLoadCallback() {
                        @Override
                        public void onLoaded(InterstitialAd interstitialAd) {
                            Log.d("InterstitialAdsHelper", "GameRestartInterstitial.onLoaded: ");
                            gameRestartAd = interstitialAd;
                            isLoadingGameRestart = false;
                            MainActivity.getInstance().logEvent("AdInterGameRestartLoaded",
                                    "");
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.d("InterstitialAdsHelper", "GameRestartInterstitial.onFailure: " + error);
                            gameRestartAd = null;
                            isLoadingGameRestart = false;
                            MainActivity.getInstance().logEvent("AdInterGameRestartLoadFailed",
                                    error);
                        }
                    });
        }

    }


    /**
     * Unlike the other two loaders, this one logs an event when it skips because a home ad is
     * already cached or loading.
     */
    public void loadHomeAd() {

        if (homeAd == null && !isLoadingHome) {
            isLoadingHome = true;
            loadInterstitial(MyApp.getInstance().getString(R.string.admob_homeScreenInterstitial),
                    new InterstitialLoadCallback() {
                        @Override
                        public void onLoaded(InterstitialAd interstitialAd) {
                            Log.d("InterstitialAdsHelper", "HomeInterstitial.onLoaded: ");
                            homeAd = interstitialAd;
                            isLoadingHome = false;
                            MainActivity.getInstance().logEvent("AdInterHomeLoaded",
                                    "");
                        }

                        @Override
                        public void onFailure(String error) {
                            Log.d("InterstitialAdsHelper", "HomeInterstitial.onFailure: " + error);
                            homeAd = null;
                            isLoadingHome = false;
                            MainActivity.getInstance().logEvent("AdInterHomeLoadError",
                                    error);
                        }
                    });
        } else {
            MainActivity.getInstance().logEvent("AdInterHomeLoadReturn",
                    "");
        }

    }

    public void releaseAds() {

        // Drops all three cached ads under the instance lock and hides the dialog. Loading flags
        // are left as they are, so a pending load still fills its slot when it completes.
        synchronized (this) {
            gameOverAd = null;
            homeAd = null;
            gameRestartAd = null;
            dismissProgressDialog();
        }
    }

    public void showGameOverAd(Activity activity, ResultCallback<Boolean> resultCallback) {
        // Logs AdInterGameOverShown when the show is scheduled. When nothing was scheduled, the
        // callback gets false at once, so it receives a result on both paths.
        boolean isShown = showInterstitial(activity, gameOverAd, resultCallback,
                this::clearGameOverAd, AdPlacement.GAME_OVER);
        if (isShown) {
            MainActivity.getInstance().logEvent("AdInterGameOverShown",
                    "");
        }

        if (!isShown && resultCallback != null) {
            resultCallback.onResult(false);
        }
    }

    public void showHomeAd(Activity activity, ResultCallback<Boolean> resultCallback) {
        // Same flow as showGameOverAd, applied to the home slot and logging the AdInterHomeShown
        // event.
        boolean isShown = showInterstitial(activity, homeAd, resultCallback,
                this::clearHomeAd, AdPlacement.HOME_SCREEN);

        if (isShown) {
            MainActivity.getInstance().logEvent("AdInterHomeShown",
                    "");
        }

        if (!isShown && resultCallback != null) {
            resultCallback.onResult(false);
        }

    }

    private static void showAd(InterstitialAd interstitialAd, Activity activity) {
        interstitialAd.show(activity);
    }

    private void clearGameOverAd() {
        this.gameOverAd = null;
    }

    private void clearGameRestartAd() {
        this.gameRestartAd = null;
    }

    private void clearHomeAd() {
        this.homeAd = null;
    }

    /**
     * Returns the scheduling result instead of reporting false to resultCallback, so the caller
     * must handle a false itself. No shown event is logged here.
     */
    public boolean showGameRestartAd(Activity activity, ResultCallback<Boolean> resultCallback) {
        return showInterstitial(activity, gameRestartAd, resultCallback,
                this::clearGameRestartAd, AdPlacement.GAME_RESTART);
    }

    /**
     * Two-outcome contract used by loadInterstitial; each loader passes an implementation that
     * fills or clears its own slot.
     */
    private interface InterstitialLoadCallback {
        void onLoaded(InterstitialAd interstitialAd);

        void onFailure(String error);
    }
}
