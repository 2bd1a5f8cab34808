/*
 * Hosts the libGDX game fragment and connects the game to Android. The game calls the
 * GameCallbacks methods, and many of these hop onto the UI thread with runOnUiThread before
 * handing the work to the sign-in, ad, billing and preference helpers. onCreate must run first,
 * because it fills the fields those methods read, such as signInManager, billingManager,
 * interstitialAdsHelper and firebaseAnalytics. The back key and most of the game's yes/no requests
 * share one exit dialog built in onCreate and one pending ConfirmCallback, which answerBackPress
 * clears and answers at most once. A rematch notification less than a minute old is passed, after
 * a delay, to MultiplayerRunnable, and on stop any pending statistics are uploaded through
 * WorkManager or a service.
 */
package com.testing.game;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.ads.AdPlacement;
import app.ads.ConsentManager;
import app.ads.GameEvent;
import app.ads.InterstitialAdsHelper;
import app.ads.RewardCallback;
import app.ads.RewardedVideoManager;
import app.auth.FirebaseSignInManager;
import app.auth.LoginProvider;
import app.auth.MultiplayerLudoHelper;
import app.billing.BillingCallbacks;
import app.billing.BillingManager;
import app.callback.ResultCallback;
import app.common.Pair;
import app.common.PreferenceHelper;
import app.gameutil.AppPreferences;
import app.gameutil.AppStoreOpener;
import app.gameutil.ClickFeedback;
import app.gameutil.DevicePerformanceClassifier;
import app.gameutil.ErrorReporter;
import app.gameutil.FirebaseEventLogger;
import app.gameutil.PackageInstallChecker;
import app.ui.binding.ActivityMainBinding;
import app.util.ExternalLink;

import callbacks.Analytics;
import callbacks.AuthAccount;
import callbacks.ConfirmCallback;
import callbacks.GameCallbacks;
import callbacks.GameEventListener;
import callbacks.ThemeInfoCallback;
import callbacks.UserDataListener;

import com.android.billingclient.api.ProductDetails;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortavo.multiplayer.game.android.dialogs.ChatDialogPreDef;
import com.nortavo.multiplayer.game.android.dialogs.RemoveAdDialog;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;
import com.nortavo.multiplayer.game.core.models.StatsPendingWrite;
import com.nortavo.multiplayer.game.free.R;
import com.testing.services.DataSaverServer;
import com.testing.services.DataSaverServerWorker;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import listeners.DialogCallback;
import listeners.OnlineListener;

import types.DialogType;

/**
 * Single host activity for the game. It owns the main layout binding, puts the game fragment into
 * its root, and answers the game's platform callbacks (ads, sign-in, stats, billing, links and the
 * Android dialogs). Static fields expose the current instance and the screen size.
 */
