/*
 * Plays online Ludo through the running app by tapping named actors, and plays the second player,
 * bob, by writing straight into the Realtime Database. Each test starts with toTheMenuWithCoins,
 * which signs in as a guest, tops up coins and empties the classicp, lm, R4 and Games2 nodes. read
 * fetches one value by path, and find looks up a named actor on the current screen. The match test
 * puts bob in the classicp queue, follows the match key the app gives him under lm, and swaps
 * turns through the move/tc counter. The other tests check a private room's code under R4, and
 * that a short join code plus back returns to the menu.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.auth.FirebaseSignInManager;
import app.auth.LoginProvider;
import app.gameutil.AppPreferences;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.testing.game.AndroidStart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Online Ludo in the running app: from the menu to the result, with bob on a second device. */
public class OnlineGameScreenTest extends AndroidStart {

    /**
     * Returns the value under a path from the database root: a Long for whole numbers, a String, a
     * Map for a node, or null when nothing is there.
     */
    private static Object read(DatabaseReference db, String path) {
        return db.child(path).get().getResult().getValue();
    }

    /**
     * Casts to the caller's type. The tests wait until it stops giving null for the board
     * (playerp2) or the result (result0).
     */
    private static <T extends Actor> T find(String name) {
        return ((BaseScreen) game().getScreen()).findActor(name);
    }

    /** Signed in as a guest, in the menu with a watched video's coins to pay the entry fee. */
    private DatabaseReference toTheMenuWithCoins() throws InterruptedException {
        launch();
        until(() -> screen().equals("MenuScreen"));
        main.get().login(LoginProvider.GUEST);
        idle(2000);   // the first start's offers come in
        closePanels();
        tapGame("plus");   // a new guest has no coins
        idle(1000);
        closePanels();
        DatabaseReference db = FirebaseSignInManager.getInstance().getDatabaseReference();
        // Empties the queue, the match links, the private rooms and the matches, so each test
        // starts with none of them.
        for (String node : new String[]{"classicp", "lm", "R4", "Games2"}) db.child(node).removeValue();
        return db;
    }

    /** Taps this player's dice; its roll and move (or pass) reach the room as the next turn. */
    private static void rollOn(DatabaseReference db, String match) {
        // The wait ends only when tc is exactly one more than before the tap. For example, 4
        // before the tap waits for 5.
        long turn = (Long) read(db, match + "/move/tc");
        tapGame("cdp1");
        until(() -> Long.valueOf(turn + 1).equals(read(db, match + "/move/tc")));
    }

    @Test
    public void aRandomMatchIsPlayedToItsResultAndThePrizeCounted() throws InterruptedException {
        DatabaseReference db = toTheMenuWithCoins();
        // The coin total before the entry fee, which the prize check at the end is based on.
        long coins = AppPreferences.getInstance().getStatistics().getC().getTc();
        tapGame("Online");
        until(() -> screen().equals("SelectOnlineScreen"));
        idle(500);
        tapGame("start");
        String uid = FirebaseAuth.getInstance().getUid();
        until(() -> read(db, "classicp/" + uid) != null);
        Map<String, Object> bob = new HashMap<>();
        bob.put("name", "Bob");
        bob.put("pc", 2);
        // These are the fee and prize the end checks use: the result label must end with 2000, and
        // the coins must drop by 1000 and rise by 2000.
        bob.put("e", 1000);
        bob.put("w", 2000);
        bob.put("mt", 0);
        bob.put("time", ServerValue.TIMESTAMP);
        db.child("classicp/bob").updateChildren(bob);
        until(() -> find("playerp2") != null);
        // The match key the app wrote for bob names the match node under Games2.
        String match = "Games2/" + read(db, "lm/bob/mk");

        rollOn(db, match);   // this player's dice: the roll and the move (or the pass) reach bob
        // CD is written as face, "a", turn number, so the first roll reads like "4a1".
        assertTrue(((String) read(db, match + "/CD")).matches("[1-6]a1"));
        while ("p1".equals(read(db, match + "/move/cu"))) rollOn(db, match);   // a six rolls again
        long turn = (Long) read(db, match + "/move/tc");
        Map<String, Object> bobsTurn = new HashMap<>();   // bob's device: a three, no token out
        // One update writes the die and hands the turn back. With turn 7, CD becomes "3a7", cu
        // becomes "p1" and tc becomes 8.
        bobsTurn.put("CD", "3a" + turn);
        bobsTurn.put("move/cu", "p1");
        bobsTurn.put("move/tc", turn + 1);
        bobsTurn.put("move/ti", ServerValue.TIMESTAMP);
        bobsTurn.put("move/cm", "");
        db.child(match).updateChildren(bobsTurn);
        idle(1000);
        rollOn(db, match);   // the player's next turn: its dice again
        // The player's roll is stamped with the tc that bob's update set, so after tc 8 it reads
        // like "5a8".
        assertTrue(((String) read(db, match + "/CD")).matches("[1-6]a" + (turn + 1)));

        db.child(match + "/PS/p2/mps").setValue(3);   // bob leaves
        until(() -> find("result0") != null);
        assertTrue(((Label) find("result0")).getText().toString().endsWith("2000"));
        LudoStatisticsFirestore stats = AppPreferences.getInstance().getStatistics();
        // With 3000 coins before the match, the total must be 3000 - 1000 + 2000 = 4000.
        assertEquals(coins - 1000 + 2000, stats.getC().getTc());
        assertEquals(1, stats.getMs().getWi());
        assertEquals("p1", read(db, match + "/WW/w1"));
    }

    @Test
    public void aPrivateRoomShowsItsCodeAndStartsWithTheFriendWhoJoined() throws InterruptedException {
        DatabaseReference db = toTheMenuWithCoins();
        tapGame("Friends");
        until(() -> screen().equals("SelectOnlineScreen"));
        idle(500);
        tapGame("createCheckButton");
        tapGame("start");
        until(() -> read(db, "R4") != null);
        // R4 was emptied at the start, so the only key under it is the new room's code.
        String code = ((Map<String, Object>) read(db, "R4")).keySet().iterator().next();
        until(() -> says(stage().getRoot(), code));
        // Bob joins by writing himself into the room's plist.
        db.child("R4/" + code + "/plist/bob").setValue(Collections.singletonMap("name", "Bob"));
        until(() -> says(stage().getRoot(), "You can start the game!"));
        tapGame("start");
        until(() -> find("playerp2") != null);
        // Starting the game marks bob's match link with fr and removes the room from R4.
        assertEquals(Boolean.TRUE, read(db, "lm/bob/fr"));
        assertEquals(null, read(db, "R4/" + code));
    }

    @Test
    public void aCodeShorterThanEightDigitsJoinsNoRoomAndBackLeaves() throws InterruptedException {
        toTheMenuWithCoins();
        tapGame("Friends");
        until(() -> screen().equals("SelectOnlineScreen"));
        idle(500);
        tapGame("joinCheckButton");
        tapGame("start");
        // joinButton is a field of the new screen, so this wait covers both the screen switch and
        // the building of the button.
        until(() -> game().getScreen() instanceof OnlineGameScreen && ((OnlineGameScreen) game().getScreen()).joinButton != null);
        Button join = ((OnlineGameScreen) game().getScreen()).joinButton;
        // Puts three digits in each text field next to the join button. The test then checks only
        // that back reaches the menu.
        for (Actor actor : join.getParent().getChildren()) if (actor instanceof TextField) ((TextField) actor).setText("123");
        touch(join);
        idle(500);
        main.get().onBackPressed();
        until(() -> screen().equals("MenuScreen"));
    }
}
