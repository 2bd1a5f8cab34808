/*
 * Drives the main menu fragment. onCreateView binds every required view or throws, and
 * onViewCreated sizes them, routes their clicks through the single mOnClickStyle listener and
 * starts the spin countdown. Observers on mFirebaseSignIN then keep the name, picture and coin
 * count current and may set up the daily bonus wheel. Clicks open game screens or dialogs, report
 * events to mStatsListener and MainActivity, or ask the host for coins and spins. onResume shows a
 * random promotional image whose click opens a URL and bumps a stored counter. binding, games and
 * countDownTimer are dropped in onDestroyView.
 */
package com.testing.game.navigation;

import a.f;

import ac.h_2;

import af.f0_2;
import af.j0_2;
import af.w_2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.text.g_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.c0_2;

import cf.p_2;
import cf.s_2;
import cf.u_2;
import cf.x_2;
import cf.y_2;

import com.google.android.gms.model.Coins;
import com.google.android.gms.model.LudoStatisticsFirestore;
import com.google.android.gms.model.PromoAdsHelper;
import com.google.android.gms.model.UserFirestore;
import com.lib.luckywheel.LuckyWheelView;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;
import com.testing.game.MyApp;

import db.i_2;

import dialogs.e_2;

import fc.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oe.b_2;

import screens.ComputerModeScreen;
import screens.FriendsModeScreen;
import screens.OnlineModeFragment;

import v7.d_2;

/**
 * Expects a b_2 host activity, because onAttach casts to it. mFirebaseSignIN and mPrefHelper must
 * be assigned from outside before onViewCreated runs, because they are dereferenced there without
 * null checks.
 */
@Keep
public class MenuScreen extends a_2 {

    private static final String TAG = "MenuScreen";
    /**
     * Replaced by a fresh instance each time the player picture container is clicked.
     */
    private j0_2 mUserProfileScreen;

    /**
     * The host activity cast in onAttach; every use below checks it for null first.
     */
    public b_2 mStatsListener;
    /**
     * A new dialog instance is stored here on every settings click; the earlier one is not reused.
     */
    public f0_2 mSettingDialog;

    /**
     * Guards the mode-opening methods; while it is false they open their screen.
     */
    private boolean isSettingVisible = false;
    /**
     * At most one timer is kept, because scheduleCountTimer cancels any previous one through
     * stopScheduleCountDownTimer before creating another.
     */
    private CountDownTimer countDownTimer;

    /**
     * Full display size in pixels, set in onViewCreated; width is the right edge used by
     * getPlayerCoinImgLoc.
     */
    public int width, height;
    /**
     * Holds the bound views from onCreateView until onDestroyView sets it to null, so callbacks
     * that can outlive the view check it first.
     */
    public h_2 binding;
    /**
     * Promo data parsed once from the stored JSON and reused on later resumes; onDestroyView
     * clears it, so a new view parses again.
     */
    public PromoAdsHelper games;
    public cf.l_2 mFirebaseSignIN;
    public p_2 mPrefHelper;
    /**
     * Source of the index used to choose which promotional item to show on each setPromotionalAds
     * call.
     */
    public Random random = new Random();

