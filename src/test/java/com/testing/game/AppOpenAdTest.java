/*
 * Checks that an app-open ad shows when MainActivity comes back to the foreground, and never for a
 * premium user. Showings are counted from log entries under the AppOpenAdManager tag.
 */
package com.testing.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.gameutil.AppPreferences;

public class AppOpenAdTest extends AndroidStart {
    /**
     * Counts only entries whose message matches exactly.
     */
    private static long adsShown() {
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream()
                .filter(log -> log.msg.equals("onAdShowedFullScreenContent.")).count();
    }

    private void leaveAndComeBack() {
        // Pausing and stopping, then restarting and resuming after 1 s, moves the activity to the
        // background and back.
        main.pause().stop();
        idle(1000);
        main.restart().resume();
        idle(500);
    }

    @Test
    public void anAppOpenAdShowsWhenTheAppReturnsToTheForeground() {
        launch();
        idle(500);
        assertEquals("no ad over the splash or the first start", 0, adsShown());
        leaveAndComeBack();
        assertEquals(1, adsShown());
    }

    @Test
    public void aPremiumUserGetsNoAppOpenAd() {
        launch();
        // Premium is set after launch, so only the return to the foreground is affected.
        AppPreferences.getInstance().setPremiumUser(true);
        leaveAndComeBack();
        assertEquals(0, adsShown());
    }
}
