/*
 * Drives a MainActivity's online session against the Firebase database. Each test writes the other
 * players' data straight into database nodes, moves time on with pass, and then checks both the
 * database and the callbacks recorded by a proxy listener. setUp clears the queue, room and match
 * nodes and makes a new session, and tearDown disposes it. Tests that replace the helper partway
 * through dispose the old one first, so only one session is listening.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ResultCallback;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.OnlineMode;
import com.nortavo.multiplayer.game.core.models.PrivateMode;
import com.nortavo.multiplayer.game.core.models.multiplayer.EmojiInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.OPD;
import com.nortavo.multiplayer.game.core.models.multiplayer.PM;
import com.nortavo.multiplayer.game.core.models.multiplayer.Prizes;
import com.nortavo.multiplayer.game.core.models.multiplayer.TextChatInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.Winners;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.AndroidStart;
import com.testing.game.MainActivity;
import com.testing.game.chatmodels.ChatMessage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.OnlineListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Online Ludo through the room controller that the host makes for the game screen. The other
 * players are second devices: they write to the database as their own controller would. The game
 * server stand-in pairs the players and ends the matches.
 */
public class MultiplayerLudoHelperTest extends AndroidStart {
    /**
     * Maps each callback name to the first argument of each call, in call order, with null for
     * calls that take no arguments. A missing key means the callback never ran.
     */
    private final Map<String, List<Object>> seen = new HashMap<>();
    private MultiplayerLudoHelper helper;
    private DatabaseReference db;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before any session is made
        // on it.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The anonymous user's uid becomes this player's key in the queue and lm nodes.
        FirebaseAuth.getInstance().signInAnonymously();
        db = FirebaseSignInManager.getInstance().getDatabaseReference();
        // Empties these nodes so each test starts with empty queues and no rooms or matches left
        // from earlier runs.
        for (String node : new String[]{"classicp", "quick2p", "lm", "R4", "Games2"}) db.child(node).removeValue();
        helper = session();
    }

    @After
    public void tearDown() {
        helper.dispose();
    }

    /** The host's online session, with a game screen that records each callback and accepts the match. */
    private MultiplayerLudoHelper session() {
        // A dynamic proxy gives every OnlineListener method one handler, so a method added to the
        // interface is recorded without any change here.
        return (MultiplayerLudoHelper) main.get().createOnlineSession((OnlineListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{OnlineListener.class}, (p, m, args) -> {
            // Only args[0] is kept, so onDiceResult's times and onTextChatReceived's playerId are
            // not recorded.
            seen.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(args == null ? null : args[0]);
            // Answering loadAssets with true at once lets the session carry on into the match
            // without a screen that loads anything.
            if (m.getName().equals("loadAssets")) ((ResultCallback<Boolean>) args[0]).onResult(true);
            return null;
        }));
    }

    private <T> T last(String callback) {
        List<Object> values = seen.get(callback);
        // The cast is unchecked, so a wrong T only fails where the value is used. Gives null when
        // the callback never ran.
        return values == null ? null : (T) values.get(values.size() - 1);
    }

    private static void pass(int seconds) {
        // Turns seconds into milliseconds, so pass(23) moves time on by 23000 ms.
        idle(seconds * 1000L);
    }

    private <T> T read(String path, Class<T> type) {
        // Maps the node to type through Firebase's bean mapping; a node that does not exist gives
        // null.
        return db.child(path).get().getResult().getValue(type);
    }

    private Object read(String path) {
        return read(path, Object.class);
    }

    /** A second device waiting in a queue, a moment after the earlier ones. */
    private void waiting(String queue, String uid, int players, int entry, int matchType) {
        // Waits until the clock reaches a new millisecond, so two entries written back to back are
        // never made within the same tick.
        long joined = System.currentTimeMillis();
        while (System.currentTimeMillis() == joined) Thread.yield();
        Map<String, Object> player = new HashMap<>();
        player.put("name", "Player " + uid);
        player.put("img", "dp2.png");
        player.put("pc", players);
        player.put("e", entry);
        // The win is always twice the entry: an entry of 1000 gives 2000, the prize the game-over
        // test expects.
        player.put("w", 2 * entry);
        player.put("mt", matchType);
        player.put("time", ServerValue.TIMESTAMP);
        // One updateChildren call writes the whole entry, so the session never sees half of it.
        db.child(queue).child(uid).updateChildren(player);
    }

    /** This player (p1) against bob (p2) in a 2-player classic match; gives the match key. */
    private String startMatch() {
        // No search-started callback is needed here.
        helper.findMatch(new OnlineMode(), null);
        pass(1);
        // Bob queues a second after this player, and the next pass gives the session time to pair
        // the two.
        waiting("classicp", "bob", 2, 1000, 0);
        pass(1);
        return helper.getGameId();
    }

    /** A private room this player made and started with bob in it; gives the room code. */
    private String startRoom() {
        helper.createRoom(new PrivateMode(), true);
        pass(1);
        String code = last("onRoomCreated");
        // Bob joins by writing himself into the room's plist, as his own device would.
        db.child("R4").child(code).child("plist").child("bob").setValue(Collections.singletonMap("name", "Bob"));
        pass(1);
        // Bob is already in plist and a pass has gone by, so the room has two players when it
        // starts.
        helper.startGame();
        pass(1);
        return code;
    }

    /** Bob's roll and move as his device writes them: one update of the match node. */
    private void bobMoves(String matchKey, String nextTurn, int token, int cell) {
        // Reads the current move so the new counts follow on from it. If tc is 2, CD becomes 3a2
        // and tc becomes 3.
        PM move = read("Games2/" + matchKey + "/move", PM.class);
        Map<String, Object> update = new HashMap<>();
        update.put("CD", "3a" + move.getTc());
        // nextTurn becomes the current player; the game-over test passes an empty string, which
        // names no one.
        update.put("move/cu", nextTurn);
        update.put("move/tc", move.getTc() + 1);
        update.put("move/ti", ServerValue.TIMESTAMP);
        // Example: token 5 with a roll of 3 gives "5,3".
        update.put("move/cm", token + ",3");
        update.put("move/t" + token, cell);
        // A single update makes the dice value and the move arrive together.
        db.child("Games2").child(matchKey).updateChildren(update);
        pass(1);
    }

    @Test
    public void randomMatchPairsPlayersOfEqualMode() {
        OnlineMode four = new OnlineMode();
        four.setPlayer(ComputerMode.Player.FOUR_PLAYER);
        four.setGameType(ComputerMode.GameType.QUICK);
        // A four-player quick search goes to the quick2p queue, so carl's classicp entry must not
        // be paired.
        helper.findMatch(four, null);
        pass(1);
        // A player with no games yet starts with ws at 00.00%.
        assertEquals("no games yet", "00.00%", read("quick2p/" + FirebaseAuth.getInstance().getUid() + "/ws"));
        waiting("classicp", "carl", 4, 1000, 0);
        waiting("quick2p", "dora", 4, 1000, 1);
        waiting("quick2p", "emil", 4, 1000, 1);
        pass(1);
        // With only three of the four seats filled, no match starts.
        assertNull(helper.getGameId());
        waiting("quick2p", "finn", 4, 1000, 1);
        pass(1);
        assertEquals(4, helper.getPlayerCount());
        assertEquals("Player finn", helper.getPlayerInfo("p4")[0]);
        // finn is p4, and T16, p4's last token, starts at 193.
        assertEquals(Integer.valueOf(193), ((PM) last("onMoveReceived")).getT16());
        // Paired entries are taken out of quick2p, which leaves it empty, while carl's entry for
        // the other mode stays.
        assertNull(read("quick2p"));
        assertNotNull(read("classicp/carl"));
        // Disposed before the second session replaces helper.
        helper.dispose();

        helper = session();
        String matchKey = startMatch();
        OPD opd = last("onOpponentsUpdated");
        assertEquals(matchKey, opd.getMk());
        assertEquals("p1", helper.getMyPlayerId());
        assertEquals(2, helper.getPlayerCount());
        assertEquals(2, (int) this.<Integer>last("onMatchStateChanged"));
        PM first = last("onMoveReceived");
        assertEquals("p1", first.getCu());
        // In a two-player match the third seat has no tokens, so T9 is null.
        assertEquals(Integer.valueOf(26), first.getT5());
        assertNull(first.getT9());
    }

    @Test
    public void noPlayerFoundAfterTheSearchTime() {
        helper.findMatch(new OnlineMode(), () -> seen.put("searching", null));
        // At 44 s the search has begun but has not given up; by 46 s it has.
        pass(44);
        assertTrue(seen.containsKey("searching"));
        assertNull(seen.get("onNoPlayerFound"));
        pass(2);
        assertNotNull(seen.get("onNoPlayerFound"));
        // An opponent who arrives after the timeout is never paired, so onOpponentsUpdated stays
        // empty.
        waiting("classicp", "late", 2, 1000, 0);
        pass(1);
        assertNull(seen.get("onOpponentsUpdated"));
    }

    @Test
    public void joinRoomByCodeAndAWrongCodeIsRefused() {
        Map<String, Object> room = new HashMap<>();
        room.put("c", "bob");
        room.put("entry", 1000);
        room.put("status", 1);
        room.put("plist", Collections.singletonMap("bob", Collections.singletonMap("name", "Bob")));
        db.child("R4").child("12345678").setValue(room);
        main.get().reportSpinReward(1000, 0, false);   // a new guest has no coins for the entry
        // An unknown code is refused with onRoomJoinFailed.
        helper.joinRoom("87654321");
        pass(1);
        assertNotNull(seen.get("onRoomJoinFailed"));
        helper.joinRoom("12345678");
        pass(1);
        assertEquals("12345678", last("onRoomJoined"));
        // Joining adds this player's uid to plist.
        assertNotNull(read("R4/12345678/plist/" + FirebaseAuth.getInstance().getUid()));
    }

    @Test
    public void diceAndMovesAreSeenByBothPlayers() {
        String matchKey = startMatch();
        helper.sendDice(6);
        pass(1);
        assertEquals("6a1", read("Games2/" + matchKey + "/CD"));
        assertEquals("6a1", last("onDiceResult"));
        PM move = last("onMoveReceived");
        move.setT1(202);
        move.setCm("1,1,152,202,3");
        helper.sendMove(move, false, false);
        pass(1);
        PM sent = read("Games2/" + matchKey + "/move", PM.class);
        assertEquals("p2", sent.getCu());
        // Sending a move raises tc from 1 to 2 and hands the turn to p2.
        assertEquals(2, sent.getTc());
        assertEquals(Integer.valueOf(202), sent.getT1());

        bobMoves(matchKey, "p1", 5, 24);
        PM received = last("onMoveReceived");
        assertEquals("p1", received.getCu());
        assertEquals(Integer.valueOf(24), received.getT5());
        // Bob's single update gives both a move with p1 to play and the dice value 3a2.
        assertEquals("3a2", last("onDiceResult"));
    }

    @Test
    public void aTimedOutTurnIsPlayedForThePlayerThenPassesOn() {
        String matchKey = startMatch();
        helper.sendDice(2);
        helper.sendMove(last("onMoveReceived"), false, false);
        // Bob never plays. After 23 s this device fills in his turn in auto mode: cu and sk name
        // p2, amId names p1, and PS/p2/sc counts one.
        pass(23);
        PM forced = read("Games2/" + matchKey + "/move", PM.class);
        assertEquals("p2", forced.getCu());
        assertEquals("p2", forced.getSk());
        assertEquals("p1", forced.getAmId());
        assertTrue(forced.isAutoMode());
        assertEquals(1L, read("Games2/" + matchKey + "/PS/p2/sc"));
        // After three more timed-out turns, the turn is back with p1 and auto mode is off.
        pass(23);
        pass(23);
        pass(23);
        PM passed = read("Games2/" + matchKey + "/move", PM.class);
        assertEquals("p1", passed.getCu());
        assertFalse(passed.isAutoMode());
    }

    @Test
    public void predefinedAndOpenChatInAFriendsMatch() throws InterruptedException {
        startRoom();
        // Chat lives under ChatNode, keyed by the chat node key and then the game id, apart from
        // the Games2 match node.
        String chatPath = "ChatNode/" + helper.getChatNodeKey() + "/" + helper.getGameId();
        main.get().showPredefinedMessages(helper);
        pass(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.predefchat_recyclerview);
        // The list is measured and laid out by hand so its rows exist and have bounds before the
        // touch.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 400);
        View second = grid.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later on the second row make a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, second.getLeft() + 5, second.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5, 0));
        pass(1);
        // Tapping the second row stores id 1 under CN/p1 and closes the dialog.
        assertEquals(1, read(chatPath + "/CN/p1", TextChatInfo.class).getId());
        assertFalse(dialog.isShowing());

        main.get().showPredefinedMessages(helper);
        pass(1);
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.openchatBtn));
        RecyclerView messages = dialog.findViewById(R.id.openChat_msg_recycler);
        RecyclerView.Adapter<?> list = messages.getAdapter();
        assertEquals(1, list.getItemCount());
        // push() adds bob's message under a new key, as his device would.
        db.child(chatPath).child("omn").push().setValue(new ChatMessage("Bob", "hello", "bob"));
        pass(1);
        assertEquals(2, list.getItemCount());
        ((EditText) dialog.findViewById(R.id.editText_openChat)).setText("good game");
        tap(dialog.findViewById(R.id.openchat_msg_sendBtn));
        assertEquals("good game", read(chatPath + "/CN/p1", TextChatInfo.class).getMessage());
        // omn now holds three entries: the one already there, bob's, and this player's.
        assertEquals(3, ((Map<?, ?>) read(chatPath + "/omn")).size());

        TextChatInfo fromBob = new TextChatInfo();
        fromBob.setId(0);
        db.child(chatPath).child("CN/p2").setValue(fromBob);
        pass(1);
        assertEquals(0, ((TextChatInfo) last("onTextChatReceived")).getId());
    }

    @Test
    public void emojiToAPlayer() {
        String matchKey = startMatch();
        helper.sendEmoji("smile", "p2");
        pass(1);
        // The emoji is stored under the sender's slot, EN/p1, with p2 as the target.
        EmojiInfo sent = read("Games2/" + matchKey + "/EN/p1", EmojiInfo.class);
        assertEquals("p2", sent.getT());
        assertEquals("smile", sent.getD());
        EmojiInfo fromBob = new EmojiInfo();
        fromBob.setF("p2");
        fromBob.setT("p1");
        fromBob.setD("angry");
        db.child("Games2").child(matchKey).child("EN/p2").setValue(fromBob);
        pass(1);
        assertEquals("angry", ((EmojiInfo) last("onEmojiReceived")).getD());
    }

    @Test
    public void blockingAndReportingAPlayerHidesTheirChatAndEmoji() throws InterruptedException {
        String matchKey = startMatch();
        helper.showPlayerProfile("p2");
        pass(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Player bob", ((TextView) dialog.findViewById(R.id.playerName)).getText().toString());
        // After chatIcon is tapped on bob's profile, his next CN write causes no
        // onTextChatReceived.
        tap(dialog.findViewById(R.id.chatIcon));
        db.child("ChatNode").child(helper.getChatNodeKey()).child(matchKey).child("CN/p2").setValue(new TextChatInfo());
        pass(1);
        assertNull(seen.get("onTextChatReceived"));
        // Reporting closes the dialog, and bob's later emoji never reaches the screen.
        tap(dialog.findViewById(R.id.reportPlayer));
        assertFalse(dialog.isShowing());
        EmojiInfo emoji = new EmojiInfo();
        emoji.setF("p2");
        emoji.setT("p1");
        db.child("Games2").child(matchKey).child("EN/p2").setValue(emoji);
        pass(1);
        assertNull(seen.get("onEmojiReceived"));
    }

    @Test
    public void leavingHandsTheTurnOnAndTheOtherPlayerWins() {
        String matchKey = startMatch();
        helper.leaveRoom();
        pass(1);
        assertNotNull(seen.get("onExitSuccess"));
        // Leaving sets mps 3 for p1, hands the turn to p2, removes this uid's lm entry, sets MS to
        // 4 and records p2 as first winner.
        assertEquals(3L, read("Games2/" + matchKey + "/PS/p1/mps"));
        assertEquals("p2", read("Games2/" + matchKey + "/move/cu"));
        assertNull(read("lm/" + FirebaseAuth.getInstance().getUid()));
        assertEquals(4L, read("Games2/" + matchKey + "/MS"));
        assertEquals("p2", read("Games2/" + matchKey + "/WW", Winners.class).getW1());
    }

    @Test
    public void resumeAfterRestartRestoresTheBoard() {
        String matchKey = startMatch();
        helper.sendDice(6);
        PM move = last("onMoveReceived");
        move.setT1(202);
        helper.sendMove(move, false, false);
        pass(1);
        // Disposing and clearing seen act like a restart: the new session starts with no recorded
        // callbacks.
        helper.dispose();
        seen.clear();

        helper = session();
        // The match is found again through the database, because the old helper has been disposed.
        helper.resumeMatch();
        pass(1);
        assertEquals(matchKey, helper.getGameId());
        PM restored = last("onMoveReceived");
        assertEquals(Integer.valueOf(202), restored.getT1());
        assertEquals("p2", restored.getCu());
    }

    @Test
    public void gameOverGivesTheWinnersAndPrizes() {
        String matchKey = startMatch();
        // An empty next turn plus mps 4 on p2 ends the match. p2 is the only winner, and the 1000
        // entry gives a 2000 prize.
        bobMoves(matchKey, "", 8, 128);
        db.child("Games2").child(matchKey).child("PS/p2/mps").setValue(4);
        pass(1);
        Winners winners = last("onGameOver");
        assertEquals("p2", winners.getW1());
        assertNull(winners.getW2());
        assertEquals(2000, ((Prizes) last("onPrizes")).p1);
    }
}
