/*
 * Application singleton that starts the ads SDK, analytics and network monitoring at launch,
 * tracks the current activity, and shows an app-open ad when the process returns to the
 * foreground. The three start-up tasks run on a two-thread pool and each counts down a shared
 * latch in finally; a fourth task waits on the latch and shuts the pool down. ON_START of the
 * process, delivered through MyApp_LifecycleAdapter, calls showSplashAdIfAvailable unless
 * ConsentActivity is current. If no activity is resumed, the request is stored in showPending and
 * pendingCallback, and onActivityResumed replays it.
 */
package com.testing.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AppOpenAdManager;
import app.ads.ConsentManager;
import app.listener.AdShowCallback;
import app.gameutil.AppPreferences;
import app.gameutil.ErrorReporter;
import network.NetworkMonitor;
import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    ExecutorService executor;
    /**
     * Set when a show request arrives while no activity is resumed; cleared when the request is
     * replayed and posted.
     */
    boolean showPending;
    AdShowCallback pendingCallback;
    private FirebaseAnalytics analytics;
    private AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;
    /**
     * Starts true and follows onActivityPaused/onActivityResumed; it decides between posting the
     * ad now and deferring it.
     */
    private boolean isResumed = true;
    private static MyApp instance;

    /**
     * Blocks a pool thread until all three start-up tasks have counted down; on interrupt it
     * restores the flag and leaves the pool running.
     */
    private void shutdownExecutorWhenDone(CountDownLatch latch) {
        try {
            latch.await();
            if (!executor.isShutdown()) {
                executor.shutdown();
                Log.d("MyApp", "ExecutorService shut down after all tasks are completed.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void invokeAdCallback(AdShowCallback callback, boolean success) {
        Log.d("MyApp", "showAdIfAvailable.onShowAdComplete: ");
        // A null callback is allowed; onMoveToForeground passes null.
        if (callback != null) callback.onComplete(success);

    }

    private void showAdIfAvailable(Activity activity, AdShowCallback callback) {
        Log.d("MyApp", "showAdIfAvailable: ");
        appOpenAdManager.showAdIfAvailable(activity, success -> invokeAdCallback(callback, success));
    }

    /**
     * Premium users return with the callback never called. The foreground state is only logged,
     * and deferral depends only on isResumed.
     */
    private void showSplashAdIfAvailable(Activity activity, AdShowCallback callback) {
        Log.d("MyApp", "showAdSplSelfIfAvailable: isResu:" + isResumed);
        boolean inForeground = isInForeground();
        try {
            if (AppPreferences.getInstance().isPremiumUser()) {
                Log.d("MyApp", "showAdSplSelfIfAvailable: premium user");
                return;
            }

            Log.d("MyApp", "showAdSplSelfIfAvailable: isForgrounded:" + inForeground);
            if (isResumed) {
                Log.d("MyApp", "showAdSplSelfIfAvailable:");
                showPending = false;
                try {
                    // new Handler() binds to the calling thread's Looper; the 80 ms delay runs
                    // postShowAd after the resume has finished.
                    new Handler().postDelayed(() -> postShowAd(activity, callback), 80);
                } catch (Exception ex) {
                    Log.d("MyApp", "showAdSplSelfIfAvailable: exp:" + ex.getMessage());
                }
            } else {
                if (!isResumed) {
                    // Defer until the next activity resumes
                    showPending = true;
                    // Only the latest deferred callback is kept; an earlier pending one is
                    // replaced.
                    pendingCallback = callback;
                }
            }
        } catch (Exception e) {
            // Any failure completes the callback with false and reports the resumed and foreground
            // state.
            if (callback != null) callback.onComplete(false);
            String status = "IsResume:" + isResumed + " isForground:" + inForeground + " ";
            String loc = "showAdSplSelfIfAvailable:" + status + e.getMessage();
            ErrorReporter.getInstance().logError("MyApp", loc);
        }
    }

    /**
     * The result of mkdirs is ignored; the path is returned whether or not the directory exists.
     */
    private static String ensureDirectory(String absolutePath) {
        File dir = new File(absolutePath);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return absolutePath;
    }

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * Needs onCreate to have set instance; it returns <filesDir>/live_emoji and creates it if
     * absent.
     */
    public static String getLiveEmojiDir() {
        return ensureDirectory(
            instance.getFilesDir().getAbsolutePath() + File.separator + "live_emoji");
    }

    private static void logInitStatus(InitializationStatus initializationStatus) {
        Log.d("MyApp", "initializeMobileAdsSdk at MyApp:");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Installs MultiDex during attachBaseContext, before onCreate; a failure is only
            // logged.
            MultiDex.install(base);
        } catch (Exception e) {
            Log.d("MyApp", "attachBaseContext: ");
        }

    }

    private void initAdsSdk(CountDownLatch latch) {
        try {
            // The SDKs start here only outside the EEA; inside it, ConsentActivity starts them
            // once consent allows ads.
            if (!ConsentManager.getInstance(instance).isInEeaCountry()) {
                MobileAds.initialize(instance, MyApp::logInitStatus);
                AudienceNetworkAds.initialize(this);
            }
        } catch (Exception e) {
        } finally {
            // Counting down in finally means the latch reaches zero even when initialization
            // throws.
            latch.countDown();
        }
    }

    private void initAnalytics(CountDownLatch latch) {
        try {
            // If this throws, analytics stays null and getAnalytics returns null.
            analytics = FirebaseAnalytics.getInstance(instance);
        } catch (Exception e) {
        } finally {
            latch.countDown();
        }
    }

    private void registerNetworkReceiver(CountDownLatch latch) {
        try {
            NetworkMonitor networkMonitor = new NetworkMonitor(getApplicationContext());
            networkMonitor.register();
            networkMonitor.refresh();
        } catch (Exception e) {
            String err = "onCreate.Registering network changes" + " exception: " + e.getMessage();
            ErrorReporter.getInstance().logError("MyApp", err);
        } finally {
            latch.countDown();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the start-up tasks and getInstance callers see a non-null instance.
        instance = this;


        registerActivityLifecycleCallbacks(this);

        // Two threads for four tasks: the first two init tasks run at once, and the rest queue in
        // submission order.
        executor = Executors.newFixedThreadPool(2);

        // The three startup tasks count down this latch; the executor shuts down once all are done
        CountDownLatch latch = new CountDownLatch(3);

        executor.execute(() -> {
            initAdsSdk(latch);
        });

        executor.execute(() -> initAnalytics(latch));

        executor.execute(() -> {
            registerNetworkReceiver(latch);
        });

        // The process-level observer gets ON_START when the app comes to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager(this);
        // Submitted last, so it starts only after one init task has finished and the third has
        // taken that thread; its wait never keeps an init task from running.
        executor.execute(() -> shutdownExecutorWhenDone(latch));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        Activity curr = currentActivity;
        // No ad is shown over the splash; the callback is null, so the result goes nowhere.
        if (!(curr instanceof ConsentActivity)) {
            showSplashAdIfAvailable(curr, null);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown(); // Gracefully shuts down the executor.
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("MyApp", "onActivityPaused: ");
        // Any pause marks the app as not resumed until the next activity resumes.
        isResumed = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("MyApp", "onActivityResumed: pending:" + showPending);
        // The resumed activity becomes the target for a deferred ad, which is replayed with its
        // stored callback.
        currentActivity = activity;
        isResumed = true;
        if (showPending) showSplashAdIfAvailable(activity, pendingCallback);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities started while the ad manager reports it is showing do not replace
        // currentActivity.
        if (!appOpenAdManager.isShowing) {
            currentActivity = activity;
        }


    }

    public boolean isInForeground() {
        android.app.ActivityManager.RunningAppProcessInfo appProcessInfo = new android.app.ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance of this process; both the foreground and the
        // visible levels count as in the foreground.
        android.app.ActivityManager.getMyMemoryState(appProcessInfo);

        return (appProcessInfo.importance
            == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            || appProcessInfo.importance
            == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public void loadAdOnActivity(Activity activity) {
        // Null, finishing or destroyed activities are skipped; loading runs on that activity's UI
        // thread.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> loadAdForActivity(activity));

        }
    }

    private void loadAdForActivity(Activity activity) {
        appOpenAdManager.loadAd(activity);
    }

    private void showAdOnUi(Activity activity, AdShowCallback callback) {
        showAdIfAvailable(activity, callback);
    }

    private void postShowAd(Activity activity, AdShowCallback callback) {

        // Hops to the activity's UI thread before asking the ad manager to show.
        activity.runOnUiThread(() -> showAdOnUi(activity, callback));
    }


    public FirebaseAnalytics getAnalytics() {
        // May return null when Firebase analytics setup failed.
        return analytics;
    }
}
