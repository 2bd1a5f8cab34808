/*
 * Splash screen that inflates the dice-and-logo layout, waits a fixed delay, then opens
 * MainActivity with the launch extras, while consent, ads and Remote Config setup start in
 * parallel. The delay is posted on a main-looper Handler. When it fires, it sets pendingDelay to 0
 * and calls navigateToMain, which proceeds only while isResumed is true; if the screen is paused
 * at that moment, onResume does the navigation later. Ads setup can be triggered both by the
 * consent callback and by an already-granted consent check, and adsInitStarted lets only the first
 * trigger through. Remote Config work is chained as asynchronous tasks (settings, XML defaults,
 * then fetch and activate), and navigation does not wait for any of them.
 */
package com.testing.game;

import adsclient.AdsFlags;
import adsclient.AdsInitializer;
import adsclient.BackgroundInitTask;
import adsclient.CallingThreadInitTask;
import adsclient.ServiceSettingsCallback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import base.BaseActivity;
import base.InitializationListener;

import binding.SplashBinding;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.internal.ads.zzbar;
import com.google.android.gms.internal.ads.zzbci;
import com.google.android.gms.internal.ads.zzbnc;
import com.google.android.gms.internal.ads.zzbyp;
import com.google.android.gms.internal.ads.zzbza;
import com.google.android.gms.model.GMAdsConsentManager;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.internal.b_2;
import com.nortavo.multiplayer.game.free.R;

import components.AppComponents;

import crash.CrashReporter;

import executors.ImmediateExecutor;

import helpers.AdsConsentManager;
import helpers.InterstitialAdsHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import network.ConnectivityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import remoteconfig.ConfigSetupCallable;
import remoteconfig.RemoteConfigHelper;
import remoteconfig.RemoteConfigSettings;

import remoteconfigdata.FetchContinuation;

import storage.PreferencesManager;
import storage.SignInManager;

import xb.l_2;

import yb.f_2;

public class SplasActivity extends BaseActivity {
    public PreferencesManager dataHelper;
    public SignInManager configHelper;
    public FirebaseAnalytics analytics;
    public SplashBinding binding;
    /**
     * Static, so every instance shares it; onCreate lowers it to 1000 when the launch intent
     * carries a notificationType extra.
     */
    public static long splashDelayMs = 2000; // delay in milliseconds, default 2 seconds
    public GMAdsConsentManager consentManager;
    public InterstitialAdsHelper adHelper;
    public boolean isResumed = false; // flag to track if activity is resumed
    public RemoteConfigHelper remoteConfig;

    /**
     * Per-instance guard: getAndSet in initializeAds lets the consent callback and the direct
     * check in onCreate start ads at most once for this activity.
     */
    public final AtomicBoolean adsInitStarted = new AtomicBoolean(false);
    /**
     * onResume reads a value of 0 or below as the sign that the timer already fired while the
     * screen was not resumed.
     */
    public long pendingDelay = 1; // drops to 0 once the splash delay has run out
    /**
     * Bound to the main looper, so navigateRunnable runs on the UI thread where startActivity and
     * finish are called.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept in a final field so removeCallbacks in onCreate matches the same instance that
     * postDelayed queued.
     */
    public final Runnable navigateRunnable = () -> {
        pendingDelay = 0;
        navigateToMain();
    };

