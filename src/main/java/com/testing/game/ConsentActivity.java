/*
 * Full-screen splash screen that starts MainActivity once a fixed timer has run out and the
 * activity is in the foreground, and, inside the EEA, requests ad consent first. startTimeout
 * posts onTimeout after splashDelayMillis. finishSplash marks the timer as spent and calls
 * tryOpenMainActivity, which proceeds only while resumed is true. onResume and the consent
 * callback retry the open after the timer has run out, so MainActivity opens when the last of
 * these events arrives. Ad SDK start-up runs on a background thread, at most once per activity
 * instance, guarded by adsStarted.
 */
package com.testing.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.ConsentManager;
import app.common.Constants;
import app.ui.binding.ConsentActivityBinding;
import app.gameutil.AppPreferences;
import app.gameutil.ErrorReporter;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.FormError;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before onTimeout runs; with 3000, MainActivity cannot open sooner than
     * three seconds after onCreate.
     */
    private static long splashDelayMillis = 3000;
    /**
     * getAndSet on this flag lets only the first caller of startAdsInitOnce start the init thread.
     */
    private final AtomicBoolean adsStarted = new AtomicBoolean(false);
    /**
     * Bound to the main Looper, so onTimeout runs on the UI thread and can start activities.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held as one Runnable instance so removeCallbacks in startTimeout can cancel an earlier post
     * of it.
     */
    private final Runnable timeoutTask = this::onTimeout;
    ConsentActivityBinding binding;
    /**
     * Set by onResume and cleared by onPause; openMainActivity is reached only while it is true.
     */
    private boolean resumed = false;
    private ConsentManager consentManager;
    /**
     * Positive means the timer is still running; finishSplash sets it to 0, and every check uses
     * <= 0.
     */
    private long splashTimeLeft = 1;

    /**
     * Completion callback for MobileAds.initialize: sets Constants.isOnline to true, then logs
     * each adapter's description and latency.
     */
    private static void logAdapterStatuses(InitializationStatus initializationStatus) {
        Log.d("SplasActivity", "initializeMobileAdsSdk: ");
        Constants.isOnline = true;
        Map<String, AdapterStatus> map = initializationStatus.getAdapterStatusMap();
        for (String adapter : map.keySet()) {
            AdapterStatus status = map.get(adapter);
            Log.d("SplasActivity", String.format("Adapter name: %s, Description: %s, Latency: %d",
                adapter, status.getDescription(), status.getLatency()));
        }
    }

    private void startTimeout() {
        // Removing first leaves at most one pending timeout, however often this is called.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, splashDelayMillis);
    }

    private void startAdsInitOnce() {
        // getAndSet returns the old value, so the first call sees false and continues, and every
        // later call returns here.
        if (adsStarted.getAndSet(true)) return;
        new Thread(this::initializeAds).start();
    }

    /**
     * Runs on the thread from startAdsInitOnce; MobileAds gets the application instance, while
     * Audience Network gets this activity.
     */
    private void initializeAds() {
        MobileAds.initialize(MyApp.getInstance(), ConsentActivity::logAdapterStatuses);
        AudienceNetworkAds.initialize(this);
    }

    private void onTimeout() {
        if (isFinishing() || isDestroyed()) return;
        finishSplash();
    }

    /**
     * A null consentError means the consent update succeeded; a non-null one is only logged and
     * reported, and the ad check and open attempt still run.
     */
    private void onConsentInfoUpdated(FormError consentError) {
        if (consentError != null) {
            String message = String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage());
            Log.i("SplasActivity", message);
            ErrorReporter.getInstance().logError("SplasActivity", message);
        }
        if (consentManager.canRequestAds()) {
            startAdsInitOnce();
        }
        // Consent can arrive after the timer has run out, so this call may be the one that opens
        // MainActivity; before that it does nothing.
        if (splashTimeLeft <= 0) tryOpenMainActivity();
    }

    /**
     * Any exception from analytics, including a null from getAnalytics when Firebase setup failed,
     * is reported instead of crashing the splash.
     */
    private void logEvent(String eventName, String desc) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("eventDesc", desc);
            MyApp.getInstance().getAnalytics().logEvent(eventName, bundle);
        } catch (Exception e) {
            String where = "ConsentActivity.logEvent: " + e.getMessage();
            ErrorReporter.getInstance().logError("SplasActivity", where);
        }
    }

    private void finishSplash() {
        Log.d("SplasActivity", "onFinish: ");
        // Marks the timer as spent, so later onResume or consent callbacks also try to open
        // MainActivity.
        splashTimeLeft = 0;
        tryOpenMainActivity();
    }

    private void openMainActivity() {
        if (isFinishing() || isDestroyed()) return;
        Intent mainIntent = new Intent(this, MainActivity.class);
        Intent intent = getIntent();
        if (intent != null) {
            Log.d("SplasActivity", "startNewActivity: intent1!=null");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                }
            } else {
                Log.d("SplasActivity", "startNewActivity: b is null");
            }
        }
        // Copies every extra from the launching intent onto the MainActivity intent.
        mainIntent.putExtras(getIntent());
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // finish() after starting MainActivity takes the splash out of the back stack.
        startActivity(mainIntent);
        finish();
    }

    /**
     * Returns true only for SUCCESS; 2404 is the request code passed to the error dialog.
     */
    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability avail = GoogleApiAvailability.getInstance();
        int resultCode = avail.isGooglePlayServicesAvailable(activity);
        // Any other result returns false; a dialog is shown only for codes that
        // isUserResolvableError accepts.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (avail.isUserResolvableError(resultCode)) {
                avail.getErrorDialog(activity, resultCode, 2404).show();
            }
            return false;
        }
        return true;
    }

    public void tryOpenMainActivity() {
        // If the activity is not resumed, nothing happens here; onResume calls back in once
        // splashTimeLeft <= 0.
        if (isFinishing() || isDestroyed()) return;
        if (resumed) openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        binding = ConsentActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            Log.d("SplasActivity", "onCreate: getExtras !=null:");

            for (String key : extras.keySet()) {
            }
        }
        // The timer starts before any consent work, so the splash ends on time even if consent
        // never answers.
        startTimeout();

        consentManager = ConsentManager.getInstance(this);
        // Outside the EEA this activity neither asks for consent nor starts the ads SDK;
        // MyApp.initAdsSdk starts the SDK for that case.
        if (consentManager.isInEeaCountry()) {
            // Consent state is reset and requested again on each creation of this activity inside
            // the EEA.
            consentManager.reset();
            consentManager.requestConsent(this, this::onConsentInfoUpdated);
            // Checked right after the request as well as in its callback; adsStarted keeps the
            // init to one run if both checks pass.
            if (consentManager.canRequestAds()) {
                startAdsInitOnce();
            }
        } else {
            Log.d("SplasActivity", "onCreate: no need for consent");
        }
        if (AppPreferences.getInstance().isFirstTimeUser()) {
            logEvent("firstNewUserSplash", "ConsentActivity");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, a timeout only records that time is up; the open waits for the next
        // onResume.
        resumed = false;
        Log.d("SplasActivity", "onPause: " + resumed);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume; the splash goes on whether or not Play services become
        // available.
        if (!checkPlayServices(this)) GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        super.onResume();
        resumed = true;
        Log.d("SplasActivity", "onResume: " + resumed);
        // Covers the case where the timer ran out while the activity was paused.
        if (splashTimeLeft <= 0) {
            tryOpenMainActivity();
        }
    }

}