    /**
     * The cast throws ClassCastException when the host does not implement b_2, so the fragment
     * cannot attach to any other activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mStatsListener = (b_2) context;
    }


    /**
     * Registers an enabled back handler that first gives a shown theme applier a chance to close
     * itself.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.activity.h_2 callback = new androidx.activity.h_2(true) {
            @Override
            public final void a() {
                // Only when no theme applier consumed the press does control go back to
                // MainActivity.
                if (MenuScreen.this.onBackPressed()) {
                    MainActivity.Z().H(MainActivity.Z().b0_3);
                }
            }
        };
        requireActivity().u.a(this, callback);
    }

    /**
     * Returns false after forwarding the press to the first w_2 child found, and true when there
     * are no children or none of them is a w_2, meaning the caller should handle it.
     */
    public boolean onBackPressed() {
        //if the theme applier is shown, let it handle back first
        if (getChildFragmentManager().G().size() > 0) {
            // Children are those added to the child manager by showLudoTheme, so a w_2 here is the
            // theme screen it opened.
            List<Fragment> fragments = getChildFragmentManager().G();
            for (Fragment fragment : fragments) {
                if (fragment instanceof w_2) {
                    w_2 themeApplier = (w_2) fragment;
                    themeApplier.onBackPressed();
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Looks up each required view in turn and builds binding only when all of them exist.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.menu4, container, false);
        // i always holds the id of the lookup in progress, so when a lookup fails the error names
        // that exact view.
        int i = R.id.addCoinBtn;
        ImageView addCoinBtn = (ImageView) be.f.o(view, i);
        if (addCoinBtn != null) {
            i = R.id.back_btn_menu;
            ImageView backBtnMenu = (ImageView) be.f.o(view, i);
            if (backBtnMenu != null) {
                i = R.id.computerPlay;
                ImageView computerPlay = (ImageView) be.f.o(view, i);
                if (computerPlay != null) {
                    i = R.id.computerPlay_textbg;
                    ImageView computerPlayTextBg = (ImageView) be.f.o(view, i);
                    if (computerPlayTextBg != null) {
                        i = R.id.leaderboardBtn;
                        ImageView leaderboardBtn = (ImageView) be.f.o(view, i);
                        if (leaderboardBtn != null) {
                            i = R.id.leaderboard_TextView;
                            TextView leaderboardTextView = (TextView) be.f.o(view, i);
                            if (leaderboardTextView != null) {
                                i = R.id.localplay;
                                ImageView localplay = (ImageView) be.f.o(view, i);
                                if (localplay != null) {
                                    i = R.id.localplay_textbg;
                                    ImageView localplayTextBg = (ImageView) be.f.o(view, i);
                                    if (localplayTextBg != null) {
                                        i = R.id.logo_ImgView;
                                        ImageView imageView5 = (ImageView) be.f.o(view, i);
                                        if (imageView5 != null) {
                                            i = R.id.mainviewContainer;
                                            View mainviewContainer = be.f.o(view, i);
                                            if (mainviewContainer != null) {
                                                i = R.id.onlinePlay_textbg;
                                                ImageView onlinePlayTextBg = (ImageView) be.f.o(view, i);
                                                if (onlinePlayTextBg != null) {
                                                    i = R.id.playOnline;
                                                    ImageView playOnline = (ImageView) be.f.o(view, i);
                                                    if (playOnline != null) {
                                                        i = R.id.playerCoin;
                                                        TextView playerCoin = (TextView) be.f.o(view, i);
                                                        if (playerCoin != null) {
                                                            i = R.id.playerCoinImgIcon;
                                                            ImageView playerCoinImgIcon = (ImageView) be.f.o(view, i);
                                                            if (playerCoinImgIcon != null) {
                                                                i = R.id.playerDpNameContainer;
                                                                FrameLayout playerDpNameContainer = (FrameLayout) be.f.o(view, i);
                                                                if (playerDpNameContainer != null) {
                                                                    i = R.id.playerTextView;
                                                                    TextView playerTextView = (TextView) be.f.o(view, i);
                                                                    if (playerTextView != null) {
                                                                        i = R.id.playerdp_imageview;
                                                                        ImageView playerDpImageView = (ImageView) be.f.o(view, i);
                                                                        if (playerDpImageView != null) {
                                                                            i = R.id.playwithfriends;
                                                                            ImageView playwithfriends = (ImageView) be.f.o(view, i);
                                                                            if (playwithfriends != null) {
                                                                                i = R.id.playwithfriends_textbg;
                                                                                ImageView playwithfriendsTextBg = (ImageView) be.f.o(view, i);
                                                                                if (playwithfriendsTextBg != null) {
                                                                                    i = R.id.settingIcon;
                                                                                    ImageView settingIcon = (ImageView) be.f.o(view, i);
                                                                                    if (settingIcon != null) {
                                                                                        i = R.id.spinImgIcon;
                                                                                        ImageView spinImgIcon = (ImageView) be.f.o(view, i);
                                                                                        if (spinImgIcon != null) {
                                                                                            i = R.id.spinTextView;
                                                                                            TextView spinTextView = (TextView) be.f.o(view, i);
                                                                                            if (spinTextView != null) {
                                                                                                i = R.id.themeBtn_menu;
                                                                                                ImageView themeBtnMenu = (ImageView) be.f.o(view, i);
                                                                                                if (themeBtnMenu != null) {
                                                                                                    i = R.id.themePreviewContainer_menu;
                                                                                                    FrameLayout themePreviewContainerMenu = (FrameLayout) be.f.o(view, i);
                                                                                                    if (themePreviewContainerMenu != null) {
                                                                                                        i = R.id.videoIcon;
                                                                                                        ImageView videoIcon = (ImageView) be.f.o(view, i);
                                                                                                        if (videoIcon != null) {
                                                                                                            // Reached only when every lookup returned a view;
                                                                                                            // binding is assigned here before onViewCreated
                                                                                                            // reads it.
                                                                                                            binding = new h_2((ConstraintLayout) view, addCoinBtn, backBtnMenu, computerPlay,
                                                                                                                    computerPlayTextBg, leaderboardBtn,
                                                                                                                    localplay, localplayTextBg, imageView5, mainviewContainer,
                                                                                                                    onlinePlayTextBg, playOnline, playerCoin, playerCoinImgIcon,
                                                                                                                    playerDpNameContainer, playerTextView, playerDpImageView,
                                                                                                                    playwithfriends, playwithfriendsTextBg, settingIcon,
                                                                                                                    spinImgIcon, spinTextView, themeBtnMenu,
                                                                                                                    themePreviewContainerMenu, videoIcon);
                                                                                                            return view;
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Any null lookup falls through to here; the resource name of the id left in i goes into
        // the exception, so a layout missing one of these views fails on inflation rather than
        // later.
        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Set Width and Height of the screen....
        width = getResources().getDisplayMetrics().widthPixels;
        // Both values come from the display metrics, not from the fragment's own size.
        height = getResources().getDisplayMetrics().heightPixels;

        //set layout dims
        cf.m_2.a().b(binding.a, 62, 68);
        cf.m_2.a().b(binding.m, 81, 88);

        cf.m_2.a().b(binding.t, 243, 72);
        cf.m_2.a().b(binding.e, 260, 65);
        cf.m_2.a().b(binding.h, 427, 231);

        cf.m_2.a().b(binding.b, 78, 68);
        cf.m_2.a().b(binding.v, 82, 166);


        // These four pairs each pass 335 as the first number with a tall and a short second value.
        cf.m_2.a().b(binding.c, 335, 239);
        cf.m_2.a().b(binding.d, 335, 84);

        cf.m_2.a().b(binding.f, 335, 238);
        cf.m_2.a().b(binding.g, 335, 84);

        cf.m_2.a().b(binding.k, 335, 238);
        cf.m_2.a().b(binding.j, 335, 84);

        cf.m_2.a().b(binding.q, 335, 238);
        cf.m_2.a().b(binding.r, 335, 84);

        cf.m_2.a().b(binding.s, 82, 84);
        cf.m_2.a().b(binding.x, 94, 93);

        u_2.c(getContext());


        //set button on click listener to this fragment object....
        s_2.c(binding.a, mOnClickStyle);
        // Every listed view shares one listener, and mOnClickStyle tells them apart by view id.
        // binding.h gets its own listener in setPromotionalAds instead.
        s_2.c(binding.t, mOnClickStyle);
        s_2.c(binding.e, mOnClickStyle);

        s_2.c(binding.b, mOnClickStyle);
        s_2.c(binding.v, mOnClickStyle);

        s_2.c(binding.c, mOnClickStyle);
        s_2.c(binding.f, mOnClickStyle);
        s_2.c(binding.k, mOnClickStyle);
        s_2.c(binding.q, mOnClickStyle);

        s_2.c(binding.s, mOnClickStyle);

        s_2.c(binding.x, mOnClickStyle);

        //always enable the player dp container
        s_2.c(binding.n, mOnClickStyle);

        //update the timer
        scheduleCountTimer();
        //set details
        if (mFirebaseSignIN.c().f != null) {
            // Fills the name, picture and coins from the values saved in mPrefHelper so the menu
            // is not blank before the observers below deliver data; skipped when the checked value
            // is null.
            updateUserDetails(mPrefHelper.i());
            updateCoin(mPrefHelper.d().getC());
        }

        //listeners...
        mFirebaseSignIN.c.d(getViewLifecycleOwner(), userFirestore -> updateUserDetails(userFirestore));
        // Each stats update refreshes the coin label and then decides whether the daily bonus
        // wheel is needed.
        mFirebaseSignIN.b.d(getViewLifecycleOwner(), ludoStatisticsFirestore -> {
            Log.d(TAG, "onLudoStatsChanged: ");
            updateCoin(ludoStatisticsFirestore.getC());
            if (MainActivity.Z() != null) {
                MainActivity activity = MainActivity.Z();
                Coins coins = ludoStatisticsFirestore.getC();
                // Nothing more is done when there is no coin data or the activity is closing,
                // since the wheel lives in the activity's views.
                if (coins == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                //daily bonus wheel is shown when the stored day differs from today
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) != coins.getD()) {
                    // Only the day of the month is compared: stored 14 and today 15 shows the
                    // wheel, but stored 15 and the 15th of the next month does not.
                    activity.Z.e.setVisibility(View.VISIBLE);
                    ArrayList<xb.a_2> wheelItems = new ArrayList<>();
                    LuckyWheelView dailyBonusSpin = (LuckyWheelView) activity.findViewById(R.id.dailybonusSpin);
                    wheelItems.clear();
                    // Ten wheel labels. Items alternate between two colour values by index parity:
                    // index 0 ("1,000") gets the even colour, index 1 ("500") the odd one, and so
                    // on.
                    String[] rewards = {"1,000", "500", "200", "800", "1,200", "1,500", "600", "2,000", "1,800", "900"};
                    for (int index = 0; index < rewards.length; index++) {
                        xb.a_2 item = new xb.a_2();
                        item.a = rewards[index];
                        item.b = index % 2 == 0 ? -4323834 : -80610;
                        item.c = -1;
                        wheelItems.add(item);
                    }
                    // The items are set before the runnable is posted, so the posted task sees the
                    // full list.
                    dailyBonusSpin.setData(wheelItems);
                    dailyBonusSpin.setRound(1);
                    dailyBonusSpin.post(new g_2(activity, wheelItems, dailyBonusSpin, 10));
                    dailyBonusSpin.setLuckyRoundItemSelectedListener(new v4.g_2(5, activity, wheelItems));
                    dailyBonusSpin.setTouchEnabled(false);
                }
            }
        });

    }


    /**
     * Single click handler for every menu button; it picks its action by view id, and any id
     * without a case does nothing.
     */
    private final s_2.c_2 mOnClickStyle = fs -> {
        int id = fs.getId();
        switch (id) {
            // The screen opens first, then the click is reported to both mStatsListener and
            // MainActivity.
            case R.id.localplay -> {
                showLocalMultiplayerMode();
                logEvent("LOCALPLAY");
                MainActivity.Z().e0("LocalMultiplayer", "MenuScreen.LocalMultiplayerClick");
            }
            case R.id.computerPlay -> {
                showComputerMode();
                logEvent("COMPUTERPLAY");
                MainActivity.Z().e0("ComputerPlay", "MenuScreen.ComputerButtonClick");
            }

            // Before opening, the host is asked about the module named by the module_animatedemoji
            // string, and the shared flag cf.b_2.a_5 is reset.
            case R.id.playwithfriends -> {
                if (mStatsListener != null) {
                    mStatsListener.j(MainActivity.Z().getString(R.string.module_animatedemoji));
                }
                cf.b_2.a_5 = false;
                showFriendsMode();
                logEvent("PRIVATEROOMPLAY");
                MainActivity.Z().e0("PrivateRoom", "MenuScreen.PrivateRoomPlayClick");
            }
            // Same steps as the friends button, but the online screen is opened.
            case R.id.playOnline -> {

                if (mStatsListener != null) {
                    mStatsListener.j(MainActivity.Z().getString(R.string.module_animatedemoji));
                }
                cf.b_2.a_5 = false;
                showOnlineMultiplayer();
                logEvent("ONLINEPLAY");
                MainActivity.Z().e0("OnlinePlay", "MenuScreen.OnlineRandomPlayClick");
            }
            case R.id.back_btn_menu -> {
                ((MainActivity) requireActivity()).onBackPressed();
            }
            // Opens the settings dialog and reports the click; the visibility value passed in is
            // not what shows the dialog.
            case R.id.settingIcon -> {
                onSettingParentVisibilityChanged(View.VISIBLE);
                logEvent("SETTINGICONCLICK");
                MainActivity.Z().e0("SettingIconClick", "MenuScreen.SeetingIconClick");
            }
            // Opens a new profile dialog; no event is logged for this click.
            case R.id.playerDpNameContainer -> {
                showUserProfileDialog();
            }
            // The video icon and the add-coin button share one action, which asks the host for
            // coins.
            case R.id.videoIcon, R.id.addCoinBtn -> {
                if (mStatsListener != null) {
                    mStatsListener.A();
                }
                logEvent("ADDCOIN_VIDEOICON");
                MainActivity.Z().e0("VideoIconClick", "MenuScreen.addCoinBtn/videoIcon");
            }
            // Spin button: once the countdown has run out it asks the host for the spin, otherwise
            // it shows how long is left.
            case R.id.spinImgIcon -> {
                //Schedule Spin......

                long countDownRemainInMillis = u_2.b(getContext());
                // Zero or a negative remainder both count as expired.
                if (countDownRemainInMillis <= 0) {
                    if (mStatsListener != null) {
                        mStatsListener.n();
                    }
                } else {
                    // The remainder is formatted by u_2.a, and the message adds " H" after it.
                    String remainTimeStr = u_2.a(countDownRemainInMillis);
                    showMessageDialog("Please Collect coin after " + remainTimeStr + " H");
                }
            }

            case R.id.leaderboardBtn -> {
                showAllLeaderboard();
                logEvent("LEADERBOARDICONCLICK");
            }
            // Opens the theme applier in the child container, then notifies the host.
            case R.id.themeBtn_menu -> {
                showLudoTheme(null);
                if (mStatsListener != null) {
                    mStatsListener.a();
                }
                MainActivity.Z().e0("ThemeButton", "MenuScreen.themeButtonClick");
            }
            case R.id.gBtnLogin -> {
                ((MainActivity) requireActivity()).onGoogleLoginBtnClick(fs);
            }
        }
    };

    /**
     * Events are dropped silently when no host listener is attached.
     */
    public void logEvent(String event) {
        if (mStatsListener != null) {
            mStatsListener.f(event);
        }
    }

    public void onSettingParentVisibilityChanged(int visibility) {
        //setting dialog.......
        mSettingDialog = new f0_2();
        // Shown through be.p_2.p with the dialog's class name as the tag.
        be.p_2.p(getActivity(), mSettingDialog, f0_2.class.getName());
    }



    private void showUserProfileDialog() {
        mUserProfileScreen = new j0_2();
        be.p_2.p(getActivity(), mUserProfileScreen, j0_2.class.getName());
    }


    //turn for local multiplayer mode....
    public void showLocalMultiplayerMode() {
        // Local play reuses ComputerModeScreen; only the PLAYINGMODE argument, taken from the
        // localmultiplayer string, separates it from computer mode.
        try {
            if (!isSettingVisible) {
                Bundle bundle = new Bundle();
                bundle.putString("PLAYINGMODE", "" + getString(R.string.localmultiplayer));
                ComputerModeScreen computerModeScreen = new ComputerModeScreen();
                computerModeScreen.setArguments(bundle);
                be.p_2.o(getActivity(), computerModeScreen, "local", null);
            }

        } catch (Exception e) {
            // Any exception while opening is passed to d_2.o().r instead of reaching the click
            // handler.
            d_2.o().r(e);
        }
    }

    //turn for computer mode....
    public void showComputerMode() {

        try {
            // Unlike the online and friends methods it does not return after this call, so the
            // computer screen opens whatever MainActivity.b0 returned.
            if (!MainActivity.b0(getContext())) {
                MainActivity.j0(getContext());
            }

            if (!isSettingVisible) {
                Bundle bundle = new Bundle();
                bundle.putString("PLAYINGMODE", "" + getString(R.string.computer));
                ComputerModeScreen computerModeScreen = new ComputerModeScreen();
                computerModeScreen.setArguments(bundle);
                be.p_2.o(getActivity(), computerModeScreen, "local", null);
            }

        } catch (Exception e) {
            d_2.o().r(e);
        }
    }


    //turn for online multiplayer mode....
    public void showOnlineMultiplayer() {

        try {
            // When MainActivity.b0 reports false, MainActivity.j0 is called and no screen opens.
            if (!MainActivity.b0(getContext())) {
                MainActivity.j0(getContext());
                return;
            }

            if (!isSettingVisible) {
                // Uses the tag "ludoonline", the same tag the friends screen uses.
                be.p_2.o(getActivity(), new OnlineModeFragment(), "ludoonline", null);
            }

        } catch (Exception e) {
            d_2.o().r(e);
        }
    }

    //open friends mode....
    public void showFriendsMode() {
        try {
            if (!MainActivity.b0(getContext())) {
                MainActivity.j0(getContext());
                return;
            }

            if (!isSettingVisible) {
                // Same flow as showOnlineMultiplayer, with FriendsModeScreen in place of
                // OnlineModeFragment.
                be.p_2.o(getActivity(), new FriendsModeScreen(), "ludoonline", null);
            }

        } catch (Exception e) {
            d_2.o().r(e);
        }

    }


    /**
     * Runs only while the fragment is attached to an activity and has a context. The argument is
     * not read.
     */
    public void showLudoTheme(String[] dynamicFeatureModules) {

        if (getActivity() != null && getContext() != null && isAdded()) {
            try {

                w_2 mThemeApplier = new w_2();
                // The container is made visible before the transaction that places the theme
                // applier inside it.
                binding.w.setVisibility(View.VISIBLE);

                b0_2 fm = getChildFragmentManager();
                androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
                //zoom animations for enter and pop exit
                ft.b = R.anim.zoom_in;
                // Only the enter and pop-exit slots get animations; the other two stay 0.
                ft.c = 0;
                ft.d = 0;
                ft.e = R.anim.zoom_out;
                ft.c(null);
                ft.e(binding.w.getId(), mThemeApplier, null);
                ft.p = true;
                ft.g();

            } catch (Exception e) {
                e.printStackTrace();
                // When building or running the transaction throws, the stored flag under
                // ludothemedownloadedkey is set to false, and the error is also printed, logged
                // and reported.
                p_2.c().a.edit().putBoolean("ludothemedownloadedkey", false).apply();
                Log.i("MainActivity", "Menu.ShowLudoTheme::exception:" + e.getMessage());
                d_2.o().r(e);
            }
        }
    }


    private void removeThemeDialogIfExisted(String tag) {

        // Looks the tag up in the activity's fragment manager, not in the child manager that
        // showLudoTheme uses.
        b0_2 fm = getActivity().M();
        androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
        if (fm.C(tag) != null) {
            ft.j(fm.C(tag));
        }
    }


    private void showDynamicFeature() {
        if (mStatsListener != null) {
            // The host receives a callback, and whatever module list it returns goes to
            // showAnimatedEmoji with "p1".
            mStatsListener.y(dynamicFeatureModules -> showAnimatedEmoji(dynamicFeatureModules, "p1"));

        }
    }


    private void showPreDefindChat() {
        if (getActivity() != null && isAdded()) {
            e_2 chatDialog = new e_2();
            // Attaches MenuScreen$e as the item-click callback, so item clicks are only logged.
            chatDialog.J = new MenuScreen$e();
            c0_2 fm = getActivity().M();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            // An earlier dialog under the same simple class name is passed to the transaction
            // before the new one is shown under that tag.
            if (fm.C(e_2.class.getSimpleName()) != null) {
                ft.j(fm.C(e_2.class.getSimpleName()));
            }
            ft.c(null);
            chatDialog.j(fm, e_2.class.getSimpleName());
        }
    }



    /**
     * Updates the name and the picture independently, so a null name still allows the picture to
     * change.
     */
    private void updateUserDetails(UserFirestore userFirestore) {
        // Only binding.o and the name are null-checked; binding itself is used as it is.
        if (binding.o != null && userFirestore.getN() != null) {
            binding.o.setText(userFirestore.getN());
        }
        if (userFirestore.getP() != null) {
            // Only values starting with "https" go through x_2.c. A plain "http" value or any
            // other string takes the second branch, where the picture comes from a string produced
            // by y_2.c.
            if (userFirestore.getP().startsWith("https")) {
                x_2.c(getContext(), binding.p, userFirestore.getP());
            } else {
                String randomString = y_2.c(getContext().getApplicationContext());
                com.bumptech.glide.b_2.e(getContext().getApplicationContext()).k(randomString).s(z2.f.r()).w(binding.p);
            }
        }
    }


    private void updateCoin(Coins coins) {
        // The log line shows the coin total and stored day, or "null" when no coin data arrived.
        Log.d(TAG, "updateCoin: coin:" + (coins != null ? coins.getTc() + " date:" + coins.getD() : null));
        if (getActivity() != null && getContext() != null && isAdded()) {
            // The text change is posted to the UI thread; the coins and label are checked again
            // inside the runnable because it runs later.
            getActivity().runOnUiThread(() -> {
                if (coins != null && binding.l != null)
                    binding.l.setText(withSuffix(coins.getTc()));
            });
        }

    }

    /**
     * Shortens a count with a thousand-step suffix. For 1500, log(1500)/log(1000) is about 1.06,
     * so exp is 1, the value is 1.5 and the result is "1.5 k".
     */
    private String withSuffix(long count) {
        // Values under 1000, including zero and negatives, are returned unchanged; for example 999
        // becomes "999".
        if (count < 1000) return "" + count;
        // exp counts whole factors of 1000: 2,500,000 gives 2 and ends up as "2.5 M".
        int exp = (int) (Math.log(count) / Math.log(1000));
        // exp 1 picks 'k'. Rounding to one decimal can reach 1000, so 999,999 prints "1000.0 k".
        // The decimal separator follows the default locale.
        return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * Returns {x, y}, where x is the space between a point on binding.m and the right screen edge.
     * With a left of 100, width 80, icon 40 and screen 1080: cx = 100 + 40 + 20 = 160, so x = 920.
     * With a top of 200 and height 80: y = 200 + 40 - 20 = 220. A null binding returns {0, 0}.
     */
    public int[] getPlayerCoinImgLoc() {

        // getLocationOnScreen fills loc in place; both slots are then overwritten with the derived
        // values.
        int[] loc = new int[2];
        if (binding != null) {
            binding.m.getLocationOnScreen(loc);

            final int iconSize;
            iconSize = getResources().getDimensionPixelSize(R.dimen.playercoinimgiconsize);
            int cx = loc[0] + (binding.m.getWidth() / 2) + iconSize / 2;
            int remainingSpaceRight = width - cx;

            loc[0] = remainingSpaceRight;
            loc[1] = loc[1] + (binding.m.getHeight() / 2) - iconSize / 2;
        }

        return loc;
    }


    /**
     * Runs on every resume and may show a different random item each time, logging a Show_ event
     * for each item shown.
     */
    public void setPromotionalAds() {

        try {
            // Returns unless the stored flag is true; an absent flag counts as false.
            if (!mPrefHelper.a.getBoolean("showinappadjghhf", false)) {
                Log.d(TAG, "setPromotionalAds: no need to show");
                return;
            }

            String jsonPromoStr = mPrefHelper.a.getString("promotionaladstxtjnwefj", "");
            // Parsing happens only when games is null, so later resumes on the same view reuse the
            // first result.
            if (games == null) {
                i_2 gson = new i_2();
                games = (PromoAdsHelper) gson.b(PromoAdsHelper.class, jsonPromoStr);
            }

            // The index is picked from the whole list. An empty list throws; the catch below logs
            // that and leaves the image as it was.
            int randomIndex = random.nextInt(games.getGames().size());
            // A null item, or one whose visibility is not 1, leaves the image and its listener
            // unchanged.
            PromoAdsHelper.Games gameItem = (PromoAdsHelper.Games) games.getGames().get(randomIndex);

            if (gameItem != null && gameItem.getVisibility() == 1) {
                // The item's image is requested with an Authorization-style "Bearer" header built
                // from the list's access code.
                String completeAuthHeader = "Bearer " + games.getAccessCode();
                String coverImage = gameItem.getCover_image();

                //image url with the auth header
                n2.i_2.a_2 headersBuilder = new n2.i_2.a_2();
                headersBuilder.a(completeAuthHeader);
                headersBuilder.a = true;
                Map<String, List<n2.h_2>> headers = headersBuilder.b;
                n2.f glideUrl = new n2.f(coverImage, new n2.i_2(headers));

                // The image request is built against the application context held in MyApp rather
                // than this fragment's context.
                com.bumptech.glide.l_2 requestManager = com.bumptech.glide.b_2.e(MyApp.u);
                ((com.bumptech.glide.k_2) new com.bumptech.glide.k_2<>(requestManager.o, requestManager,
                        Drawable.class, requestManager.p)
                        .x(glideUrl)
                        .e())
                        .w(binding.h);
                //after set img, hit the api
                logFirebaseEvent("Show_" + gameItem.getId(), gameItem.getName());

                //set redirection on this img
                s_2.c(binding.h, view -> onPromoAdClicked(gameItem, view));
            }


        } catch (Exception e) {
            // Any failure, including a missing list or a bad index, is logged with the
            // "setPromotionalAds: " prefix.
            f.p(e, new StringBuilder("setPromotionalAds: "), TAG);
        }
    }

    private void onPromoAdClicked(PromoAdsHelper.Games gameItem, View v) {

        // The click event is logged before the URL is opened, so it is counted even if the launch
        // fails.
        logFirebaseEvent("Click_" + gameItem.getId(), gameItem.getName());

        //launch url
        launchURL(gameItem.getId(), gameItem.getRedirect_url());
    }

    /**
     * A null URL throws on trim and goes to the catch like any launch failure.
     */
    private void launchURL(String appId, String url) {
        try {
            url = url.trim();

            //build custom tab intent
            Intent builder = new Intent("android.intent.action.VIEW");
            // The intent is brand new, so this check is always true and the session extra is
            // always added.
            if (!builder.hasExtra("android.support.customtabs.extra.SESSION")) {
                Bundle bundle = new Bundle();
                // The Custom Tabs protocol looks for the session extra on a VIEW intent, and here
                // it is added with a null value.
                a0.l_2.b(bundle, "android.support.customtabs.extra.SESSION", null);
                builder.putExtras(bundle);
            }
            builder.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
            builder.putExtras(new Bundle());
            builder.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

            // The intent is restricted to this one browser package, so the launch fails when that
            // package is missing.
            String packageName = "com.android.chrome";

            //add extra...
            builder.setPackage(packageName);
            // The activity started for this URL is launched with FLAG_ACTIVITY_CLEAR_TOP.
            builder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Context context = getContext();
            builder.setData(Uri.parse(url));
            // The launch goes through b0.a_2.a_3.b with the fragment's context.
            b0.a_2.a_3.b(context, builder, null);

            // Reached only when the launch call did not throw, so Launch_ events count only
            // launches that started.
            logFirebaseEvent("Launch_" + appId, url);


        } catch (Exception e) {
            d_2.o().r(e);
            f.p(e, new StringBuilder().append("launchURL: "), TAG);
        }
    }

    /**
     * Reports an event in two ways: forwarding to MainActivity while attached, then always running
     * MenuScreen$d on the node under "InAppAd" named after the event, which adds one to its count
     * or writes 1 when none exists.
     */
    private void logFirebaseEvent(String click, String value) {

        try {
            if (getActivity() != null && isAdded()) {
                ((MainActivity) getActivity()).e0(click, value);
            }

            //increment the counter for this event
            mFirebaseSignIN.d().a().i("InAppAd")
                    .i(click)
                    .l(new MenuScreen$d());
        } catch (Exception e) {
            // Failures in either step are only logged, so callers such as onPromoAdClicked keep
            // going.
            f.p(e, new StringBuilder("logFirebaseEvent: "), TAG);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Called after the view exists, so binding.h can receive the image.
        setPromotionalAds();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing binding makes the null checks in the timer and coin callbacks skip work for a
        // destroyed view.
        binding = null;
        games = null;
        // Cancelled here so no ticks arrive for a view that no longer exists.
        stopScheduleCountDownTimer();
    }


    private void showRatingDialog() {
        try {
            Log.d(TAG, "showRatingDialog: ");
            dialogs.u_2 rateDialog = new dialogs.u_2(getContext());
            // Uses the child fragment manager, unlike showPreDefindChat, which uses the activity's
            // manager.
            b0_2 fm = getChildFragmentManager();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            if (fm.C("rateDialog") != null)
                ft.j(fm.C("rateDialog"));
            ft.c(null);

            // An earlier dialog tagged "rateDialog" is passed to the transaction before this one
            // is shown under the same tag.
            rateDialog.l(ft, "rateDialog");
        } catch (Exception e) {
            d_2.o().r(e);
            f.p(e, new StringBuilder().append("showRatingDialog: "), TAG);
        }
    }


    /**
     * Shows the URL in a toast, then loads it into binding.p over a special background; binding
     * must still be set when this is called.
     */
    @Override
    public void onAnimatedEmojiItemClicked(String url, String identity) {

        Log.d(TAG, "onItemClick: url:" + url);
        Toast.makeText(getContext(), url, Toast.LENGTH_LONG).show();

        binding.p.setBackgroundResource(R.drawable.emoji_bg_when_animate);
        com.bumptech.glide.b_2.e(getActivity().getApplicationContext()).k(url).w(binding.p);
    }


    /**
     * Does nothing when no timer exists, so callers can use it unconditionally before starting a
     * new one.
     */
    private void stopScheduleCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Drives the spin label. With time left, it shows that time and refreshes it every second; at
     * the end it shows "Collect" and stores 0 as the remaining time.
     */
    public void scheduleCountTimer() {

        stopScheduleCountDownTimer();

        long countDownRemainInMillis = u_2.b(getContext());
        // For example, with 90,000 ms left the label is refreshed about once a second for 90
        // seconds before onFinish runs.
        if (countDownRemainInMillis > 0) {

            if (binding != null) {
                // Sets the label right away instead of waiting for the first tick.
                binding.u.setText(u_2.a(countDownRemainInMillis));
            }

            //start timer.....
            countDownTimer = new CountDownTimer(countDownRemainInMillis, 1000L) {
                @Override
                public void onTick(long millisLeft) {

                    // Ticks that arrive while the fragment is hidden or detached are skipped, but
                    // the timer keeps running.
                    if (isAdded() && isVisible()) {
                        if (binding != null) {
                            binding.u.setText(u_2.a(millisLeft));
                        }
                    }

                }

                @Override
                public void onFinish() {
                    // When the fragment is not visible at the end, neither the label nor the
                    // stored remainder is updated.
                    if (isAdded() && isVisible()) {
                        stopScheduleCountDownTimer(); //stop when count down is finished...
                        if (binding != null) {
                            binding.u.setText("Collect");
                        }
                        // Stores 0 under the same key that u_2.b reads, so the next check treats
                        // the spin as due.
                        getContext().getSharedPreferences("schedulepointprefname", Context.MODE_PRIVATE).edit().putLong("scheduletimeremainkey", 0L).apply();
                    }
                }
            }.start();
        } else {
            //to check isschedule is off and user already clicked to get free coin...
            Context scontext = getContext();
            // With no time left, the label shows "Collect" only when the stored flag is true;
            // otherwise the label keeps its current text.
            if (scontext != null && scontext.getSharedPreferences("schedulepointprefname", Context.MODE_PRIVATE).getBoolean("scheulepointisscheduledss", false)) {
                if (binding != null) {
                    binding.u.setText("Collect");
                }
            }
        }
    }


}
