/*
 * Drives MainActivity's platform services through the game: rewarded videos and the daily bonus,
 * interstitials, the remove-ads purchase, the settings links, the profile dialog and the
 * memory-based quality preset. Each test launches the activity through the AndroidStart helpers
 * and waits for the menu. It then taps game actors by name or calls the GameCallbacks the game
 * holds. Finally it checks coins, premium state, banner visibility, started intents or saved
 * profile fields. Some tests change the default locale, and the @After method puts the captured
 * one back so the next test starts with it.
 */
package com.testing.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.nortavo.multiplayer.game.android.dialogs.UserProfileSelectionDialog;
import com.nortavo.multiplayer.game.core.models.Country;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.nortavo.multiplayer.game.free.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import app.ads.AdPlacement;
import app.ads.GameEvent;
import app.auth.LoginProvider;
import app.common.GameConfig;
import app.gameutil.AppPreferences;
import callbacks.GameCallbacks;

/** The game's platform calls, answered by MainActivity and the classes it hands them to. */
public class GameServicesTest extends AndroidStart {
    /**
     * Captured when JUnit creates the instance for each test, before the test changes the locale,
     * so restoreLocale restores the value that was in place at the start.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    // MainActivity, as the game holds it
    private GameCallbacks services() {
        return game().getServices();
    }

    /**
     * Returns what the ad's callback reported after a 100 ms idle: true, false, or null if the
     * callback has not run yet. The AtomicReference gives the method reference a holder that the
     * method can read afterwards.
     */
    private Boolean showAd(AdPlacement placement) {
        AtomicReference<Boolean> shown = new AtomicReference<>();
        services().showAd(placement, shown::set);
        idle(100);
        return shown.get();
    }

    private View bannerOf(MainActivity activity) {
        // The banner sits in the binding of the GameFragment registered under the menuludo tag, so
        // the cast expects that fragment under that tag.
        return ((GameFragment) activity.getSupportFragmentManager().findFragmentByTag("menuludo")).binding.adView;
    }

    /**
     * Read fresh from the stored statistics on each call, so a test can compare balances before
     * and after a payout.
     */
    private static long coins() {
        return AppPreferences.getInstance().getStatistics().getC().getTc();
    }

    // In the menu with the first start's offers closed.
    private void toTheMenu() throws InterruptedException {
        until(() -> screen().equals("MenuScreen"));
        idle(2000);   // the offers come in
        // Panels are closed only after the wait, so offers that come in during the 2000 ms are
        // closed as well.
        closePanels();
    }

    // Signed in as a guest: free coins are for signed-in users.
    private void toTheMenuSignedIn() throws InterruptedException {
        until(() -> screen().equals("MenuScreen"));
        // The guest login is requested once the menu is up. toTheMenu then repeats the menu check
        // before waiting and closing the offers.
        services().login(LoginProvider.GUEST);
        toTheMenu();
    }

    private static boolean shows(String text) {
        return says(stage().getRoot(), text);
    }

    @Test
    public void theFreeCoinsVideoAndTheDailyBonusPayWhatTheirPanelsShow() throws InterruptedException {
        launch();
        toTheMenuSignedIn();
        // Every later check is an offset from this balance, so the starting coin count does not
        // matter.
        long before = coins();
        tapGame("plus");
        idle(1000);   // the video plays to its reward and closes; the coin dialog opens
        assertTrue(shows("Reward Coins") && shows("1000"));
        // The video alone pays exactly 1000, and the bonus is not collected yet.
        assertEquals(before + 1000, coins());
        tapGame("Collect");
        idle(1500);   // today's bonus waited for the video's panel to close
        // The bonus size is not fixed here, so it is derived. For example, 500 before, 1500 after
        // the video and 1750 after Collect gives a bonus of 250, which must be positive and shown
        // on the panel.
        long bonus = coins() - before - 1000;
        assertTrue(shows("Daily Reward Coins") && bonus > 0 && shows(String.valueOf(bonus)));
        main.get().onBackPressed();   // closed with the back key
        idle(1000);
        tapGame("plus");
        idle(1000);
        assertTrue("not the daily bonus again today", shows("Reward Coins") && !shows("Daily Reward Coins"));
        // Continuing the example: 500 + 1000 + 250 + 1000 = 2750. The second video pays 1000
        // again, and no second bonus is added.
        assertEquals(before + 1000 + bonus + 1000, coins());
    }

