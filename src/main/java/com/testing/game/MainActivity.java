package com.testing.game;

import ab.ErrorLogger;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.d_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;
import androidx.lifecycle.r;

import b.AdsConsentManager;
import b.AdsManager;
import b.BannerAdListener;
import b.BannerAdsHelper;
import b.InterstitialAdsHelper;

import c2.k_2;

import cg.GameCallback;

import com.facebook.ads.InterstitialAd;
import com.facebook.appevents.l_2;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.internal.ads.zzbyt;
import com.google.android.gms.model.ComputerMode;
import com.google.android.gms.model.LudoStatisticsFirestore;
import com.google.android.gms.model.StatsPendingWrite;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lib.luckywheel.LuckyWheelView;
import com.nortavo.multiplayer.game.free.R;
import com.testing.services.DataSaverServer;
import com.testing.services.DataSaverServerWorker;

import dialogs.CoinCollectionDialog;
import dialogs.ExitDialogBuilder;
import dialogs.NullClickListener;
import dialogs.OkClickListener;

import fd.LuckyWheelItem;

import id.MainLayoutBinding;
import id.MenuBinding;

import j8.CrashReporter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ld.ActionListener;
import ld.ActivityListener;
import ld.ActivityObserver;
import ld.AdCloseHandler;
import ld.BackPressListener;
import ld.BaseGameActivity;
import ld.ConnectionHandler;
import ld.EmojiDownloadCallback;
import ld.GameOverRunnable;
import ld.InterstitialAdHolder;
import ld.InterstitialAdListener;
import ld.MatchStatusListener;
import ld.PermissionResultCallback;
import ld.ProgressHideRunnable;
import ld.RewardClickListener;
import ld.SoundToggleListener;
import ld.SpinClickListener;

import m.DialogRunnable;

import og.ChildAwareFragment;
import og.MenuFragment;
import og.MultiplayerFragment;
import og.ProfileFragment;
import og.RulesFragment;
import og.SettingsFragment;
import og.StatsFragment;
import og.ThemeNames;

import qg.ActivityController;
import qg.ClickBinder;
import qg.CoinAnimationItem;
import qg.PreferencesManager;
import qg.ProgressState;
import qg.SignInManager;
import qg.ThemeFileCounter;

import rg.DynamicContentLoader;

import s3.AnimationRunnable;

import screens.FriendsModeScreen;
import screens.OnlineModeFragment;

import widgets.ConnectivityReceiver;

/**
 * Single host activity for the game. It owns the main layout binding, puts the menu and game
 * fragments into its containers, and receives game, module and connectivity callbacks. Static
 * fields expose the current instance and the screen size.
 */
public class MainActivity extends BaseGameActivity implements GameCallback, ConnectivityReceiver.ConnectivityListener {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Both instance fields are set in onCreate right after setContentView. getInstance reads the
     * weak reference first and falls back to the strong field.
     */
    public static WeakReference<MainActivity> instanceRef;
    public static MainActivity instance;
    public l_2 analyticsHelper;
    public FirebaseAnalytics firebaseAnalytics;
    public aa.AppConstants appConstants;
    public ActivityController activityController;
    public InterstitialAdsHelper interstitialAdsHelper;
    public DynamicContentLoader dynamicContentLoader;
    public MenuFragment menuFragment;
    public r<Boolean> backPressEnabled;
    public MainLayoutBinding binding;
    public BackPressListener pendingBackPressCallback;
    public androidx.appcompat.app.b_2 backPressDialog;
    public f5.g animatedEmojiPayload;
    public r<String> statusMessage;
    /**
     * At most one delayed multiplayer start is pending. scheduleMultiplayerFragment cancels the
     * previous one before posting a new one.
     */
    public MultiplayerRunnable pendingMultiplayerTask;
    public androidx.appcompat.app.b_2 loadingDialog;
    public MainActivity$BackPressCallback backPressCallback = new MainActivity$BackPressCallback(this);
    public ArrayList<LuckyWheelItem> UA_wheelItems = new ArrayList<>();
    /**
     * These flags are passed as the launch argument of loadModule. onModuleFailed clears the
     * matching one.
     */
    public boolean animatedEmojiRequested = false;
    public boolean themeRequested = false;
    /**
     * While false, loadModule only shows an install-progress message and loads nothing.
     */
    public boolean moduleLoaded = true;
    /**
     * Created during construction so the launcher already exists when onCreate asks for the
     * notification permission.
     */
    public d_2<String> permissionLauncher = H(new f.c_2(), new PermissionResultCallback(this, 0));
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, which is the
     * main thread for an activity, so posted tasks run on the UI thread.
     */
    public Handler handler = new Handler();

    public MainActivity() {
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }

    /**
     * Can return null once the activity has been collected. If instanceRef is still null, the
     * exception is logged to Crashlytics and the strong field is returned instead. That field is
     * normally null too, because it is assigned just before instanceRef.
     */
    public static MainActivity getInstance() {
        try {
            return instanceRef.get();
        } catch (Exception e) {
            String logstr = "MainActivity: " + e.getMessage();
            CrashReporter.getInstance();
            FirebaseCrashlytics.getInstance().log(logstr);
            return instance;
        }
    }

