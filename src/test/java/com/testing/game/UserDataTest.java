/*
 * Checks what the app keeps in step with Firestore for a signed-in user: the profile and coins on
 * the menu, online game entries and wins, theme video progress, push notifications and tokens, and
 * the stats upload queued when the activity stops. Tests either sign in as a new guest through the
 * game, or sign in anonymously and seed a document before launch. stored reads the server copy
 * through a short-lived snapshot listener, and shown reads a label from the current screen.
 */
package com.testing.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.messaging.RemoteMessage;
import com.nortavo.multiplayer.game.android.service.FirebaseMessageService;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.auth.LoginProvider;
import app.gameutil.AppPreferences;
import callbacks.GameCallbacks;
import screens.BaseScreen;

/** A signed-in user's profile, stats, theme info, push messages and the stats upload on stop. */
public class UserDataTest extends AndroidStart {
    private static GameCallbacks services() {
        return game().getServices();
    }

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static String shown(String name) {
        // Expects the current screen to be a BaseScreen and the named actor to be a Label.
        return ((Label) ((BaseScreen) game().getScreen()).findActor(name)).getText().toString();
    }

    // The document as the server holds it.
    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(String collection, String id) {
        AtomicReference<Map<String, Object>> doc = new AtomicReference<>();
        // Metadata changes are included, and the listener gets a 50 ms idle before it is removed.
        // The result is null if no snapshot arrived in that time.
        ListenerRegistration listening = FirebaseFirestore.getInstance().collection(collection).document(id)
                .addSnapshotListener(MetadataChanges.INCLUDE, (value, error) -> doc.set(value.toObject(Map.class)));
        idle(50);
        listening.remove();
        return doc.get();
    }

    private void signedInAsGuest() {
        launch();
        until(() -> screen().equals("MenuScreen"));
        services().login(LoginProvider.GUEST);
        // Waits until both the Firebase user and the stored profile carry the same uid.
        until(() -> FirebaseAuth.getInstance().getCurrentUser() != null
                && uid().equals(AppPreferences.getInstance().getUserProfile().getUid()));
    }

    // Signed in on an earlier run: the server holds the user's profile and stats.
    private void returningUser(String collection, Map<String, Object> stored) {
        FirebaseFunctions.getInstance();   // the server, which made the user's profile at sign-up
        // Signing in before launch provides the uid the seeded document is written under, so the
        // app finds it as this user's data when it starts.
        FirebaseAuth.getInstance().signInAnonymously();
        idle(100);
        FirebaseFirestore.getInstance().collection(collection).document(uid()).set(stored);
        launch();
        until(() -> screen().equals("MenuScreen"));
    }

    @Test
    public void aReturningUsersProfileIsShownOnTheMenu() {
        returningUser("AU", Map.of("n", "Ravi", "p", "dp1.png"));
        until(() -> "Ravi".equals(shown("playerName")));
        assertEquals("Ravi", AppPreferences.getInstance().getUserProfile().getN());
    }

    @Test
    public void anOnlineGamesEntryAndWinAreCountedAndShown() {
        // today's bonus is taken already
        returningUser("US", Map.of("c", Map.of("tc", 500, "d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        until(() -> "500".equals(shown("playerCoinValue")));
        // Worked numbers: an entry of -100 takes 500 to 400, and the win's 190 takes 400 to 590.
        services().recordEntry(false, "2", -100);   // as the online game starts
        idle(100);
        assertEquals("400", shown("playerCoinValue"));
        assertEquals(1, AppPreferences.getInstance().getStatistics().getMs().getTo());
        services().recordResult(false, "2", 190, true);   // as it ends in a win
        idle(100);
        assertEquals("590", shown("playerCoinValue"));
        LudoStatisticsFirestore stats = AppPreferences.getInstance().getStatistics();
        assertEquals(1, stats.getMs().getWi());
        Map<String, Object> server = stored("US", uid());
        // Firestore returns whole numbers as Long, hence 590L and 1L.
        assertEquals(590L, ((Map<?, ?>) server.get("c")).get("tc"));
        assertEquals(1L, ((Map<?, ?>) server.get("ms")).get("wi"));
    }

    @Test
    public void aThemeUnlockedByAVideoIsSavedAndReadBack() {
        signedInAsGuest();
        AtomicReference<SingleThemeInfo> info = new AtomicReference<>();
        // After the video, the callback's info has wp 1. fetchThemeInfo later reads back wp 1 and
        // tp 3, so the change reached the stored copy.
        services().watchVideo("royal", new SingleThemeInfo(false, 3, 0), (theme, it) -> info.set(it));
        idle(1000);   // the video plays to its reward
        assertEquals(1, info.get().getWp());
        // Cleared so the next checks can only see the fetched value.
        info.set(null);
        services().fetchThemeInfo("royal", (theme, it) -> info.set(it));
        idle(100);
        assertEquals(1, info.get().getWp());
        assertEquals(3, info.get().getTp());
    }

    @Test
    public void aPushShowsANotificationThatOpensTheGameAndANewTokenIsStored() {
        signedInAsGuest();
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        Bundle push = new Bundle();
        // A sender plus a notification body is what RemoteMessage reads as a notification message.
        push.putString("from", "123");
        push.putString("gcm.notification.body", "Your daily coins are waiting");
        service.onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification posted with id 0, whose content intent must target MainActivity.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Your daily coins are waiting", shadowOf(shown).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Including the uid makes the token unique, so the stored value can only come from this
        // call.
        service.onNewToken("new-token-" + uid());
        idle(100);
        assertEquals("new-token-" + uid(), stored("Token", uid()).get("t"));
    }

    private int uploads() throws Exception {
        // Counts every work request tagged Data Saving, whatever its state.
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("Data Saving").get().size();
    }

    @Test
    public void pendingStatsAreUploadedOnceWhenTheAppStops() throws Exception {
        signedInAsGuest();
        // Counted locally under the 4 key, which appears on the server as ms4.
        services().recordEntry(false, "4", -50);   // counted locally, pending for the server
        idle(100);
        main.pause().stop();
        until(() -> stored("US", uid()) != null);
        assertEquals(1L, ((Map<?, ?>) stored("US", uid()).get("ms4")).get("to"));
        // Waits for the pending flag to clear, so the second stop has nothing to send.
        until(() -> !app.gameutil.AppPreferences.getInstance().getStatsPendingWrite().isPending());   // the upload's answer came
        main.restart().resume();
        main.pause().stop();
        idle(500);
        // The second start-stop cycle must not queue new work, so the count stays at 1.
        assertEquals("nothing pending is uploaded again", 1, uploads());
    }
}