    public final void initializeAds() {
        if (adsInitStarted.getAndSet(true)) return; // prevent double init

        // ---------------- Ads Init ----------------
        InitializationListener listener = new InitializationListener(this);
        // Under initializer.lock there are three cases. If another caller is initializing, the
        // listener is queued. If initialization is done, the listener is told at once with the
        // current status. Otherwise this caller claims the work by setting initializing and queues
        // its listener.
        AdsInitializer initializer = AdsInitializer.getInstance();
        boolean startInitialization = false;
        synchronized (initializer.lock) {
            if (initializer.initializing) {
                initializer.listeners.add(listener);
            } else if (initializer.initialized) {
                listener.onInitializationComplete(initializer.getInitializationStatus());
            } else {
                initializer.initializing = true;
                initializer.listeners.add(listener);
                startInitialization = true;
            }
        }
        // The start runs outside the first lock, and only for the caller that set initializing in
        // the else branch above.
        if (startInitialization) {
            synchronized (initializer.clientLock) {
                try {
                    initializer.ensureClient(this);
                    initializer.client.zzs(new ServiceSettingsCallback(initializer));
                    initializer.client.zzo(new zzbnc());
                } catch (RemoteException e) {
                    zzbza.zzk("MobileAdsSettingManager initialization failed", e);
                }
                zzbar.zzc(this);
                // Both branches also need the same AdsFlags store value. The first runs
                // BackgroundInitTask on one executor, the second runs CallingThreadInitTask on
                // another, and if neither holds, initialization runs inline on this thread.
                if ((Boolean) zzbci.zza.zze() && (Boolean) AdsFlags.instance.store.zzb(zzbar.zzjv)) {
                    zzbza.zze("Initializing on bg thread");
                    zzbyp.zza.execute(new BackgroundInitTask(initializer, this));
                } else if ((Boolean) zzbci.zzb.zze() && (Boolean) AdsFlags.instance.store.zzb(zzbar.zzjv)) {
                    zzbyp.zzb.execute(new CallingThreadInitTask(initializer, this));
                } else {
                    zzbza.zze("Initializing on calling thread");
                    initializer.startInitialization(this);
                }
            }
        }
        // Reached on the first call of this instance whether or not this call started the shared
        // initializer.
        AudienceNetworkAds.initialize(this);
        MyApp app = (MyApp) getApplication();
        app.appHelper.init(this);
        AdsConsentManager.getInstance().start();

    }
    public final void navigateToMain() {
        // A late timer or a later onResume does nothing once the activity is finishing or
        // destroyed.
        if (isFinishing() || isDestroyed()) return;

        // When not resumed, nothing happens here; onResume retries because pendingDelay is already
        // 0.
        if (isResumed) { // ensure activity is in foreground
            Intent intent = new Intent(SplasActivity.this, MainActivity.class);

            Intent launchIntent = getIntent();
            if (launchIntent != null) {
                Log.d("SplasActivity", "startNewActivity: intent1!=null");
                Bundle extras = launchIntent.getExtras();
                if (extras != null) {
                    Set<String> keys = extras.keySet();
                    for (String key : keys) {
                    }
                } else {
                    Log.d("SplasActivity", "startNewActivity: b is null");
                }
            }

            // Copies all extras of the launch intent, so a notificationType or any other payload
            // reaches MainActivity.
            intent.putExtras(getIntent());
            // CLEAR_TOP closes activities above an existing MainActivity in the task, and finish
            // removes the splash so Back does not return to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        final ImmediateExecutor executor = ImmediateExecutor.INSTANCE;
        // Window features must be requested before content is set, so this comes before
        // setContentView and here also before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.splas_activity, null, false);
        // missingId tracks the view looked up last. If ludo_dice is absent, logo stays null and
        // the exception names ludo_dice. If the dice is found but ludo_logo is not, missingId has
        // moved to ludo_logo and that name is reported.
        int missingId = R.id.ludo_dice;
        ProgressBar dice = (ProgressBar) CrashReporter.findChildViewById(view, missingId);
        ImageView logo = null;
        if (dice != null) {
            missingId = R.id.ludo_logo;
            logo = (ImageView) CrashReporter.findChildViewById(view, missingId);
        }
        if (logo == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The layout's root must be a ConstraintLayout, or this cast throws.
        ConstraintLayout root = (ConstraintLayout) view;
        binding = new SplashBinding(root, dice, logo);
        setContentView(root);

        analytics = FirebaseAnalytics.getInstance(this);
        ConnectivityHelper.getInstance();
        Log.d("b", "getNetworkConnectivityStatus() called");
        // The observer uses this activity as its owner and only logs the status.
        ConnectivityHelper.connectivityStatus.observe(
                this,
                isConnected -> Log.d("SplasActivity", "onCreate: network connected:" + isConnected)
        );

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Log.d("SplasActivity", "onCreate: getExtras !=null:");
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                }

                // Set before the postDelayed below, so the shorter delay applies to this launch.
                if (extras.containsKey("notificationType")) {
                    splashDelayMs = 1000; // shorter splash when opened from a notification
                }
            }
        }


        // ---------- Handler: navigate after the splash delay ----------
        handler.removeCallbacks(navigateRunnable);
        // After removeCallbacks at most one copy is queued; it fires after 2000 ms by default, or
        // 1000 ms for a notification launch.
        handler.postDelayed(navigateRunnable, splashDelayMs);


