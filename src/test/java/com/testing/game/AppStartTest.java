/*
 * Launches the app as the launcher does and checks what starting sets up: the menu screen, the
 * notification channel, whether the banner shows for free and premium users, when rematch
 * notifications expire, and the exit confirmation on back. Each test runs as a new process through
 * AndroidStart. The default locale is restored after every test because one test changes it.
 */
package com.testing.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortavo.multiplayer.game.free.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.gameutil.AppPreferences;

public class AppStartTest extends AndroidStart {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private View banner() {
        // The banner is the adView of the GameFragment added under the tag "menuludo".
        return ((GameFragment) main.get().getSupportFragmentManager().findFragmentByTag("menuludo")).binding.adView;
    }

    @Test
    public void theLauncherOpensTheGameMenu() {
        launch();
        // The consent activity finishing shows the splash handed over; MainActivity then holds the
        // static instance.
        assertTrue(consent.get().isFinishing());
        assertEquals(main.get(), MainActivity.getInstance());
        until(() -> screen().equals("MenuScreen"));
    }

    @Test
    public void theNotificationChannelIsCreated() {
        launch();
        NotificationManager notifications = main.get().getSystemService(NotificationManager.class);
        NotificationChannel channel = notifications.getNotificationChannel(main.get().getString(R.string.default_notification_channel_id));
        // The channel is looked up by the id from string resources and must have high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void aFreeUserWhoConsentedSeesTheBanner() {
        Locale.setDefault(Locale.GERMANY);
        launch();
        idle(100);
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void aPremiumUserSeesNoBanner() {
        // Setting premium before launch means MainActivity reads it while setting up.
        AppPreferences.getInstance().setPremiumUser(true);
        launch();
        assertEquals(View.GONE, banner().getVisibility());
    }

    // The rematch notification opens MainActivity with the push message's data.
    private Dialog openRematch(long sentAgo) {
        // MainActivity is started directly, without the consent activity; notification_time is a
        // string of epoch milliseconds, sentAgo ms before now.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notificationType", "rematch_challenge")
                .putExtra("notification_time", String.valueOf(System.currentTimeMillis() - sentAgo));
        // getLatestDialog returns null when no dialog has been created.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aRematchRequestOlderThanAMinuteHasExpired() {
        // A request sent 5 s ago opens no dialog.
        assertNull("a fresh request goes on", openRematch(5_000));
        // The first activity is finished and destroyed here, because openRematch replaces main and
        // the teardown closes only the last one.
        main.get().finish();
        main.pause().stop().destroy();
        // 61 s is past the 60 s limit that the expiry message is formatted with.
        Dialog expired = openRematch(61_000);
        assertTrue(expired.isShowing());
        assertEquals(main.get().getString(R.string.rematch_request_expire, 60L),
                ((TextView) expired.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backInTheMenuAsksBeforeTheAppCloses() throws InterruptedException {
        launch();
        until(() -> screen().equals("MenuScreen"));
        idle(2000);   // the first start's offer comes in
        closePanels();   // back closes the offer; back again asks to exit, and no is answered
        // closePanels presses back up to five times, 700 ms apart, and answers no once the exit
        // dialog shows; the latest dialog is that one, now dismissed.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertFalse(exit.isShowing());
        assertFalse(main.get().isFinishing());
        assertEquals("MenuScreen", screen());

        // With no panel left, one back shows the same dialog again, and yes finishes the activity.
        main.get().onBackPressed();
        idle(100);
        assertTrue(exit.isShowing());
        tap(exit.findViewById(R.id.exitYes));
        assertTrue(main.get().isFinishing());
    }
}