    @Test
    public void aVideoThatArrivesWhileTheAppIsAwayAnswersNoReward() {
        launch();
        until(() -> screen().equals("MenuScreen"));
        AtomicReference<Boolean> rewarded = new AtomicReference<>();
        // The activity is paused right after the request. The callback must then answer false, and
        // assertEquals with Boolean.FALSE also fails if it stays null.
        services().showRewardedAd(GameEvent.GET_FREE_COIN, rewarded::set);
        main.pause();
        idle(1000);
        assertEquals(Boolean.FALSE, rewarded.get());
    }

    @Test
    public void noVideoNoFreeCoins() throws InterruptedException {
        // Opened from a notification in the EEA: consent is not asked in this process, so no ad
        // may be requested and no video plays.
        Locale.setDefault(Locale.GERMANY);
        // MainActivity is built directly, so the Germany locale is already set when it starts.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        toTheMenuSignedIn();
        long before = coins();
        tapGame("plus");
        idle(1000);
        // Any payout at all makes this equality fail.
        assertEquals(before, coins());
    }

    @Test
    public void anInterstitialShowsOnlyWhenTheHelperHasOneLoaded() {
        launch();
        // The three calls run in order. Before loadAd the answer is false, after it true, and a
        // repeat show without a new load is false, so each load serves one show.
        assertFalse("none loaded yet", showAd(AdPlacement.GAME_OVER));
        services().loadAd(AdPlacement.GAME_OVER);
        idle(100);
        assertTrue("shown and closed", showAd(AdPlacement.GAME_OVER));
        assertFalse("an ad is shown once", showAd(AdPlacement.GAME_OVER));
    }

    private View removeAdsDialog() {
        tapGame("ads_free");
        // Looked up by tag after each tap, so a call made after a purchase gets the newly opened
        // dialog.
        return main.get().getSupportFragmentManager().findFragmentByTag("RemoveAdDialog").getView();
    }

    @Test
    public void removingAdsNeedsAPaidPurchase() throws InterruptedException {
        launch();
        toTheMenu();
        View dialog = removeAdsDialog();
        // All three product buttons must carry the same price text.
        for (int button : new int[]{R.id.weeklyBtn, R.id.monthlyBtn, R.id.yearlyBtn}) {
            assertEquals("the products with their prices", "$0.99", ((Button) dialog.findViewById(button)).getText().toString());
        }
        // With no approved payment, the tap leaves the user non-premium and the banner visible.
        tap(dialog.findViewById(R.id.weeklyBtn));
        assertFalse("not paid", AppPreferences.getInstance().isPremiumUser());
        assertEquals(View.VISIBLE, bannerOf(main.get()).getVisibility());

        // Only the monthly product's payment is approved, and only its button is tapped after
        // this.
        BillingClient.approvePaymentForTest("premium_monthly");
        tap(removeAdsDialog().findViewById(R.id.monthlyBtn));
        assertTrue(AppPreferences.getInstance().isPremiumUser());
        assertEquals(View.GONE, bannerOf(main.get()).getVisibility());
        // An interstitial is loaded first, so the false answer comes from the premium state and
        // not from an empty ad slot.
        services().loadAd(AdPlacement.HOME_SCREEN);
        idle(100);
        assertFalse("no interstitial for a premium user", showAd(AdPlacement.HOME_SCREEN));
    }

