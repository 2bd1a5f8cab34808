/*
 * Manages one cached AdMob rewarded ad and a "Please wait" dialog around loading and showing it.
 * show stores the reward callback and sets showWhenLoaded. With an ad cached, it installs
 * full-screen handlers and posts showRewardedAd to the UI thread; otherwise it posts
 * loadRewardedAd, whose success path calls show again while showWhenLoaded is still set. The
 * cached ad is cleared once handed to AdMob, restored if showing fails, and a fresh load starts
 * after dismissal.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;
import com.testing.game.MyApp;

import app.gameutil.ErrorReporter;

public class RewardedVideoManager {

    private static RewardedVideoManager instance;
    /**
     * Marks a pending request to show. It makes loadRewardedAd display the dialog and makes a
     * successful load show the ad at once. Every end of a show or failure resets it.
     */
    boolean showWhenLoaded = false;
    /**
     * Set after RewardedAd.load is called and cleared in both load callbacks, so a second request
     * cannot start while one is in flight.
     */
    boolean isLoading = false;
    ProgressDialog progressDialog;
    private RewardCallback rewardCallback;
    private RewardedAd rewardedAd;

    /**
     * The dialog is created only when MainActivity exists and is alive; otherwise it stays null
     * until showProgressDialog builds one.
     */
    private RewardedVideoManager() {
        try {
            Activity activity = MainActivity.getInstance();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                progressDialog = new ProgressDialog(MainActivity.getInstance());
                progressDialog.setMessage("Please wait...");
            }
        } catch (Exception e) {
            Log.d("RewardedVideo", "RewardedVideo: exception:" + e.getMessage());
        }
    }

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }


    private void onUserEarnedReward(RewardItem item) {
        if (rewardCallback != null) {
            rewardCallback.onRewardEarned();
        }
    }

    private void showRewardedAd(MainActivity activity) {
        // When isActive() is false, the ad stays cached and the callback reports a failure.
        RewardedAd ad = rewardedAd;
        if (ad == null) {
            return;
        }
        if (activity.isActive()) {
            // Cleared before show so another show call cannot reuse the same ad.
            // onAdFailedToShowFullScreenContent puts it back from its captured copy.
            rewardedAd = null;
            ad.show(activity,
                    this::onUserEarnedReward);
        } else {
            showWhenLoaded = false;
            dismissProgressDialog();
            if (rewardCallback != null) {
                rewardCallback.onAdFailed();
            }
        }
    }

    private void showProgressDialogOnUi(MainActivity activity) {
        if (activity.isActive()) {
            progressDialog.show();
        }
    }

    private void showProgressDialog() {
        try {
            // A dialog that is not showing is rebuilt against the current MainActivity; a dialog
            // that is already showing is left alone.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(MainActivity.getInstance());
                progressDialog.setMessage("Please wait...");
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                MainActivity activity = MainActivity.getInstance();
                // The show is posted to the UI thread and skipped when the activity is not active.
                // Any exception, such as a null activity, is logged instead of thrown.
                activity.runOnUiThread(() -> showProgressDialogOnUi(activity));

            }
        } catch (Exception e) {
            String msg = "showPd: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("RewardedVideo", msg);
        }
    }

    void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.d("RewardedVideo", "dismissPd: Exception:" + e.getMessage());
        }
    }

    public void loadRewardedAd() {
        // Returns early while a request is pending, and no dialog is shown in that case.
        if (isLoading) {
            return;
        }

        if (showWhenLoaded) {
            showProgressDialog();
        }
        ConsentManager consentManager = ConsentManager.getInstance(MyApp.getInstance());
        if (rewardedAd == null && consentManager.canRequestAds() && !isLoading) {
            String rewardedId = MyApp.getInstance().getString(R.string.admob_rewardedId);
            AdRequest adRequest = new AdRequest.Builder().build();

            // isLoading is set right after this call returns; both callbacks clear it.
            RewardedAd.load(MyApp.getInstance(), rewardedId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    super.onAdLoaded(ad);
                    Log.i("RewardedVideo", "Rewarded.onAdLoaded." + ad.toString());
                    isLoading = false;
                    rewardedAd = ad;
                    if(rewardCallback != null){
                        rewardCallback.onAdLoaded();
                    }
                    // When a show was requested, calling show again finds the cached ad and takes
                    // the ready path; otherwise only the dialog is closed.
                    if (showWhenLoaded) {
                        showWhenLoaded = false;
                        RewardedVideoManager.this.show(MainActivity.getInstance(), rewardCallback);
                    } else {
                        dismissProgressDialog();
                    }

                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.i("RewardedVideo", "Rewarded.onAdFailedToLoad." + loadAdError.toString());
                    isLoading = false;
                    showWhenLoaded = false;
                    dismissProgressDialog();
                    rewardedAd = null;
                    if (rewardCallback != null) {
                        rewardCallback.onAdFailed();
                    }
                }
            });
            isLoading = true;
        } else if (showWhenLoaded && rewardedAd == null) {
            showWhenLoaded = false;
            dismissProgressDialog();
            if (rewardCallback != null) {
                rewardCallback.onAdFailed();
            }
        }
    }

    /**
     * Does nothing for a missing or finishing activity; otherwise loading runs on the UI thread.
     */
    public void loadRewardedAdOnUi(MainActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(
                this::loadRewardedAd);
    }


    /**
     * Shows the rewarded ad, or starts loading one if none is ready.
     */
    public void show(MainActivity activity, RewardCallback rewardCallback) {

        try {
            // The callback is replaced on every call, so only the latest caller receives events.
            this.rewardCallback = rewardCallback;
            showWhenLoaded = true;
            if (rewardedAd != null) {

                if (rewardCallback != null) {
                    rewardCallback.onAdReady();
                }
                // Handlers are attached before the show is posted, so each show outcome reaches
                // this class.
                setFullScreenCallback();
                activity.runOnUiThread(
                        () -> showRewardedAd(activity));
            } else {
                if (rewardCallback != null) {
                    rewardCallback.onAdLoading();
                }
                loadRewardedAdOnUi(activity);
            }


        } catch (Exception e) {
            // Failures such as a null activity are logged rather than thrown, and the callback is
            // not told.
            String msg = "RewardedVideo.show: " + e.getMessage();
            ErrorReporter.getInstance().logError("RewardedVideo", msg);
        }
    }

    private void setFullScreenCallback() {
        // Captured because showRewardedAd clears the field before showing; the failure handler
        // uses this copy to put the unshown ad back.
        final RewardedAd shownAd = rewardedAd;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                dismissProgressDialog();
                showWhenLoaded = false;

                if (rewardCallback != null) {
                    rewardCallback.onAdDismissed();
                }
                // The callback is cleared before loadRewardedAd, so the background reload reports
                // to no one. showWhenLoaded is already false, so the reload shows no dialog and
                // does not auto-show.
                rewardedAd = null;
                rewardCallback = null;
                loadRewardedAd();
                Log.i("RewardedVideo",
                        "setRewardedFullScreenContentCallback.onAdDismissedFullScreenContent::");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.i("RewardedVideo",
                        "setRewardedFullScreenContentCallback.onAdFailedToShowFullScreenContent::" + adError.getMessage());
                showWhenLoaded = false;
                dismissProgressDialog();
                // Restores the ad only if no newer ad has taken the field.
                if (rewardedAd == null) {
                    rewardedAd = shownAd;
                }
                if (rewardCallback != null) {
                    rewardCallback.onAdFailed();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("RewardedVideo", "setRewardedFullScreenContentCallback.onAdImpression::");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.i("RewardedVideo", "setRewardedFullScreenContentCallback.onAdShowedFullScreenContent::");
                showWhenLoaded = false;
                dismissProgressDialog();
                // The field is emptied here as well, since a shown ad is not shown again; the next
                // ad comes from the reload after dismissal.
                rewardedAd = null;


                if (rewardCallback != null) {
                    rewardCallback.onAdShown();
                }
            }
        });
    }

}