    /**
     * True only for an active Wi-Fi or cellular network. Other transports count as offline, and so
     * does a null context. Only the transport is checked, not actual internet reachability.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // getActiveNetwork needs API 23, so older devices use NetworkInfo.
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
     * True when the signed-in uid matches, ignoring case, one entry of the '~'-separated list in
     * preferences or one of the two fixed ids. False when signed out or on any exception.
     */
    public static boolean isTester() {
        try {
            String testers = PreferencesManager.getInstance().prefs.getString("testeridskjfkjdkpuurqbbiz", null);
            String[] allowed;
            if (testers != null) {
                allowed = testers.split("~");
            } else {
                allowed = new String[]{""};
            }
            // Two slots more than the stored ids hold the fixed ids. Example: stored "a~b" gives 4
            // entries.
            String[] mergedList = new String[allowed.length + 2];
            int count = 0;
            for (String s : allowed) {
                mergedList[count] = s;
                count++;
            }
            mergedList[count] = "EyAx9KNjsdb0jAgGIEPeOYtCa6R2";
            mergedList[count + 1] = "7GKmNDGSdOQZdxISEByegeszPs52";
            boolean isLogin = SignInManager.getInstance().getAuth().f != null;
            if (isLogin) {
                String uid = SignInManager.getInstance().getAuth().f.R1();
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
     * Shows a one-button connection-error dialog. Does nothing for a null context.
     */
    public static void showNoInternetDialog(Context context) {
        if(context != null) {
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(context, R.style.messageDialogTheme);
            builder.d(R.string.app_message);
            builder.b(R.string.ok, new OkClickListener());
            String message = context.getString(R.string.internet_connection_error);
            builder.a.f = message;
            androidx.appcompat.app.b_2 alertDialog2 = builder.a();
            alertDialog2.show();
        }
    }

    // Finds a view of the inflated layout or fails like a generated view binding does.
    private static View requireView(View rootView, int viewId) {
        View view = CrashReporter.findChildViewById(rootView, viewId);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
        }
        return view;
    }

    /**
     * 1000 is only the number formatted into the prompt text.
     */
    @Override
    public final void showRewardAdDialog() {
        if (!isFinishing() || !isDestroyed()) {
            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(this, R.style.messageDialogTheme);
            builder.d(R.string.app_message);
            builder.b(R.string.ok, new OkClickListener());
            String text = getString(R.string.user_conformation_rewarded_text, 1000);
            builder.a.f = text;
            builder.b(R.string.no, new NullClickListener(null));
            builder.c(R.string.watch_game, new RewardClickListener(new AdCloseHandler(MainActivity.this), 1));
            androidx.appcompat.app.b_2 alertDialog2 = builder.a();
            alertDialog2.show();
        }
    }

    /**
     * Adds the stake to the total-coins counter and increments the games counter for the mode.
     * Computer modes must equal a Difficulty name exactly, case included. Online modes are "2" and
     * "4". Any other mode still adds the coins but increments no counter, and a null mode throws.
     */
    @Override
    public final void recordGameStarted(String mode, int coin, boolean isComputer) {

        Log.d("MainActivity", "onLudoGameStarted: isComputer:" + isComputer + " Mode:" + mode + " coin:" + coin);
        SignInManager manager = signInManager;
        LudoStatisticsFirestore stats = manager.statsRepository.getStatistics();
        stats.getC().setTc(stats.getC().getTc() + coin);
        if (isComputer) {
            if (mode.equals(ComputerMode.Difficulty.EASY.name())) {
                stats.getE().setT(stats.getE().getT() + 1);
            } else if (mode.equals(ComputerMode.Difficulty.NORMAL.name())) {
                stats.getN().setT(stats.getN().getT() + 1);
            } else if (mode.equals(ComputerMode.Difficulty.HARD.name())) {
                stats.getH().setT(stats.getH().getT() + 1);
            }
        } else {
            if (mode.equals("2")) {
                stats.getMs().setTo(stats.getMs().getTo() + 1);
            } else if (mode.equals("4")) {
                stats.getMs4().setTo(stats.getMs4().getTo() + 1);
            }
        }
        // The whole statistics object is written back, not only the changed fields.
        manager.updateStatistics(stats);
    }

    /**
     * The payload is stored before loadModule, which reads it to show the emoji.
     */
    @Override
    public final void onAnimatedEmojiReady(final f5.g payload) {
        animatedEmojiPayload = payload;
        animatedEmojiRequested = true;
        String moduleName = getString(R.string.module_animatedemoji);
        loadModule(moduleName, animatedEmojiRequested);
    }

    public final void dismissBackPressDialog() {
        if (backPressDialog != null && backPressDialog.isShowing()) {
            backPressDialog.dismiss();
        }
    }

    /**
     * delay is in milliseconds and is run on this activity's handler.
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
            CrashReporter.getInstance().recordException(new Throwable(str));
        }
    }

    @Override
    public final void onLudoThemeReady() {
        themeRequested = true;
        String moduleName = getString(R.string.module_ludotheme);
        loadModule(moduleName, themeRequested);
    }

    /**
     * Shows content that is already extracted to disk, or downloads it from the URL stored in
     * preferences. Content counts as present only when enough files exist and the module's refresh
     * flag is false. launch decides whether already-present emoji are shown right away. Nothing
     * happens while the activity is finishing, but the progress view is still hidden afterwards.
     */
    public final void loadModule(String moduleName, final boolean load) {
        if (moduleLoaded) {
            logDebug("BaseGameActivity", "onSuccessfulLoad: moduleName:" + moduleName + " launch:" + load);
            if (!isFinishing()) {
                if (moduleName.equalsIgnoreCase(getString(R.string.module_animatedemoji))) {
                    boolean isLiveEmojiAvailable = false;
                    String animatedEmojiPath = MyApp.getAnimatedEmojiPath();
                    File file = new File(animatedEmojiPath);
                    File[] animatedFiles = file.listFiles();
                    if (animatedFiles != null) {
                        // The emoji set counts as present only when the directory holds at least
                        // 24 entries. A missing directory makes listFiles return null and leads to
                        // the download branch.
                        if (animatedFiles.length >= 24) {
                            isLiveEmojiAvailable = true;
                        }
                    }
                    Log.d("LiveEmojiManager", "isLiveEmojiAvailable: isAvailable:" + isLiveEmojiAvailable);
                    // A true refresh flag forces a new download even when the files are present.
                    if (isLiveEmojiAvailable && !preferencesManager.prefs.getBoolean("emojirefreshstatushcbdhchs", false)) {
                        try {
                            logDebug("BaseGameActivity", "displayDynamicEmojiFromUrl: LiveEmojiAvailable");
                            f5.g payload = animatedEmojiPayload;
                            // This needs both a stored payload and launch=true. payload.a must be
                            // a MultiplayerFragment; any other type throws and is caught and
                            // logged below.
                            if (payload != null && load) {
                                String[] list = n4.ThemeAssets.getAnimatedEmojiNames();
                                MultiplayerFragment fragment = (MultiplayerFragment) payload.a;
                                fragment.showAnimatedEmoji(list, (String) payload.b);
                            }
                            isTester();
                            String zipPath = MyApp.getAnimatedEmojiPath();
                            if (zipPath != null) {
                                // The archive sits beside the extracted folder under the same path
                                // plus ".zip", for example ".../emoji" and ".../emoji.zip". It is
                                // deleted once the extracted files are confirmed present.
                                File zipFile = new File(zipPath + ".zip");
                                if (zipFile.exists()) {
                                    zipFile.delete();
                                }
                            }
                        } catch (Exception e) {
                            String logstr = "displayDynamicEmojiFromUrl: exception:" + e.getMessage();
                            logDebug("MainActivity", logstr);
                            ErrorLogger.e("MainActivity", logstr);
                        }
                    } else {
                        try {
                            String emojiUrl = preferencesManager.prefs.getString("bxjsnnwyip55vzmqyoaff", "");
                            // With an empty or absent URL, nothing is downloaded and nothing is
                            // shown.
                            if (emojiUrl != null && !emojiUrl.isEmpty()) {
                                dynamicContentLoader.download(
                                        emojiUrl, MyApp.getAnimatedEmojiPath(),
                                        new EmojiDownloadCallback(this, load));
                            }
                        } catch (Exception e) {
                            String stackTrace = "displayDynamicEmojiFromUrl: else Exception:" + e.getMessage();
                            ErrorLogger.e("MainActivity", stackTrace);
                        }
                    }
                } else if (moduleName.equalsIgnoreCase(getString(R.string.module_ludotheme))) {
                    Log.d("ThemeManager", "isAllLudoThemeAvailable: checking");
                    String[] themessss = ThemeNames.NAMES;
                    boolean isLudoThemeAvailable;
                    {
                        int count=0;
                        // Checks exactly the first six entries of ThemeNames.NAMES. Fewer than six
                        // entries throws here, outside any try.
                        for (int i = 0; i < 6; i++) {
                            String theme = themessss[i];
                            String path = MyApp.getThemePath(theme);
                            File dir = new File(path);
                            File[] files = dir.listFiles();
                            if (files != null) {
                                // A theme is complete only if its directory exists and holds at
                                // least the per-theme count from ThemeFileCounter.
                                int fileCount = ThemeFileCounter.getRequiredFileCount(theme);
                                if (files.length >= fileCount) {
                                    count++;
                                }
                            }
                            Log.d("ThemeManager", "isAllLudoThemeAvailable: count:" + count + " themeName:" + (theme));
                        }
                        // All six must be complete. With five complete themes, count is 5 and the
                        // whole theme archive is downloaded again.
                        isLudoThemeAvailable =  (count >= 6);
                    }

                    if (isLudoThemeAvailable && !preferencesManager.prefs.getBoolean("themerefresstatusnjfd", false)) {
                        try {
                            logDebug("BaseGameActivity", "displayLudoThemeFromUrl: theme available");
                            if (!isFinishing()) {
                                isDestroyed();
                            }
                            String zipPath = MyApp.getAllLudoThemesPath();
                            if (zipPath != null) {
                                File zipFile = new File(zipPath + ".zip");
                                if (zipFile.exists()) {
                                    zipFile.delete();
                                }
                            }
                        } catch (Exception e) {
                            String stackTrace = "displayLudoThemeFromUrl: Exception:" + e.getMessage();
                            logDebug("MainActivity", stackTrace);
                            ErrorLogger.e("MainActivity", stackTrace);
                        }
                    } else {
                        try {
                            String themesUrl = preferencesManager.prefs.getString("wtupbabludorq223xvn", "");
                            if (themesUrl != null && !themesUrl.isEmpty()) {
                                dynamicContentLoader.download(
                                        themesUrl, MyApp.getAllLudoThemesPath(),
                                        new ActionListener(this));
                            }
                        } catch (Exception e) {
                            String stackTrace = "displayLudoThemeFromUrl: else Exception:" + e.getMessage();
                            ErrorLogger.e("MainActivity", stackTrace);
                        }

                    }
                }
            }

            // Hidden even when a download has only just started.
            binding.progress.setVisibility(View.GONE);
        } else {
            String message = getString(R.string.starting_install_for, moduleName);
            // Visibility is changed only when needed. The message text is updated every time.
            if (binding.progress.getVisibility() != View.VISIBLE) {
                binding.progress.setVisibility(View.VISIBLE);
            }
            binding.progressText.setText(message);
            if (isFinishing()) return;
            logDebug("BaseGameActivity", message);
        }
    }

    /**
     * Needs firebaseAnalytics, which onCreate assigns before its first logEvent call.
     */
    public final void logEvent(String id, String eventDesc) {
        Bundle bundle = new Bundle();
        bundle.putString("eventDesc", eventDesc);
        firebaseAnalytics.a.zza(id, bundle);
    }

    /**
     * Every state uses an indeterminate bar, and unknown states get the generic text. Does nothing
     * when the activity is finishing or destroyed, or when the binding is null.
     */
    @Override
    public final void showProgress(ProgressState progressState) {
        try {
            if (!isFinishing() && !isDestroyed()) {
                if (binding != null) {
                    if (progressState == ProgressState.GAME_STARING) {
                        binding.progressText.setText("Game is Starting,Please wait.");
                        binding.progressBar.setIndeterminate(true);
                    } else if (progressState == ProgressState.WAITING_INTERNET_CONNECTION) {
                        binding.progressText.setText("Please connect to internet.");
                        binding.progressBar.setIndeterminate(true);
                    } else if (progressState == ProgressState.WAITING_FOR_OPPONENT) {
                        binding.progressText.setText("Please wait...Opponent Searching");
                        binding.progressBar.setIndeterminate(true);
                    } else if (progressState == ProgressState.AD_LOADING) {
                        binding.progressText.setText("Please wait...loading");
                        binding.progressBar.setIndeterminate(true);
                    } else if (progressState == ProgressState.PLEASEWAIT_LOGINPROGRESS) {
                        binding.progressText.setText("Please wait...login progress");
                        binding.progressBar.setIndeterminate(true);
                    } else {
                        binding.progressText.setText("Please wait...");
                        binding.progressBar.setIndeterminate(true);
                    }
                    binding.progress.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            String logstr = "showProgresDialog: exception:" + e.getMessage();
            ErrorLogger.e("MainActivity", logstr);
        }
    }

    public final void onLuckySpinCoinAdded(final int id, final int amount, boolean isEmoji) {
        if (isTester()) {
            Log.i("MainActivity", "onLuckySpinCoinAdded:" + id);
        }
        signInManager.addCoins(id, amount, isEmoji);
    }

    /**
     * Hides the progress on the UI thread, then adds the coin dialog under its class name as tag,
     * with a back stack entry.
     */
    public final void showCoinCollectionDialog(int coin, CoinCollectionDialog.CollectionListener onCoinDialogCollectionComplete, String campaign) {
        Log.i("MainActivity", "MainActivity.prepareAndShowCoinCollectionDialog::" + coin + " title:" + campaign);
        try {
            if (!isFinishing() && !isDestroyed()) {
                runOnUiThread(new ProgressHideRunnable());
            }

            CoinCollectionDialog coinCollectionDialog = new CoinCollectionDialog();
            coinCollectionDialog.m = false;
            Dialog dialog = coinCollectionDialog.r_2;
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            coinCollectionDialog.collectionListener = onCoinDialogCollectionComplete;
            e0_2 fragmentManager = I(); {
                androidx.fragment.app.a_2 backStackRecord = new androidx.fragment.app.a_2(fragmentManager);
                Fragment prev = fragmentManager.C(CoinCollectionDialog.class.getName());
                if (prev != null) {
                    androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fragmentManager);
                    ft.j(prev);
                }
                backStackRecord.c(null);
                coinCollectionDialog.i(backStackRecord, CoinCollectionDialog.class.getName());
            }
            // Values go into fields for the dialog to use later. Views are updated directly only
            // if they already exist.
            coinCollectionDialog.coins = coin;
            if (coinCollectionDialog.coinText != null) {
                coinCollectionDialog.coinText.setText("" + coin);
            }
            coinCollectionDialog.title = campaign;
            if (coinCollectionDialog.titleText != null) {
                coinCollectionDialog.titleText.setText(campaign);
            }
            Log.i("MainActivity", "MainActivity.prepareAndShowCoinCollectionDialog end::" + coin + " title:" + campaign);
        } catch (Exception e) {
            Log.i("MainActivity", "MainActivity.prepareAndShowCoinCollectionDialog Exception::" + e.getMessage() + " " + coin + " title:" + campaign);
        }
    }

    /**
     * Skipped until onCreate has created analyticsHelper.
     */
    @Override
    public final void onMenuButtonClick(String buttonName) {
        if (analyticsHelper != null) {
            Bundle bu = new Bundle();
            bu.putString("ScreenName", "MenuScreen");
            bu.putString("ButtonName", buttonName);
            analyticsHelper.a.d(bu, "ButtonClick");
        }
    }

    /**
     * Animates one coin from sourceLoc to the menu's coin icon, both in screen coordinates. A
     * negative source coordinate cancels the animation.
     */
    public final void animateCoin(int[] sourceLoc) {
        if (sourceLoc[0] >= 0 && sourceLoc[1] >= 0) {
            Log.i("MainActivity", "ManiActivity.animateCoin::sourceLoc::" + sourceLoc[0] + ":" + sourceLoc[1]);
            if (binding.containerAnim == null) return;
            if (isFinishing()) return;

            int[] destloc = new int[2];
            Fragment fragment = menuFragment;
            if (fragment instanceof MenuFragment) {
                Log.d("MainActivity", "prepareCoinToAnimate: yes");
                MenuFragment menuFragment = (MenuFragment) fragment;
                destloc = new int[2];
                MenuBinding binding = menuFragment.binding;
                if (binding != null) {
                    binding.coinImage.getLocationOnScreen(destloc);
                    int size = menuFragment.getResources().getDimensionPixelSize(R.dimen.playercoinimgiconsize);
                    int right = menuFragment.rightEdge;
                    // Measured from the menu's right edge. Example: rightEdge 1000, icon x 800,
                    // width 60, size 40 gives 1000-(800+30+20)=150.
                    destloc[0] = right - (destloc[0] + (menuFragment.binding.coinImage.getWidth() / 2) + (size / 2));
                    // Example: y 50, height 60, size 40 gives 50+30-20=60.
                    destloc[1] = destloc[1] + (menuFragment.binding.coinImage.getHeight() / 2) - (size / 2);
                }

            }
            // If the menu binding is null, destloc stays {0,0}, which still passes this check.
            if (destloc[0] >= 0 && destloc[1] >= 0) {
                Log.d("MainActivity", "prepareCoinToAnimate: destloc:" + destloc[0] + " " + destloc[1]);
                final ArrayList<Integer> coins = new ArrayList<>();
                coins.add(1);
                ArrayList<CoinAnimationItem> items = new ArrayList<>();
                for (int val : coins) {
                    CoinAnimationItem coinAnimationItem = new CoinAnimationItem();
                    coinAnimationItem.source = sourceLoc;
                    coinAnimationItem.destination = destloc;
                    items.add(coinAnimationItem);
                }
                binding.containerAnim.post(new AnimationRunnable(8, this, items));
            }
        }

    }

    @Override
    public final void dismissProgressDialog() {
        try {
            binding.progress.setVisibility(View.GONE);
        } catch (Exception e) {
            String logstr = "dismissProgressDialog: exception:" + e.getMessage();
            ErrorLogger.e("MainActivity", logstr);
        }
    }

    /**
     * Returns true only when no fragment took the back press, which tells the caller to offer the
     * exit dialog. Settings and profile are found by tag first. After that, the first fragment in
     * the list whose type is recognised decides.
     */
    public final boolean handleBackPress() {

        Fragment fragment = I().C(SettingsFragment.class.getName());
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).onBackPressed();
            return false;
        }


        Fragment profileFragment = I().C(ProfileFragment.class.getName());
        if (profileFragment instanceof ProfileFragment) {
            ((ProfileFragment) profileFragment).onBackPressed();
            return false;
        }


        // Unrecognised fragments are skipped, so the order of this list decides which handler
        // runs.
        for (Fragment fr : I().G()) {
            if (fr instanceof MenuFragment) {
                // Only MenuFragment can let the press through, by returning true.
                return ((MenuFragment) fr).handleBackPressed();
            }
            if (fr instanceof RulesFragment) {
                ((RulesFragment) fr).onBackPressed();
                return false;
            }
            if (fr instanceof ChildAwareFragment) {
                ChildAwareFragment fr3 = (ChildAwareFragment) fr;
                // Acts only when checkNoChildFragment() is true. Either way the press counts as
                // handled.
                if (fr3.checkNoChildFragment()) {
                    fr3.getActivity().I().O();
                }
                return false;
            }
            if (fr instanceof StatsFragment) {
                ((StatsFragment) fr).handleBackPressed();
                return false;
            }
            if (fr instanceof OnlineModeFragment) {
                ((OnlineModeFragment) fr).onBackPressed();
                return false;
            }
            if (fr instanceof FriendsModeScreen) {
                ((FriendsModeScreen) fr).onBackPressed();
                return false;
            }
            if (fr instanceof MultiplayerFragment) {
                ((MultiplayerFragment) fr).handleBackPressed();
                return false;
            }
        }
        return true;
    }

    /**
     * Any module other than animated emoji clears the theme flag. Running again with launch=false
     * repeats the availability check or download without displaying anything.
     */
    @Override
    public final void onModuleFailed(String moduleName) {
        if (moduleName.equalsIgnoreCase(getString(R.string.module_animatedemoji))) {
            animatedEmojiRequested = false;
        } else {
            themeRequested = false;
        }
        loadModule(moduleName, false);
    }

    /**
     * Only RESULT_OK is handled; cancelled results are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        SignInManager manager = signInManager;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 9003 uses the Google account result and passes it to
                // firebaseAuthWithGoogle.
                case 9003:
                    Task<GoogleSignInAccount> task =
                            com.google.android.gms.auth.api.signin.a_2.b(intent);
                    try {
                        GoogleSignInAccount account = task.getResult(u6.b_2.class);
                        Log.i("FirebaseSignIN", "onActivityResult->firebaseAuthWithGoogle:" + account.b);
                        manager.firebaseAuthWithGoogle(account);
                    } catch (u6.b_2 e) {
                        int code = e.getStatus().a;
                        e.printStackTrace();
                        Log.i("FirebaseSignIN", "onActivityResult->ApiException:" + e.getMessage()+" msg:"+code);
                    }
                    break;
                // Request 2 carries a one-tap credential. A null id token signs nothing in, but
                // the event is still logged.
                case 2:
                    try {
                        SignInClient oneTapClient = manager.oneTapClient;
                        SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(intent);
                        String idToken = credential.m;
                        Log.i("FirebaseSignIN", "onActivityResult->onetapsignIN:" + (idToken != null));
                        if (idToken != null) {
                            Log.i("FirebaseSignIN", "firebaseAuthWithGoogle started");
                            MainActivity.getInstance().logEvent("googleSignInAuth", "FirebaseSignIN.firebaseAuthWithGoogle");
                            k9.t_2 firebaseCredential = new k9.t_2(idToken, null);
                            FirebaseAuth auth = manager.getAuth();
                            manager.signInWithCredential(auth, manager.getDatabase().a(), firebaseCredential);
                        }
                        MainActivity.getInstance().logEvent("googleSignInOnActivity", "FirebaseSignIN.onActivityResult");
                    } catch (u6.b_2 e) {
                        MainActivity.getInstance().logEvent("googleSignInOnActivityApiException", "FirebaseSignIN.onActivityResult.ApiException");
                        e.printStackTrace();
                        Log.i("FirebaseSignIN", "onActivityResult->REQ_ONE_TAP->ApiException::" + e.getMessage());
                        switch (e.getStatusCode()) {
                            case CommonStatusCodes.CANCELED:
                                Log.i("FirebaseSignIN", "One-tap dialog was closed.");
                                break;
                            case CommonStatusCodes.NETWORK_ERROR:
                                Log.i("FirebaseSignIN", "One-tap encountered a network error.");
                                break;
                            default:
                                Log.i("FirebaseSignIN", "Couldn't get credential from result."
                                        + e.getLocalizedMessage());
                                break;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * super.onBackPressed is never called, so back is handled entirely here. Exceptions are
     * recorded and swallowed, so a back press cannot crash the activity.
     */
    @Override
    public final void onBackPressed() {
        try {

            // Choosing yes in the exit dialog finishes the activity. Choosing no does nothing.
            if (handleBackPress()) {
                requestBackPressDialog(new BackPressListener() {
                    @Override
                    public final void onBackPressYes() {
                        Log.d("MainActivity", "onBackPressYes: yes");
                        MainActivity.this.finish();
                    }

                    @Override
                    public final void onBackPressNo() {}
                });
            }
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
            Log.d("MainActivity", "onBackPressed: "+e.getMessage());
        }

    }

    /**
     * Sets up the window, inflates and binds the layout, handles a rematch notification, adds the
     * menu fragment, and starts the sign-in, update, exit-dialog and banner setup.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Removing the window background avoids drawing it underneath the full-screen layout.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        LinearLayout adParentContainer = (LinearLayout) requireView(rootView, R.id.ad_parent_container);
        FrameLayout container = (FrameLayout) requireView(rootView, R.id.container);
        FrameLayout container2 = (FrameLayout) requireView(rootView, R.id.container2);
        FrameLayout containerAnim = (FrameLayout) requireView(rootView, R.id.containerAnim);
        LinearLayout dailyBonusContainer = (LinearLayout) requireView(rootView, R.id.dailyBonusContainer);
        // Views that are not kept in the binding are still looked up, so a layout without them
        // fails here at startup.
        requireView(rootView, R.id.dailybonusSpin);
        ImageView dummyImageView = (ImageView) requireView(rootView, R.id.dummyImageView);
        EditText emailEditText = (EditText) requireView(rootView, R.id.emailEditTextSignIn);
        LinearLayout emailPassLoginContainer = (LinearLayout) requireView(rootView, R.id.emailPassLoginContainer);
        SignInButton googleLoginButton = (SignInButton) requireView(rootView, R.id.gBtnLogin);
        requireView(rootView, R.id.loginBtnSignIn);
        LinearLayout loginContainer = (LinearLayout) requireView(rootView, R.id.loginConatiner);
        LinearLayout luckyWheelContainer = (LinearLayout) requireView(rootView, R.id.luckyWheelContainer);
        requireView(rootView, R.id.luckyWheelSpin);
        requireView(rootView, R.id.main);
        EditText passEditText = (EditText) requireView(rootView, R.id.passEditTextSingnIn);
        ImageView playGamesBtn = (ImageView) requireView(rootView, R.id.playGamesBtn);
        Group progressGroup = (Group) requireView(rootView, R.id.progress);
        ProgressBar progressBar = (ProgressBar) requireView(rootView, R.id.progress_bar);
        TextView progressText = (TextView) requireView(rootView, R.id.progress_text);
        requireView(rootView, R.id.spinButton);
        ConstraintLayout rootLayout = (ConstraintLayout) rootView;
        binding = new MainLayoutBinding(rootLayout, adParentContainer, container, container2, containerAnim,
                dailyBonusContainer, dummyImageView, emailEditText, emailPassLoginContainer, googleLoginButton,
                loginContainer, luckyWheelContainer, passEditText, playGamesBtn, progressGroup, progressBar,
                progressText);
        setContentView(rootLayout);
        instance = this;
        instanceRef = new WeakReference<>(instance);

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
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
                // that time, the multiplayer screen opens 1.5 s later; at 61000 ms the expiry
                // dialog is shown instead. A missing or non-numeric time throws, and the exception
                // is only logged.
                if (bundle.containsKey("notificationType") && bundle.getString("notificationType").equalsIgnoreCase("rematch_challenge")) {
                    long time = Long.parseLong(bundle.getString("notification_time"));
                    if (System.currentTimeMillis() - time <= 60 * 1000L) {
                        scheduleMultiplayerFragment(bundle, 1500);
                    } else {
                        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(MainActivity.this, R.style.messageDialogTheme);
                        builder.d(R.string.app_message);
                        builder.b(R.string.ok, new OkClickListener());
                        String ok_txt = getString(R.string.rematch_request_expire, 60L);
                        builder.a.f = ok_txt;
                        androidx.appcompat.app.b_2 alertDialog2 = builder.a();
                        alertDialog2.show();
                    }
                }
            } catch (Exception e) {
                String logstr = "setNotificationEnvironment: Exception:" + e.getMessage();
                ErrorLogger.e("MainActivity", logstr);
            }
            // Every extra is written to the debug log.
            Set<String> keys = getIntent().getExtras().keySet();
            for (String key : keys) {
                Object value = getIntent().getExtras().get(key);
                Log.d(MainActivity.class.getSimpleName(), "Key: " + key + " Value: " + value);
            }
        }

        backPressEnabled = new r<>();
        Log.d("Constants", "logWidthAndHeight: width:" + aa.AppConstants.width + " height:" + aa.AppConstants.height);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        analyticsHelper = new l_2(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String name = MainActivity.class.getName();
        Bundle bu = new Bundle();
        bu.putString(FirebaseAnalytics.Param.ITEM_ID, name);
        bu.putString(FirebaseAnalytics.Param.ITEM_NAME, "MainActivity.onCreate()");
        bu.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.a.zza(FirebaseAnalytics.Event.SELECT_CONTENT, bu);
        menuFragment = new MenuFragment();
        androidx.fragment.app.f0_2 fragmentManager = I();
        {
            androidx.fragment.app.a_2 backStackRecord = new androidx.fragment.app.a_2(fragmentManager);
            // The menu fragment is tagged "menuludo". The guard below throws if this record was
            // already marked for the back stack.
            backStackRecord.e(binding.container.getId(), menuFragment, "menuludo");
            if (backStackRecord.g) {
                throw new IllegalStateException("This transaction is already being added to the back stack");
            }
            backStackRecord.h = false;
            backStackRecord.q.y(backStackRecord, false);
        }
        binding.luckyWheelContainer.setVisibility(View.GONE);
        binding.dailyBonusContainer.setVisibility(View.GONE);
        {
            Calendar calendar = Calendar.getInstance();
            // Stored as day/month/year with no zero padding. Calendar.MONTH is zero-based, so the
            // third month is written as 3.
            String currentDate = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            preferencesManager.prefs.edit().putString("lastappopentimegfhalmwin", currentDate).apply();
        }
        signInManager.loginStatus.d(this, new ConnectionHandler(this));
        logEvent("onCreate", "MainActivity.onCreate");

        ClickBinder.bind(binding.playGamesBtn, new com.facebook.login.r(this, 12));

        ClickBinder.bind(binding.gBtnLogin, new ActivityListener(this));
        // POST_NOTIFICATIONS is a runtime permission only from API 33, and it is requested only
        // while not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (d0.a_2.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.a(Manifest.permission.POST_NOTIFICATIONS);
            }

        }
        Log.d("MainActivity", "checkCurrentMatchStatusIfAvailable: ");
        try {
            // When a current match key is stored, its status under Games2/<key>/MS is read with
            // MatchStatusListener. An empty key skips the read.
            String matchKey = preferencesManager.prefs.getString("currentplajuhdugywqpitrvcnxnfaud", "");
            if (matchKey != null && !matchKey.isEmpty()) {
                signInManager.getDatabase().a()
                        .i("Games2")
                        .i(matchKey)
                        .i("MS")
                        .b(new MatchStatusListener(this));
            }
        } catch (Exception e) {
            String log = "checkCurrentMatchStatusIfAvailable: Exception:" + e.getMessage();
            ErrorLogger.e("MainActivity", log);
        }


        // The install-state listener is registered before the update info is requested.
        if (appUpdateManager != null && !isFinishing()) {
            appUpdateManager.e(installStateListener);
            r8.m_2 updateInfoTask = appUpdateManager.b();
            g5.TaskSuccessListener successListener = new g5.TaskSuccessListener(this, 4);
            updateInfoTask.a(r8.c_2.a, successListener);
        }
        Log.d("MainActivity", "initialiseBackPressDialog: ");
        dismissBackPressDialog();
        try {
            androidx.appcompat.app.b_2.a_2 alertBuilder = new ExitDialogBuilder(MainActivity.this);
            View dialog = LayoutInflater.from(this)
                    .inflate(R.layout.game_exit_dialog, null);
            alertBuilder.a.q = dialog;

            // A failure in the native ad is caught on its own, so the exit dialog is still built
            // without the ad.
            try {
                FrameLayout frameLayout = dialog.findViewById(
                        R.id.nativeAdFrameLayout);
                BannerAdsHelper.loadNativeAd(this, frameLayout);
                TemplateView unifiedView = dialog.findViewById(R.id.my_template);
                unifiedView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                Log.d("MainActivity", "initialiseBackPressDialog: "+e.getMessage());
                CrashReporter.getInstance().recordException(e);
            }
            Button yesBtn = dialog.findViewById(R.id.exitYes);
            Button noBFtn = dialog.findViewById(R.id.exitNo);

            ClickBinder.bind(yesBtn, new ActionListener(this));
            ClickBinder.bind(noBFtn, new ActivityObserver(this));
            LinearLayout soundContainer = dialog.findViewById(R.id.soundBackpressedDialog);
            soundContainer.setOnClickListener(
                    new SoundToggleListener(this, soundContainer));
            int soundState = preferencesManager.getSoundState();
            SettingsFragment.updateSoundIcon(soundContainer, soundState);

            // Stays null if building fails. dismissBackPressDialog tolerates null.
            backPressDialog = alertBuilder.a();

        } catch (Exception e) {
            String logstr = "initialiseBackPressDialog: "+e.getMessage();
            ErrorLogger.e("MainActivity", logstr);
        }


        // The banner is requested only when none is loading or loaded and consent allows ads.
        // isLoading is set after the request.
        if (AdsManager.instance == null) {
            AdsManager.instance = new AdsManager();
        }
        AdsManager adsManager = AdsManager.instance;
        ViewGroup adContainer = binding.adParentContainer;
        if (adContainer != null) {
            if (!adsManager.isLoading && !adsManager.isLoaded && adsManager.consentInformation.canRequestAds()) {
                adContainer.removeAllViews();
                MyApp app = MyApp.instance;
                l5.j_2 adView = new l5.h_2(app);
                adView.setAdUnitId(MyApp.instance.getString(R.string.admob_bannerId));
                adContainer.addView(adView);
                adView.setAdListener(new BannerAdListener(adsManager));
                m5.a_2.a_3 requestBuilder = new m5.a_2.a_3();
                l5.f_2 adRequest = new m5.a_2(requestBuilder);
                Log.i("BannerAdsHelper", "loadBannerAd: testDevice:" + adRequest.a.a(MyApp.instance));
                Context context = MyApp.instance;
                Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                defaultDisplay.getMetrics(metrics);
                // Width in dp is pixels divided by density. Example: 1080 px at density 2.75 gives
                // 392.
                int adWidth = (int) (metrics.widthPixels / metrics.density);
                l5.g adSize = zzbyt.zzc(context, adWidth, 50, 0);
                adSize.d = true;
                adView.setAdSize(adSize);
                adView.a(adRequest);
                adsManager.isLoading = true;
            }
        }
    }

    /**
     * Unhooks the query listener and releases sounds, ads and helper references, so shared
     * singletons do not keep this activity alive. super.onDestroy runs last.
     */
    @Override
    public final void onDestroy() {
        Log.d("MainActivity", "MainActivity.onDestroy()");
        ActivityController activityController1 = activityController;
        ba.s_2 query = activityController1.query;
        if (query != null) {
            query.g(activityController1.listener);
        }
        // The singleton field is cleared too, so the released pool is not reached through it.
        qg.SoundManager manager = qg.SoundManager.getInstance();
        try {
            manager.soundPool.release();
            manager.soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        qg.SoundManager.instance = null;
        if (InterstitialAdHolder.instance == null) {
            InterstitialAdHolder holder = new InterstitialAdHolder();
            InterstitialAdHolder.instance = holder;
            InterstitialAd ad = new InterstitialAd(MyApp.instance, "YOUR_FACEBOOK_PLACEMENT_ID");
            holder.interstitialAd = ad;
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(new InterstitialAdListener(holder)).build());
        }
        InterstitialAd interstitialAd = InterstitialAdHolder.instance.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (BannerAdsHelper.instance == null) {
            BannerAdsHelper.instance = new BannerAdsHelper();
        }
        a6.b_2 nativeAd = BannerAdsHelper.nativeAd;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        dismissProgressDialog();
        // Clearing activity and listener references lets this activity be collected.
        AdsConsentManager consentManager = AdsConsentManager.getInstance();
        consentManager.activity = null;
        consentManager.listener = null;
        consentManager.release();
        InterstitialAdsHelper interstitialAdsHelper1 = interstitialAdsHelper;
        {
            interstitialAdsHelper1.activity = null;
            interstitialAdsHelper1.listener = null;
            interstitialAdsHelper1.interstitialAd = null;

            try {
                if (interstitialAdsHelper1.progressDialog != null && interstitialAdsHelper1.progressDialog.isShowing()) {
                    interstitialAdsHelper1.progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("InterstitialAdsHelper", "dismissPd: Exception:" + e.getMessage());
            }
        }
        logEvent("onDestroy", "MainActivity.onDestroy");
        super.onDestroy();
    }

    /**
     * Email and password sign-in from the two text fields. EmailSignInListener handles the result.
     */
    public void onEmulatorLoginClick(View view) {
        String user = binding.emailEditTextSignIn.getText().toString();
        String pass = binding.passEditTextSingnIn.getText().toString();
        SignInManager manager = SignInManager.getInstance();
        Log.i("FirebaseSignIN", "signInWithEmailAndPass email:" + user);
        FirebaseAuth auth = manager.getAuth();
        x6.q_2.e(user);
        x6.q_2.e(pass);
        auth.f(user, pass, auth.i, null, false).addOnCompleteListener(new qg.EmailSignInListener(manager));
    }

    /**
     * Starts one-tap sign-in and shows login progress right away.
     */
    public void onGoogleLoginBtnClick(View view) {
        logEvent("googleSignInClick", "MainActivity.onGoogleLoginBtnClick");
        Log.i("MainActivity", "MainActivity onGoogleLoginBtnClick");
        FirebaseAuth auth = signInManager.getAuth();
        auth.e();
        SignInManager manager = signInManager;
        manager.oneTapClient.beginSignIn(manager.signInRequest)
                .addOnSuccessListener(new qg.GoogleSignInSuccessListener(this))
                .addOnFailureListener(new qg.GoogleSignInFailureListener(manager,this));
        showProgress(ProgressState.PLEASEWAIT_LOGINPROGRESS);
    }

    @Override
    public final void onResume() {
        t6.e_2.e.e(this);
        // Static field: the most recently resumed listener receives connectivity changes.
        ConnectivityReceiver.listener = this;
        super.onResume();
        backPressEnabled.d(this, new ActivityObserver(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Log.i("MainActivity", "MainActivity.onSaveInstanceState");
        super.onSaveInstanceState(outState);

    }

    /**
     * Sounds load only when soundsLoaded is false. onStop releases the pool on every stop, so they
     * are loaded again here. The win sound's id is not kept.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (!qg.SoundManager.getInstance().soundsLoaded) {
            qg.SoundManager manager = qg.SoundManager.getInstance();
            manager.diceRollSound = manager.soundPool.load(MyApp.instance, R.raw.rollingdice, 1);
            manager.soundPool.load(MyApp.instance, R.raw.win_player, 1);
            manager.tokenKillSound = manager.soundPool.load(MyApp.instance, R.raw.token_kill, 1);
            manager.tokenMoveSound = manager.soundPool.load(MyApp.instance, R.raw.token_move, 1);
            manager.tokenHomeSound = manager.soundPool.load(MyApp.instance, R.raw.tokeninhome, 1);
            manager.tokenSafeSound = manager.soundPool.load(MyApp.instance, R.raw.tokenatsafe, 1);
            manager.coinFlipSound = manager.soundPool.load(MyApp.instance, R.raw.coin_flip, 1);
        }
        logEvent("onStart", "MainActivity.onStart");
    }

    /**
     * Releases sounds, starts the upload of pending statistics, and dismisses dialogs before
     * super.onStop so no window stays attached after stopping.
     */
    @Override
    public final void onStop() {
        Log.d("MainActivity", "MainActivity.onStop()");
        qg.SoundManager manager = qg.SoundManager.getInstance();
        try {
            manager.soundPool.release();
            manager.soundPool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        qg.SoundManager.instance = null;
        try {
            StatsPendingWrite pendingWrite = preferencesManager.getPendingStatsWrite();
            if (pendingWrite != null && pendingWrite.isPending()) {
                startDataUpdaterToServer();
            } else {
                Log.d("MainActivity", "startDataUpdaterToServer: no pending writes");
            }

        } catch (Exception e) {
            String logstr = "MainActivity.onStop: Exception:" + e.getMessage();
            ErrorLogger.e("MainActivity", logstr);
            // If checking the pending write failed, it is saved directly instead. A second failure
            // is ignored.
            try {
                signInManager.savePendingWrite(preferencesManager.getPendingStatsWrite());
            } catch (Exception e1) {

            }
        }
        logEvent("onStop", "MainActivity.onStop");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        dismissBackPressDialog();
        dismissProgressDialog();
        super.onStop();
    }

    /**
     * Sends pending statistics to the server. API 26 and above use a work request for
     * DataSaverServerWorker tagged "Data Saving"; older versions start DataSaverServer directly.
     */
    void startDataUpdaterToServer() {
        Intent serviceIntent = new Intent(this, DataSaverServer.class);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.O) {
            b2.j_2.a_2 requestBuilder = new b2.j_2.a_2(DataSaverServerWorker.class);
            requestBuilder.c.add("Data Saving");
            b2.j_2 uploadWorkRequest = requestBuilder.a();
            k_2 workManager = k_2.R(this);
            workManager.Q(Collections.singletonList(uploadWorkRequest));
        } else if (sdkInt >= Build.VERSION_CODES.O) {
            com.google.android.gms.internal.ads.e_2.e(getApplicationContext(), serviceIntent);
        } else {
            // Background start limits only apply from API 26, so a plain startService works here.
            getApplicationContext()
                    .startService(serviceIntent);
        }

    }

    /**
     * Fills the wheel with ten segments in red and yellow. List order is wheel order, and the
     * labels are display text only.
     */
    @Override
    public final void setupLuckyWheel() {
        View view = binding.luckyWheelContainer;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            LuckyWheelView luckyWheelView = findViewById(R.id.luckyWheelSpin);
            // Cleared first, so repeated calls do not stack segments.
            UA_wheelItems.clear();
            {
                LuckyWheelItem luckyWheelItem1 = new LuckyWheelItem();
                luckyWheelItem1.topText = "100";
                luckyWheelItem1.color = 0xffbe0606;
                luckyWheelItem1.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem1);
            }
            {
                LuckyWheelItem luckyWheelItem2 = new LuckyWheelItem();
                luckyWheelItem2.topText = "1,100";
                luckyWheelItem2.color = 0xfffec51e;
                luckyWheelItem2.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem2);
            }
            {
                LuckyWheelItem luckyWheelItem3 = new LuckyWheelItem();
                luckyWheelItem3.topText = "200";
                luckyWheelItem3.color = 0xffbe0606;
                luckyWheelItem3.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem3);
            }
            {
                LuckyWheelItem luckyWheelItem4 = new LuckyWheelItem();
                luckyWheelItem4.topText = "300";
                luckyWheelItem4.color = 0xfffec51e;
                luckyWheelItem4.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem4);
            }

            {
                LuckyWheelItem luckyWheelItem5 = new LuckyWheelItem();
                luckyWheelItem5.topText = "500";
                luckyWheelItem5.color = 0xffbe0606;
                luckyWheelItem5.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem5);
            }
            {
                LuckyWheelItem luckyWheelItem6 = new LuckyWheelItem();
                luckyWheelItem6.topText = "800";
                luckyWheelItem6.color = 0xfffec51e;
                luckyWheelItem6.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem6);
            }
            {
                LuckyWheelItem luckyWheelItem7 = new LuckyWheelItem();
                luckyWheelItem7.topText = "400";
                luckyWheelItem7.color = 0xffbe0606;
                luckyWheelItem7.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem7);
            }
            {
                LuckyWheelItem luckyWheelItem8 = new LuckyWheelItem();
                luckyWheelItem8.topText = "600";
                luckyWheelItem8.color = 0xfffec51e;
                luckyWheelItem8.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem8);
            }
            {
                LuckyWheelItem luckyWheelItem9 = new LuckyWheelItem();
                luckyWheelItem9.topText = "750";
                luckyWheelItem9.color = 0xffbe0606;
                luckyWheelItem9.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem9);
            }
            {
                LuckyWheelItem luckyWheelItem10 = new LuckyWheelItem();
                luckyWheelItem10.topText = "500";
                luckyWheelItem10.color = 0xfffec51e;
                luckyWheelItem10.textColor = Color.WHITE;
                UA_wheelItems.add(luckyWheelItem10);
            }

            luckyWheelView.setData(UA_wheelItems);
            luckyWheelView.setRound(3);
            Button spinButton = findViewById(R.id.spinButton);
            spinButton.setOnClickListener(new SpinClickListener(this, luckyWheelView, spinButton));
            luckyWheelView.setLuckyRoundItemSelectedListener(new ActivityListener(this));
            // Touch is disabled, so the wheel spins only through the spin button.
            luckyWheelView.setTouchEnabled(false);
        }
    }

    /**
     * The listener is stored before the dialog is posted, and stays stored even when the activity
     * is finishing.
     */
    @Override
    public final void requestBackPressDialog(BackPressListener onAdCloseListener) {
        pendingBackPressCallback = onAdCloseListener;
        Log.d("MainActivity", "onBackPressDialogRequested: ");
        if (!isFinishing()) {
            runOnUiThread(new DialogRunnable(this, 6));
        }
    }

    /**
     * Statistics are recorded even when the activity is finishing. Only the UI step needs a live
     * activity.
     */
    @Override
    public final void onLudoGameOver(String mode, boolean isComputer, boolean isWinner, int coin) {
        Log.d("MainActivity", "onLudoGameOver:isComputer:" + isComputer + " Mode:" + mode + " coin:" + coin + " isWinner:" + isWinner);
        try {
            signInManager.recordGameOver(mode, isComputer, isWinner, coin);
            if (!isFinishing() && !isDestroyed()) {
                this.runOnUiThread(new GameOverRunnable(this, isWinner));
            }
        } catch (Exception e) {
            Log.d("MainActivity", "onLudoGameOver: " + e.getMessage());
            CrashReporter.getInstance().recordException(e);
        }
    }

    @Override
    public final i8.b_2 getNavigationHost() {
        return appUpdateManager;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Opens the multiplayer screen with the notification's extras once the delay has passed.
     */
    public final class MultiplayerRunnable implements Runnable {
        public Bundle bundle;

        public MultiplayerRunnable(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public final void run() {
            Log.d("MainActivity", "MultiplayerRunnable.run: ");
            // The activity may have closed during the delay, so this is checked again.
            if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {

                Bundle bu = new Bundle();
                bu.putString("gameStartType", "requestMatchType");
                // The bundle is copied after gameStartType, so a gameStartType key in the extras
                // overrides "requestMatchType".
                bu.putAll(bundle);
                Log.d("MainActivity", "MultiplayerRunnable.run: " + bu.toString());
                MultiplayerFragment multiplayerFragment = new MultiplayerFragment();
                multiplayerFragment.setArguments(bu);
                i8.d_2.H(
                        MainActivity.getInstance(), multiplayerFragment, "multiplayerfragmenttag", null);
            }

        }
    }

}