public class MainActivity extends AppCompatActivity implements GameCallbacks, AndroidFragmentApplication.Callbacks, BillingCallbacks {
    /**
     * Set from the display metrics each time onCreate runs. Other code reads the size statically,
     * without needing this activity.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Both point at the most recently created activity and are set together in onCreate.
     * getInstance reads the weak reference first and falls back to the strong field.
     */
    public static WeakReference<MainActivity> instanceRef;
    public static MainActivity instance;
    public FirebaseAnalytics firebaseAnalytics;
    public InterstitialAdsHelper interstitialAdsHelper;
    public GameFragment gameFragment;
    public ActivityMainBinding binding;
    /**
     * The listener waiting for the exit dialog's answer, or null when no question is open.
     * answerBackPress clears it before calling it, so each listener is answered at most once.
     */
    public ConfirmCallback pendingBackPressCallback;
    /**
     * Built once in onCreate and reused for every question. It stays null when building it failed,
     * and showBackPressDialog then answers no instead of showing anything.
     */
    public AlertDialog backPressDialog;
    /**
     * The last rematch task posted to handler. It is kept so that a newer request can remove it
     * before it runs.
     */
    public MultiplayerRunnable pendingMultiplayerTask;
    public AlertDialog loadingDialog;
    public BackPressCallback backPressCallback = new BackPressCallback(this);
    /**
     * Registered in a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. The permission result is only written to the log.
     */
    public ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> Log.d("MainActivity", "notification permission:" + granted));
    /**
     * Created together with the activity on the main thread, so delayed tasks posted here run on
     * the main looper.
     */
    public Handler handler = new Handler();
    public FirebaseSignInManager signInManager;
    public AppPreferences preferencesManager;
    public BillingManager billingManager;
    public GoogleSignInClient googleSignInClient;

    /**
     * Before onCreate has run, instanceRef is null and get throws. The exception message is logged
     * to Crashlytics and the static field is returned, which at that point is also null.
     */
    public static MainActivity getInstance() {
        try {
            return instanceRef.get();
        } catch (Exception e) {
            String logstr = "MainActivity: " + e.getMessage();
            ErrorReporter.getInstance();
            FirebaseCrashlytics.getInstance().log(logstr);
            return instance;
        }
    }

    /**
     * Counts only Wi-Fi and cellular connections. Below API 23 the active NetworkInfo must be
     * connected and of one of those two types; from API 23 the active network's capabilities must
     * list one of those transports. A null context, manager, network or capabilities gives false,
     * and so does any other transport.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        result = networkInfo.isConnected() &&
                                (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
                    }
                } else {
                    Network networkNode = connectivityManager.getActiveNetwork();
                    if (networkNode != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(networkNode);
                        if (networkCapabilities == null) {
                            return false;
                        }
                        result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when a user is signed in and their uid equals, ignoring case, an entry of the
     * stored tilde-separated list or one of two fixed ids. Any exception along the way is logged
     * and gives false.
     */
    public static boolean isTester() {
        try {
            String testers = AppPreferences.getInstance().prefs.getString("testeridskjfkjdkpuurqbbiz", null);
            String[] allowed;
            if (testers != null) {
                // Example: a stored "a~b" splits into two entries, so mergedList below gets four
                // slots.
                allowed = testers.split("~");
            } else {
                // With nothing stored, the list holds one empty string, so only the two fixed ids
                // can match a non-empty uid.
                allowed = new String[]{""};
            }
            // Two extra slots are kept after the stored entries for the fixed ids added below.
            String[] mergedList = new String[allowed.length + 2];
            int count = 0;
            for (String s : allowed) {
                mergedList[count] = s;
                count++;
            }
            mergedList[count] = "EyAx9KNjsdb0jAgGIEPeOYtCa6R2";
            mergedList[count + 1] = "7GKmNDGSdOQZdxISEByegeszPs52";
            // When nobody is signed in, the loop is skipped and the method falls through to false.
            boolean isLogin = FirebaseSignInManager.getInstance().getAuth().getCurrentUser() != null;
            if (isLogin) {
                String uid = FirebaseSignInManager.getInstance().getAuth().getCurrentUser().getUid();
                for (String s : mergedList) {
                    if (s.equalsIgnoreCase(uid)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("MainActivity", "isTester: Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * Shows a one-button message dialog. The OK button has no listener, so tapping it only closes
     * the dialog. A null context shows nothing.
     */
    public static void showNoInternetDialog(Context context) {
        if(context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.messageDialogTheme);
            builder.setTitle(R.string.app_message);
            builder.setPositiveButton(R.string.ok, null);
            builder.setMessage(context.getString(R.string.internet_connection_error));
            builder.create().show();
        }
    }

    /**
     * Only a dialog that is showing is dismissed. A dismiss does not fire the cancel listener set
     * in onCreate, so callers that must answer the pending listener call answerBackPress
     * themselves.
     */
    public final void dismissBackPressDialog() {
        if (backPressDialog != null && backPressDialog.isShowing()) {
            backPressDialog.dismiss();
        }
    }

    /**
     * The delay is in milliseconds. Removing the earlier task first means only the newest request
     * runs. Exceptions are logged and reported rather than thrown.
     */
    public final void scheduleMultiplayerFragment(Bundle bundle, long delay) {
        try {
            if (pendingMultiplayerTask != null) {
                handler.removeCallbacks(pendingMultiplayerTask);
            }
            pendingMultiplayerTask = new MultiplayerRunnable(bundle);
            handler.postDelayed(pendingMultiplayerTask, delay);
        } catch (Exception e) {
            String str = "MainActivity.goToMultiplayerFragment: Exception:" + e.getMessage();
            Log.d("MainActivity", str);
            ErrorReporter.getInstance().recordException(new Throwable(str));
        }
    }

    /**
     * Logs a Firebase event named by id with one eventDesc string parameter. It reads
     * firebaseAnalytics, which onCreate sets, so it cannot be used before onCreate.
     */
    public final void logEvent(String id, String eventDesc) {
        Bundle bundle = new Bundle();
        bundle.putString("eventDesc", eventDesc);
        firebaseAnalytics.logEvent(id, bundle);
    }

    /**
     * Testers get an extra info log. The arguments reach updateCoins in a different order: amount,
     * then setDay, then day.
     */
    public final void onLuckySpinCoinAdded(final int day, final int amount, boolean setDay) {
        if (isTester()) {
            Log.i("MainActivity", "onLuckySpinCoinAdded:" + day);
        }
        signInManager.updateCoins(amount, setDay, day);
    }

    /**
     * Returns true only when no fragment took the back press, which tells the caller to offer the
     * exit dialog. The game fragment takes it: the game catches the back key and each screen
     * answers it, as when the game view has the key focus.
     */
    public final boolean handleBackPress() {

        // The fragment is found by the tag it was given when onCreate added it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("menuludo");
        // A null Gdx.app means the game's application is not yet set. In that case true is
        // returned, so the caller offers the exit dialog instead.
        if (fragment instanceof GameFragment && com.badlogic.gdx.Gdx.app != null) {
            // postRunnable runs the key press on the game's render thread on its next frame, not
            // here on the UI thread.
            com.badlogic.gdx.Gdx.app.postRunnable(MainActivity::sendBackToGame);
            return false;
        }
        return true;
    }

    private static void sendBackToGame() {
        // The back key goes to whichever input processor the game has set. With none set, the key
        // is dropped.
        com.badlogic.gdx.InputProcessor processor = com.badlogic.gdx.Gdx.input.getInputProcessor();
        if (processor != null) processor.keyDown(com.badlogic.gdx.Input.Keys.BACK);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 9003 carries the Play Games account and request 2 the one-tap credential; the
        // sign-in manager signs in with either, and cancelled results are ignored there.
        signInManager.onActivityResult(requestCode, resultCode, intent,
                message -> showToast("Sign in", message, true));
    }

    @Override
    public final void onBackPressed() {
        // Exceptions are only reported and logged, so a failure while handling back does not
        // propagate out of the key handler.
        try {

            if (handleBackPress()) {
                // A fresh listener is made on each press. A second press while the first question
                // is still pending answers the first with no before asking again.
                requestBackPressDialog(new ConfirmCallback() {
                    @Override
                    public final void onConfirm() {
                        Log.d("MainActivity", "onBackPressYes: yes");
                        MainActivity.this.finish();
                    }

                    @Override
                    public final void onCancel() {}
                });
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().recordException(e);
            Log.d("MainActivity", "onBackPressed: "+e.getMessage());
        }

    }

    /**
     * Sets up the window, inflates and binds the layout, handles a rematch notification, picks the
     * quality preset, adds the game fragment, and starts the sign-in, billing and exit-dialog setup.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this step comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The static instance is published only after the layout is in place.
        instance = this;
        instanceRef = new WeakReference<>(instance);
        preferencesManager = AppPreferences.getInstance();
        signInManager = FirebaseSignInManager.getInstance();

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        // Notification channels exist only from API 26. Creating a channel that already exists
        // with the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            try {
                // A rematch challenge is honoured only within 60 seconds of notification_time,
                // which is compared with System.currentTimeMillis. Example: opened 45000 ms after
                // that time, the request goes on 1.5 s later; at 61000 ms the expiry
                // dialog is shown instead. A missing or non-numeric time throws, and the exception
                // is only logged.
                if (bundle.containsKey("notificationType") && bundle.getString("notificationType").equalsIgnoreCase("rematch_challenge")) {
                    long time = Long.parseLong(bundle.getString("notification_time"));
                    if (System.currentTimeMillis() - time <= 60 * 1000L) {
                        scheduleMultiplayerFragment(bundle, 1500);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.messageDialogTheme);
                        builder.setTitle(R.string.app_message);
                        builder.setPositiveButton(R.string.ok, null);
                        // The 60 given to the message is the same one-minute window as the check
                        // above, expressed in seconds.
                        builder.setMessage(getString(R.string.rematch_request_expire, 60L));
                        builder.create().show();
                    }
                }
            } catch (Exception e) {
                String logstr = "setNotificationEnvironment: Exception:" + e.getMessage();
                ErrorReporter.getInstance().logError("MainActivity", logstr);
            }
            // Every extra is written to the debug log, whether or not the intent was a rematch.
            Set<String> keys = getIntent().getExtras().keySet();
            for (String key : keys) {
                Object value = getIntent().getExtras().get(key);
                Log.d(MainActivity.class.getSimpleName(), "Key: " + key + " Value: " + value);
            }
        }

        // Stored in the static fields so other code can read the size without holding this
        // activity. A newly created activity overwrites them.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String name = MainActivity.class.getName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "MainActivity.onCreate()");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        // The quality preset is chosen before the game is created, which reads it in create.
        new DevicePerformanceClassifier(this).applyPerformanceLevel(this, null);
        gameFragment = GameFragment.newInstance();
        // The game fragment is tagged "menuludo" and added at once, without a back stack entry.
        getSupportFragmentManager().beginTransaction()
                .add(binding.rootLayout.getId(), gameFragment, "menuludo")
                .commitNow();
        {
            Calendar calendar = Calendar.getInstance();
            // Calendar months start at 0, hence the +1. Nothing is zero-padded, so a single-digit
            // day or month stays one digit in the saved string.
            String currentDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            preferencesManager.prefs.edit().putString("lastappopentimegfhalmwin", currentDate).apply();
        }
        logEvent("onCreate", "MainActivity.onCreate");
        // Games sign-in options that also request a server auth code for the web client id. The
        // same client later supplies the Play Games sign-in intent in login.
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id)).build());
        signInManager.initGoogleSignInClient(this, googleSignInClient);
        interstitialAdsHelper = InterstitialAdsHelper.getInstance();
        billingManager = new BillingManager(this);
        // The billing connection is opened here and closed in onDestroy.
        billingManager.startConnection();
        // The app open ad is loaded now, so it is ready when the app next comes to the foreground.
        MyApp.getInstance().loadAdOnActivity(this);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is requested only
        // there and only when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }

        }
        Log.d("MainActivity", "initialiseBackPressDialog: ");
        dismissBackPressDialog();
        try {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this, R.style.messageDialogTheme);
            // Inflated with a null parent, because the dialog supplies the window that holds the
            // view.
            View dialog = LayoutInflater.from(this)
                    .inflate(R.layout.game_exit_dialog, null);
            alertBuilder.setView(dialog);

            try {
                TemplateView templateView = dialog.findViewById(R.id.my_template);
                // INVISIBLE rather than GONE, so the template keeps its space in the layout. A
                // failure here is reported, but the rest of the dialog is still built.
                templateView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Log.d("MainActivity", "initialiseBackPressDialog: "+e.getMessage());
                ErrorReporter.getInstance().recordException(e);
            }
            Button yesBtn = dialog.findViewById(R.id.exitYes);
            Button noBtn = dialog.findViewById(R.id.exitNo);

            // ClickFeedback wires the buttons to onExitYes and onExitNo. Each closes the dialog
            // first and then answers the pending listener.
            ClickFeedback.setClickAction(yesBtn, this::onExitYes);
            ClickFeedback.setClickAction(noBtn, this::onExitNo);
            LinearLayout soundContainer = dialog.findViewById(R.id.soundBackpressedDialog);
            soundContainer.setOnClickListener(
                    this::onSoundToggle);

            // The dialog is only built here; showBackPressDialog shows it later. Any exception
            // above leaves backPressDialog null.
            backPressDialog = alertBuilder.create();
            // Back or a tap outside answers no.
            backPressDialog.setOnCancelListener(d -> answerBackPress(false));

        } catch (Exception e) {
            String logstr = "initialiseBackPressDialog: "+e.getMessage();
            ErrorReporter.getInstance().logError("MainActivity", logstr);
        }

    }

    /**
     * Releases ads, billing and dialogs, so shared singletons do not keep this activity alive.
     * super.onDestroy runs last.
     */
    @Override
    public final void onDestroy() {
        Log.d("MainActivity", "MainActivity.onDestroy()");
        interstitialAdsHelper.releaseAds();
        billingManager.disconnect();
        dismissBackPressDialog();
        logEvent("onDestroy", "MainActivity.onDestroy");
        super.onDestroy();
    }

    /**
     * Starts one-tap sign-in.
     */
    public void onGoogleLoginBtnClick(View view) {
        // The view is not read, which is why login can pass null.
        logEvent("googleSignInClick", "MainActivity.onGoogleLoginBtnClick");
        Log.i("MainActivity", "MainActivity onGoogleLoginBtnClick");
        signInManager.beginSignIn(this);
    }

    @Override
    public final void onResume() {
        // The connectivity flags are read again on every resume.
        new network.NetworkMonitor(this).refresh();
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Log.i("MainActivity", "MainActivity.onSaveInstanceState");
        super.onSaveInstanceState(outState);

    }

    @Override
    public final void onStart() {
        super.onStart();
        logEvent("onStart", "MainActivity.onStart");
    }

    /**
     * Starts the upload of pending statistics, and dismisses dialogs before super.onStop so no
     * window stays attached after stopping.
     */
    @Override
    public final void onStop() {
        Log.d("MainActivity", "MainActivity.onStop()");
        try {
            StatsPendingWrite pendingWrite = preferencesManager.getStatsPendingWrite();
            // Only a record marked pending starts an upload. A null record counts as having
            // nothing pending.
            if (pendingWrite != null && pendingWrite.isPending()) {
                startDataUpdaterToServer();
            } else {
                Log.d("MainActivity", "startDataUpdaterToServer: no pending writes");
            }

        } catch (Exception e) {
            String logstr = "MainActivity.onStop: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MainActivity", logstr);
            // If reading the record or starting the upload threw, the stats are synced directly
            // through the sign-in manager instead. A failure there is ignored.
            try {
                signInManager.syncPendingStats(preferencesManager.getStatsPendingWrite());
            } catch (Exception e1) {

            }
        }
        logEvent("onStop", "MainActivity.onStop");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dismissBackPressDialog();
        // A question the stop closed is answered no.
        answerBackPress(false);
        super.onStop();
    }

    void startDataUpdaterToServer() {
        Intent serviceIntent = new Intent(this, DataSaverServer.class);
        // From API 26, a one-time WorkManager request tagged "Data Saving" does the upload. Older
        // devices start the DataSaverServer service through the application context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DataSaverServerWorker.class);
            requestBuilder.addTag("Data Saving");
            OneTimeWorkRequest uploadWorkRequest = requestBuilder.build();
            WorkManager workManager = WorkManager.getInstance(this);
            workManager.enqueue(Collections.singletonList(uploadWorkRequest));
        } else {
            getApplicationContext()
                    .startService(serviceIntent);
        }

    }

    /**
     * The listener is stored before the dialog is posted. A finishing activity shows nothing and
     * answers no at once, so the caller always gets an answer.
     */
    public final void requestBackPressDialog(ConfirmCallback callback) {
        // A request that replaces an unanswered one answers it with no.
        if (pendingBackPressCallback != callback) answerBackPress(false);
        // Passing the listener that is already pending keeps it unanswered and simply shows the
        // dialog again.
        pendingBackPressCallback = callback;
        Log.d("MainActivity", "onBackPressDialogRequested: ");
        // runOnUiThread lets the game call this from its render thread while the dialog is still
        // shown on the UI thread.
        if (!isFinishing()) {
            runOnUiThread(this::showBackPressDialog);
        } else {
            answerBackPress(false);
        }
    }

    private void showBackPressDialog() {
        // Checked again because the posted call may run after the activity has begun finishing. In
        // that case the listener is answered no, so it still gets a reply.
        if (backPressDialog == null || isFinishing() || isDestroyed()) {
            answerBackPress(false);
            return;
        }
        backPressDialog.show();
        // The icon is refreshed each time the dialog opens, because the sound setting may have
        // changed since it was last shown.
        updateSoundIcon();
    }

    private void onExitYes(View view) {
        dismissBackPressDialog();
        answerBackPress(true);
    }

    private void onExitNo(View view) {
        dismissBackPressDialog();
        answerBackPress(false);
    }

    // The pending listener is answered once: it is cleared before it is called.
    private void answerBackPress(boolean yes) {
        // Clearing the field before the call lets the listener start a new question without that
        // new question being wiped here. For example, an onConfirm that calls
        // requestBackPressDialog leaves its new listener pending.
        ConfirmCallback callback = pendingBackPressCallback;
        pendingBackPressCallback = null;
        if (callback == null) return;
        if (yes) callback.onConfirm();
        else callback.onCancel();
    }

    private void onSoundToggle(View view) {
        // Flips the stored sound flag and redraws the dialog's icon straight away.
        PreferenceHelper.getInstance().setSoundOn(!PreferenceHelper.getInstance().isSoundOn());
        updateSoundIcon();
    }

    private void updateSoundIcon() {
        // backPressDialog is set here, because both callers run only once the dialog has been
        // built.
        View sound = backPressDialog.findViewById(R.id.soundBackpressedDialog);
        // While the game's application is not set, the icon is left as it is.
        if (sound != null && com.badlogic.gdx.Gdx.app != null) {
            // Sound on shows the silent-mode-off icon; sound off shows the silent-mode icon.
            sound.setBackgroundResource(PreferenceHelper.getInstance().isSoundOn()
                    ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode);
        }
    }

    /**
     * Exceptions from the stats update are logged and reported, not thrown to the game. The last
     * argument to updateStatsOnGameOver is null.
     */
    public final void onLudoGameOver(String mode, boolean isComputer, boolean isWinner, int coin) {
        Log.d("MainActivity", "onLudoGameOver:isComputer:" + isComputer + " Mode:" + mode + " coin:" + coin + " isWinner:" + isWinner);
        try {
            signInManager.updateStatsOnGameOver(isComputer, mode, coin, isWinner, null);
        } catch (Exception e) {
            Log.d("MainActivity", "onLudoGameOver: " + e.getMessage());
            ErrorReporter.getInstance().recordException(e);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    // ---- the game's platform calls (callbacks.GameCallbacks); each hands on to the class that
    // does the work

    @Override
    public void showAd(AdPlacement placement, ResultCallback<Boolean> callback) {
        // Premium users see no interstitial; the answer is then false, as when no ad is ready.
        if (preferencesManager.isPremiumUser()) {
            callback.onResult(false);
            return;
        }
        // The ad is handled on the UI thread, because the call may come from the game's render
        // thread.
        runOnUiThread(() -> showInterstitialAd(placement, callback));
    }

    private void showInterstitialAd(AdPlacement placement, ResultCallback<Boolean> callback) {
        switch (placement) {
            case GAME_OVER:
                interstitialAdsHelper.showGameOverAd(this, callback);
                break;
            case GAME_RESTART:
                // For a restart, a false return from the helper means no ad was shown, and it is
                // turned into a false answer here. The other placements leave the answer to the
                // helper.
                if (!interstitialAdsHelper.showGameRestartAd(this, callback)) callback.onResult(false);
                break;
            // Any placement other than GAME_OVER and GAME_RESTART gets the home ad.
            default:
                interstitialAdsHelper.showHomeAd(this, callback);
        }
    }

    // The online match opens on true, so it opens once an ad is over or when none is shown.
    @Override
    public void showInterstitial(ResultCallback<Boolean> callback) {
        // The shown flag is ignored, so the caller always receives true.
        showAd(AdPlacement.HOME_SCREEN, shown -> callback.onResult(true));
    }

    @Override
    public void loadAd(AdPlacement placement) {
        // Premium users load nothing, which matches showAd never showing them an ad.
        if (preferencesManager.isPremiumUser()) return;
        runOnUiThread(() -> {
            if (placement == AdPlacement.GAME_OVER) interstitialAdsHelper.loadGameOverAd();
            else if (placement == AdPlacement.GAME_RESTART) interstitialAdsHelper.loadGameRestartAd();
            else interstitialAdsHelper.loadHomeAd();
        });
    }

    // Answers once: true only when the user earned the reward, false when the ad is closed early,
    // fails, or ads may not be requested.
    @Override
    public void showRewardedAd(GameEvent event, ResultCallback<Boolean> callback) {
        logEvent("RewardedVideoRequest", event.name());
        // Without ad consent, the answer is false at once and no video is requested.
        if (!ConsentManager.getInstance(this).canRequestAds()) {
            callback.onResult(false);
            return;
        }
        // earned records the reward, and answered guarantees a single reply. Whichever of
        // dismissal or failure comes first replies, and any later call is ignored. For example, a
        // reward followed by a dismissal answers true, while a dismissal alone answers false.
        AtomicBoolean earned = new AtomicBoolean(false);
        AtomicBoolean answered = new AtomicBoolean(false);
        RewardCallback rewardCallback = new RewardCallback() {
            @Override
            public void onRewardEarned() {
                earned.set(true);
            }

            @Override
            public void onAdDismissed() {
                answer();
            }

            @Override
            public void onAdFailed() {
                answer();
            }

            private void answer() {
                if (!answered.getAndSet(true)) callback.onResult(earned.get());
            }
        };
        runOnUiThread(() -> RewardedVideoManager.getInstance().show(this, rewardCallback));
    }

    // A watched video adds one win point to the theme, then the theme info is saved.
    @Override
    public void watchVideo(String theme, SingleThemeInfo info, ThemeInfoCallback callback) {
        showRewardedAd(GameEvent.GET_FREE_COIN, earned -> {
            if (earned) {
                info.setWp(info.getWp() + 1);
                signInManager.saveThemeInfo(theme, info, callback);
            } else {
                // Without a reward, the unchanged info goes straight back to the caller and
                // nothing is saved.
                callback.onThemeInfo(theme, info);
            }
        });
    }

    @Override
    public void fetchThemeInfo(String theme, ThemeInfoCallback callback) {
        signInManager.loadThemeInfo(theme, callback);
    }

    @Override
    public void removeAds() {
        runOnUiThread(() -> RemoveAdDialog.newInstance().show(getSupportFragmentManager(), "RemoveAdDialog"));
    }

    @Override
    public void recordEntry(boolean vsComputer, String mode, int coins) {
        signInManager.updateStatsOnGameStart(vsComputer, mode, coins);
    }

    @Override
    public void recordResult(boolean vsComputer, String mode, int coins, boolean win) {
        // The arguments are reordered for onLudoGameOver: mode, vsComputer, win, coins.
        onLudoGameOver(mode, vsComputer, win, coins);
    }

    @Override
    public void recordCapture(boolean vsComputer, String mode) {
        signInManager.recordKill(vsComputer, mode);
    }

    @Override
    public void recordCaptured(boolean vsComputer, String mode) {
        signInManager.recordTokenCapture(vsComputer, mode);
    }

    @Override
    public void reportSpinReward(int reward, int day, boolean daily) {
        // The daily flag is passed on as setDay, and the arguments are reordered to day, reward,
        // daily.
        onLuckySpinCoinAdded(day, reward, daily);
    }

    @Override
    public Analytics getAnalytics() {
        // A new wrapper is made on each call, all sharing the single FirebaseAnalytics instance.
        return new FirebaseEventLogger(firebaseAnalytics);
    }

    @Override
    public void login(LoginProvider provider) {
        runOnUiThread(() -> {
            // GUEST signs in anonymously and GOOGLE starts one-tap. Any other provider opens the
            // Play Games sign-in intent with request 9003, whose result arrives in
            // onActivityResult.
            if (provider == LoginProvider.GUEST) signInManager.signInAnonymously();
            else if (provider == LoginProvider.GOOGLE) onGoogleLoginBtnClick(null);
            else startActivityForResult(googleSignInClient.getSignInIntent(), 9003);
        });
    }

    @Override
    public void logout() {
        // Signs out of the auth instance that the sign-in manager holds.
        signInManager.getAuth().signOut();
    }

    @Override
    public List<AuthAccount> getAccounts() {
        return signInManager.getProviders();
    }

    @Override
    public void setGameListener(UserDataListener listener) {
        runOnUiThread(() -> {
            // Old observers are removed first, so a new listener replaces the previous one instead
            // of both being notified. The observers follow this activity's lifecycle, and LiveData
            // sends its latest value to each newly active observer.
            signInManager.getLoggedInLiveData().removeObservers(this);
            signInManager.getStatsLiveData().removeObservers(this);
            signInManager.getProfileLiveData().removeObservers(this);
            // Login results always carry an empty message.
            signInManager.getLoggedInLiveData().observe(this, loggedIn -> listener.onLoginResult(loggedIn, ""));
            signInManager.getStatsLiveData().observe(this, listener::onStatsLoaded);
            signInManager.getProfileLiveData().observe(this, listener::onProfileLoaded);
        });
    }

    @Override
    public void openLink(ExternalLink link) {
        if (link == ExternalLink.RATE_US) {
            // A market: URI for this app's own package.
            openUrl("market://details?id=" + getPackageName());
        } else if (link == ExternalLink.PRIVACY_POLICY) {
            openUrl(preferencesManager.getPrivacyPolicyUrl());
        } else {
            // Every other link opens a mail app with no recipient, using the app's name as the
            // subject.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            runOnUiThread(() -> startActivity(mail));
        }
    }

    // The store app opens the link where it can, a browser otherwise.
    @Override
    public void openUrl(String url) {
        runOnUiThread(() -> new AppStoreOpener(this).execute(url));
    }

    @Override
    public void checkAppInstalled(String packageName, ResultCallback<Boolean> callback) {
        PackageInstallChecker.getInstance().isAppInstalled(this, packageName, callback);
    }

    @Override
    public void showLeaderboard() {
        // Results for request 9004 also reach onActivityResult and the sign-in manager. If
        // fetching the intent fails, no listener runs and nothing is shown.
        runOnUiThread(() -> PlayGames.getLeaderboardsClient(this).getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> startActivityForResult(intent, 9004)));
    }

    @Override
    public GameEventListener createOnlineSession(OnlineListener listener) {
        // A new helper is made on every call. The listener is set before initHandler receives this
        // activity.
        MultiplayerLudoHelper h = new MultiplayerLudoHelper();
        h.setView(listener);
        h.initHandler(this);
        return h;
    }

    @Override
    public void showPredefinedMessages(GameEventListener listener) {
        runOnUiThread(() -> ChatDialogPreDef.newInstance(listener).show(getSupportFragmentManager(), "ChatDialogPreDef"));
    }

    @Override
    public void shareRoomCode(String code) {
        // Shared through a chooser with no title, using the formatted share_room_code text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_room_code, code));
        runOnUiThread(() -> startActivity(Intent.createChooser(share, null)));
    }

    @Override
    public void hideSoftKeyboard() {
        // Uses the decor view's window token, so the keyboard closes no matter which view has
        // focus.
        runOnUiThread(() -> ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0));
    }

    @Override
    public Pair<String, String> getEmojiRange() {
        return new Pair<>("assets", "emoji/emoji.atlas");
    }

    @Override
    public void showDialog(DialogType type, DialogCallback callback) {
        // Every type except NO_PLAYER_FOUND reuses the exit dialog. Yes maps to primary; no,
        // including back, a tap outside or the activity stopping, maps to secondary.
        if (type == DialogType.NO_PLAYER_FOUND) {
            runOnUiThread(() -> showNoPlayerFoundDialog(callback));
            return;
        }
        requestBackPressDialog(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                callback.onPrimary();
            }

            @Override
            public void onCancel() {
                callback.onSecondary();
            }
        });
    }

    // Lobby is the primary answer, retry the secondary; one of them always comes.
    private void showNoPlayerFoundDialog(DialogCallback callback) {
        // A finishing activity cannot show a dialog, so the primary (lobby) answer is sent at
        // once.
        if (isFinishing() || isDestroyed()) {
            callback.onPrimary();
            return;
        }
        // The dialog cannot be cancelled, so only a button closes it, and exactly one of the two
        // answers is sent.
        new AlertDialog.Builder(this, R.style.messageDialogTheme)
                .setTitle(R.string.app_message)
                .setMessage(R.string.no_player_found)
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_retry, (d, w) -> callback.onSecondary())
                .setNegativeButton(R.string.dlg_lobby, (d, w) -> callback.onPrimary())
                .show();
    }

    @Override
    public void handleEvent(DialogType type, ConfirmCallback callback) {
        // The type is not read; every event goes through the exit dialog.
        requestBackPressDialog(callback);
    }

    @Override
    public float getDefaultScale() {
        return 1f;
    }

    // A premium user's banner stays hidden on every screen.
    @Override
    public void onScreenShown() {
        if (preferencesManager.isPremiumUser() && gameFragment != null) gameFragment.setBannerVisibility(View.GONE);
    }

    @Override
    public void showToast(String title, String text, boolean isLong) {
        // The title is not shown; only the text appears in the toast.
        runOnUiThread(() -> Toast.makeText(this, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    // ---- AndroidFragmentApplication.Callbacks: the game's exit closes the activity

    @Override
    public void exit() {
        finish();
    }

    // ---- app.billing.BillingCallbacks, for RemoveAdDialog

    @Override
    public void requestSubsProductDetail(ResultCallback<Map<String, ProductDetails>> cb) {
        billingManager.requestSubsProductDetail(cb);
    }

    // Called once a purchase is paid; BillingManager has already made the user premium.
    @Override
    public void verifyProductId(String productId) {
        Log.d("MainActivity", "verifyProductId: " + productId);
        if (gameFragment != null) gameFragment.setBannerVisibility(View.GONE);
    }

    @Override
    public void purchase(String productId) {
        // Once payment completes, the purchase is sent to the server and then the banner is
        // hidden.
        billingManager.purchaseSubscription(productId, purchase -> {
            signInManager.addPurchaseToServer(purchase);
            verifyProductId(productId);
        });
    }

    // ---- members the Android side calls

    public AndroidApplicationConfiguration getGameConfig() {
        // The accelerometer and compass are turned off, and immersive mode hides the system bars.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;
        return config;
    }

    public boolean isActive() {
        // True only while the activity is at least resumed and neither finishing nor destroyed.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !isFinishing() && !isDestroyed();
    }

    public void submitScore(int score, String leaderboardId) {
        // The score is submitted without waiting for or checking the result.
        PlayGames.getLeaderboardsClient(this).submitScore(leaderboardId, score);
    }

    public FirebaseSignInManager getProfileManager() {
        return signInManager;
    }

    // The profile dialog takes 90% of the screen's width and 80% of its height.
    public int getDialogWidth() {
        // Example: a 1080 px wide screen gives 972. The cast truncates, so 1001 px gives 900
        // rather than 900.9.
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
    }

    public int getDialogHeight() {
        // Example: a 2340 px high screen gives 1872. As with the width, any fraction is dropped.
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.8f);
    }

    /**
     * Takes a fresh rematch request with the notification's extras once the delay has passed.
     * This version has no screen that opens a rematch (online play starts from the game's lobby),
     * so the request is only logged.
     */
    public final class MultiplayerRunnable implements Runnable {
        public Bundle bundle;

        public MultiplayerRunnable(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public final void run() {
            Log.d("MainActivity", "MultiplayerRunnable.run: ");
            // The task runs after a delay, so the activity may already be closing. In that case
            // nothing is done.
            if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {

                Bundle request = new Bundle();
                request.putString("gameStartType", "requestMatchType");
                // putAll runs after gameStartType is set, so a notification extra with that same
                // key would replace it.
                request.putAll(bundle);
                Log.d("MainActivity", "MultiplayerRunnable.run: " + request.toString());
            }

        }
    }

}