    // The link a tap in the settings dialog opens.
    private Intent opened(String link) {
        // Drains every intent started before the tap, so the next one read belongs to the link.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // earlier starts, such as the notification permission request
        }
        tapGame(link);
        // Polls for up to 10 seconds of wall time, idling 50 ms between reads. It returns null if
        // nothing starts within that time.
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(main.get()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) idle(50);
        return intent;
    }

    @Test
    public void rateFeedbackAndPrivacyLinksOpen() throws InterruptedException {
        launch();
        toTheMenu();
        tapGame("setting");
        // All three links open from the same settings dialog. Because opened drains earlier
        // starts, each assertion sees only its own intent.
        assertEquals("market://details?id=com.nortavo.multiplayer.game.free", opened("rateus").getDataString());
        assertEquals(Intent.ACTION_SENDTO, opened("feedback").getAction());
        assertEquals(AppPreferences.getInstance().getPrivacyPolicyUrl(), opened("privacy_policy").getDataString());
    }

    private View openProfileDialog() {
        UserProfile profile = AppPreferences.getInstance().getUserProfile();
        // The dialog is given the stored name and picture, then found by its profile tag after a
        // 500 ms idle.
        UserProfileSelectionDialog.newInstance(profile.getN(), profile.getP())
                .show(main.get().getSupportFragmentManager(), "profile");
        idle(500);
        return main.get().getSupportFragmentManager().findFragmentByTag("profile").getView();
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same point, 50 ms apart, are dispatched to the view, so its own
        // touch handling sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    @Test
    public void anEditedProfileIsSaved() throws Exception {
        launch();
        services().login(LoginProvider.GUEST);
        idle(500);
        View dialog = openProfileDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText("Ravi");
        RecyclerView avatars = dialog.findViewById(R.id.recyclerView);
        View second = avatars.getChildAt(1);
        // Touches 1 pixel inside the second avatar's corner. getX and getY are relative to the
        // list, which is the view receiving the touch.
        touch(avatars, second.getX() + 1, second.getY() + 1);
        Spinner countries = dialog.findViewById(R.id.spinnerCountry);
        // Scans every spinner entry and selects the one whose code is FR.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((Country) countries.getItemAtPosition(i)).getCode().equals("FR")) countries.setSelection(i);
        }
        idle(100);
        tap(dialog.findViewById(R.id.saveButton));
        UserProfile saved = AppPreferences.getInstance().getUserProfile();
        assertEquals("Ravi", saved.getN());
        // The saved picture must be the second file in the guest assets folder, the same index as
        // the touched avatar.
        assertEquals(main.get().getAssets().list("guest")[1], saved.getP());
        assertEquals("FR", saved.getC());

        dialog = openProfileDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText("Guest 42");
        tap(dialog.findViewById(R.id.saveButton));
        assertEquals("a name UserProfile refuses is not saved", "Ravi", AppPreferences.getInstance().getUserProfile().getN());

        // With English and no country, the spinner starts at its first entry. Saving only a name
        // change must keep FR rather than store that entry.
        Locale.setDefault(Locale.ENGLISH);   // a phone with no country: the list shows its first entry
        dialog = openProfileDialog();
        ((EditText) dialog.findViewById(R.id.nameEditText)).setText("Ravi K");
        tap(dialog.findViewById(R.id.saveButton));
        assertEquals("Ravi K", AppPreferences.getInstance().getUserProfile().getN());
        assertEquals("the country the user did not pick is not saved", "FR", AppPreferences.getInstance().getUserProfile().getC());
    }

    @Test
    public void theDevicesMemoryPicksTheQualityPreset() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 6 << 30 bytes is 6 GiB. It is set before launch, so the activity reads it when it
        // starts.
        memory.totalMem = 6L << 30;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);
        launch();
        assertEquals("high", GameConfig.sizeClass);

        // 1 GiB is set, then the first activity is finished and destroyed and a new one built. The
        // preset is then read again from the new value.
        memory.totalMem = 1L << 30;
        shadowOf(activityManager).setMemoryInfo(memory);
        main.get().finish();
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();   // started again
        assertEquals("low", GameConfig.sizeClass);
    }
}