        // ---------------- Consent ----------------
        consentManager = GMAdsConsentManager.getInstance(this);
        // The form is reset, then consent is gathered; the callback ignores its error argument and
        // starts ads only if canRequestAds is true at that time.
        consentManager.resetConsentForm();
        consentManager.gatherConsent(this, error -> {
            if (consentManager.canRequestAds()) {
                initializeAds();
            }
        });

        // Also, if consent is already given from previous session
        if (consentManager.canRequestAds()) {
            initializeAds();
        }

        // Remote Config settings
        remoteConfig = AppComponents.getInstance().get(l_2.class).b();
        RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
        // A 60-second fetch interval, applied through ConfigSetupCallable below.
        settingsBuilder.fetchIntervalSeconds = 60L;
        RemoteConfigSettings settings = new RemoteConfigSettings(settingsBuilder);
        RemoteConfigHelper settingsConfig = remoteConfig;
        // Runs on the helper's executor; the returned task is not awaited before the defaults and
        // fetch steps.
        Tasks.call(settingsConfig.executor, new ConfigSetupCallable(settingsConfig, settings));

        // Remote Config defaults, read from the <entry><key/><value/></entry> items of the XML resource
        RemoteConfigHelper defaultsConfig = remoteConfig;
        Context context = defaultsConfig.context;
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlPullParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // Small state machine. A start tag records tagName, text under key or value is
                // stored, and the end of entry commits the pair and resets both. For example, an
                // entry with key a and value b adds a=b to defaults; a repeated key replaces the
                // earlier value.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                // An entry missing either part is logged and skipped.
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing on every end tag keeps text that follows a closing tag from
                        // being credited to key or value.
                        tagName = null;
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        switch (tagName) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Pairs collected before the error stay in defaults and are still stored below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        f_2 defaultsContainer;
        try {
            // Wraps the defaults as JSON together with empty arrays, an empty object and 0L; a
            // JSONException leaves the container null so nothing is cached.
            defaultsContainer = new f_2(new JSONObject(defaults), f_2.h, new JSONArray(), new JSONObject(), 0L,
                    new JSONArray());
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            Tasks.forResult(null);
            defaultsContainer = null;
        }
        if (defaultsContainer != null) {
            defaultsConfig.defaultConfigsCache.put(defaultsContainer)
                    .onSuccessTask(executor, container -> Tasks.forResult(null));
        }

        // Remote Config fetch and activate
        RemoteConfigHelper fetchConfig = remoteConfig;
        b_2 fetchHandler = fetchConfig.fetchHandler;
        // Uses the stored long under minimum_fetch_interval_in_seconds, falling back to b_2.i when
        // none is stored.
        long minimumFetchInterval = fetchHandler.g_3.a.getLong("minimum_fetch_interval_in_seconds", b_2.i);
        // A copy, so adding the fetch-type header does not change fetchHandler.h.
        HashMap<String, String> headers = new HashMap<>(fetchHandler.h);
        headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");
        // Each onSuccessTask runs only if the step before it succeeded, so a failed fetch skips
        // activate and reaches the final listener as unsuccessful. The activity-scoped listener is
        // removed when the activity stops.
        fetchHandler.e.b()
                .continueWithTask(fetchHandler.c, new FetchContinuation(fetchHandler, minimumFetchInterval, headers))
                .onSuccessTask(executor, response -> Tasks.forResult(null))
                .onSuccessTask(fetchConfig.executor, unused -> fetchConfig.activate())
                .addOnCompleteListener(this,
                        task -> Log.d("SplasActivity", "onCreate: remote config fetched:" + task.isSuccessful()));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // With this false, a timer that fires while paused skips navigation and leaves it to
        // onResume.
        isResumed = false; // flag to check if activity is visible
        Log.d("SplasActivity", "onPause: " + isResumed);
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;

        Log.d("SplasActivity", "onResume: " + isResumed);

        // the splash delay has already passed, so go to MainActivity
        if (pendingDelay <= 0) {
            // Covers a timer that fired while paused; on the first resume pendingDelay is still 1,
            // so the timer does the navigating.
            navigateToMain();
        }
    }
}
