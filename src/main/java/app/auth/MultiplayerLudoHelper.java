/*
 * Runs one client's side of an online Ludo match on Firebase Realtime Database. A search or a
 * private room ends with an OPD under the user's MATCHED_NODE entry; lobbyListener passes it to
 * the view to load assets, onOpdConfirmed adopts its match, chat and seat keys, and the
 * MATCH_STATE listener then attaches the move, dice, status, chat, emoji, prize, winner and
 * disconnect listeners. Each accepted move schedules a delayed MSG_TURN_UPDATE on the static
 * TurnMessageHandler. If the turn counter has not moved when it fires, changeTurn advances the
 * turn in a transaction. initHandler must run before timers work, and dispose tears everything
 * down.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import app.common.Constants;

import app.game.LudoGame;

import app.gameutil.AppPreferences;
import app.gameutil.ChatBlockRegistry;
import app.gameutil.ErrorReporter;

import com.google.gson.Gson;

import com.badlogic.gdx.Gdx;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.nortavo.multiplayer.game.android.dialogs.SettingsDialog;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.OnlineMode;
import com.nortavo.multiplayer.game.core.models.PrivateMode;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.nortavo.multiplayer.game.core.models.multiplayer.COP;
import com.nortavo.multiplayer.game.core.models.multiplayer.CP;
import com.nortavo.multiplayer.game.core.models.multiplayer.EmojiInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.OPD;
import com.nortavo.multiplayer.game.core.models.multiplayer.OnR;
import com.nortavo.multiplayer.game.core.models.multiplayer.PM;
import com.nortavo.multiplayer.game.core.models.multiplayer.Prizes;
import com.nortavo.multiplayer.game.core.models.multiplayer.Room2;
import com.nortavo.multiplayer.game.core.models.multiplayer.TextChatInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.WaitingPlayer;
import com.nortavo.multiplayer.game.core.models.multiplayer.Winners;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;
import com.testing.game.MyApp;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import ui.board.BoardLayout;
import ui.board.TokenPanel;

import callbacks.GameEventListener;
import listeners.OnlineListener;
import app.callback.ResultCallback;
import uc.SearchCallback;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class MultiplayerLudoHelper implements GameEventListener {
    /**
     * Maps a seat index 0..3 to the seat keys "p1".."p4". The field initializer of localPlayerKey
     * looks up TokenPanel.playerPos here, so an index outside 0..3 leaves that key null until an
     * OPD supplies one.
     */
    public static final Map<Integer, String> playerKeyNames = new HashMap<Integer, String>() {{
        put(0, "p1");
        put(1, "p2");
        put(2, "p3");
        put(3, "p4");
    }};
    private static final String TAG = "MultiplayerLudoHelper";
    /**
     * Static, so every instance shares the current match. onOpdConfirmed sets it. dispose and the
     * WINNER_RESULT_NODE state clear it. Most listen and remove methods check it before touching
     * GAMES_NODE or CHAT_NODE paths.
     */
    private static String matchKey = null;
    /**
     * Path segment under CHAT_NODE for text chat. It holds this default until onOpdConfirmed
     * replaces it with the OPD's cn value.
     */
    private static String chatKey = "10_2024";
    /**
     * DICE_COUNTER through NEXT_CUE_TIME are keys for the Bundles carried by TurnMessageHandler
     * messages. DICE_COUNTER holds the turn counter that was current when the message was built.
     */
    private static final String DICE_COUNTER = "ctct";
    private static final String PLAYER_MODEL_DATA_KEY = "playermovedatakey";
    private static final String SAME_TURN = "sameturn";
    private static final String WINNER_MOVE = "winmove";
    private static final String MOVE = "move";
    private static final String MATCH_KEY = "make";
    private static final String NORMAL_TOAST = "normaltoast";
    private static final String ROLLED_VALUE = "rolledvalue";
    private static final String CURRENT_USER = "cu";
    private static final String NEXT_CUE_TIME = "nct";
    /**
     * Child node names. CHAT sits under CHAT_NODE/chatKey/matchKey, while EMOJI and CURRENT_DICE
     * sit under GAMES_NODE/matchKey.
     */
    private static final String CHAT = "CN";
    private static final String EMOJI = "EN";
    private static final String CURRENT_DICE = "CD";
    /**
     * Message codes that TurnMessageHandler.dispatchMessage switches on. Turn timers post
     * MSG_TURN_UPDATE with a delay, and stopTurnTimer, cancelDiceTimer and cancelMoveTimer remove
     * pending turn, dice and move messages by these codes.
     */
    private static final int MSG_TURN_UPDATE = 1;
    private static final int MSG_CHAT_MESSAGE = 2;
    private static final int MSG_SHOW_TOAST = 3;
    private static final int MSG_DICE_UPDATE = 4;
    private static final int MSG_MOVE_UPDATE = 5;
    /**
     * One handler shared by all instances. initHandler replaces it and dispose sets it to null.
     * Every method that posts or removes messages checks it for null first, so with no handler no
     * timer runs.
     */
    private static TurnMessageHandler turnHandler;
    /**
     * Created in resetState. The handler posts TRUE to it each time a turn timer fires.
     */
    MutableLiveData<Boolean> turnLiveData;
    /**
     * The 15 s limit applies to the local player's own turn before rolling. The 20 s limit applies
     * to other players' turns and to the local turn after a roll. Other players also get the 2 s
     * round-trip allowance added.
     */
    private final long TURN_TIME_15_SECOND = 15 * 1000;
    private final long TURN_TIME_20_SECOND = 20 * 1000;
    private final long ROUND_TRIP_TIME_FOR_DIE_ROLL = 2 * 1000;

    private final long TURN_TIME = TURN_TIME_15_SECOND;
    /**
     * Values of the MATCH_STATE node that matchStateListener acts on: running attaches the match
     * listeners, and the other two end the match locally.
     */
    private static final int GAME_IS_RUNNING = 2;
    private static final int WINNER_RESULT_NODE = 3;
    private static final int GAME_ENDED_STATE = 4;

    private static final String PRIZE = "prize";
    private static final String CON_NODE = ".info/connected";
    private static final String PLAYER_DISCONNECTED = "PD";
    /**
     * Set true when the match state reaches GAME_IS_RUNNING and false on either end state.
     * lobbyListener checks it to replay the stored OPD when the lobby node is emptied mid-match.
     */
    public boolean gameActive = false;
    private int playerMode = 3; //player mode 1 =2players 2=3players 3=4players
    private static final String NORMAL_MESSAGE = "normalmessage";
    private static final String WINNER_WINS = "WW";

    private static final String PLAYER_STATUS = "PS";
    private DatabaseReference room2Ref;
    private static final String RESULT_NODE = "R4";
    private static final String GAMES_NODE = "Games2";
    private static final String CHAT_NODE = "ChatNode";
    private static final String MATCHED_NODE = "lm";
    /**
     * playerMode value for a two-player match. The other values are 2 for three players and 3 for
     * four.
     */
    private static final int POOL2_MODE = 1;
    private static final String CURRENT_TURN_KEY = "cu";
    private static final String MOVED_PIECE_KEY = "cm";
    private static final String TURN_COUNT_KEY = "tc";
    private static final String TURN_TIME_KEY = "ti";
    private static final String AUTO_MODE = "autoMode";
    private static final String MPS = "mps";
    private static final String MATCH_STATE = "MS";
    private static final String QUICK_MATCH_NODE = "quick2p";
    private static final String CLASSIC_MATCH_NODE = "classicp";
    private static final String P1 = "p1";
    private static final String P2 = "p2";
    private static final String P3 = "p3";
    private static final String P4 = "p4";
    private Query prizeRef;
    /**
     * Seat key of the player who holds the turn, taken from the last accepted move. An empty
     * string means no next turn. onMove, onDiceRoll and diceListener compare it with the local key
     * to decide whether this client writes directly.
     */
    private String currentTurnKey = "";
    private final ValueEventListener prizeListener;
    private int turnMode = 1;
    private String playerCountText = "2";
    /**
     * Turn number parsed from the latest dice value "<roll>a<turn>". onMoveReceived compares it
     * with the move's tc to tell whether the local player has already rolled this turn.
     */
    private int turnIndex = -1;
    private Query moveRef, matchStateRef, winnersRef;
    private final ValueEventListener matchStateListener;
    private final ValueEventListener playerStatusListener, moveListener, diceListener;
    private final ValueEventListener lobbyListener;
    /**
     * tc of the last accepted move. Snapshots with a lower tc are ignored. It is reset to 0 on a
     * connection drop and in dispose, so the next snapshot counts as new.
     */
    private int turnCounter = 0;
    private DatabaseReference playerStateRef;
    private OnDisconnect presenceListener;
    private DatabaseReference disconnectRef;
    private DatabaseReference roomRef;
    private DatabaseReference diceRef;
    private SettingsDialog reportDialog;
    Prizes prizes;
    private final ValueEventListener winnersListener, networkListener;
    private final ValueEventListener playerDisconnectListener;
    private final ValueEventListener chatListener, emojiChatListener;
    private final ValueEventListener roomListener, roomPlayerListener, requestPlayerListener;
    /**
     * Filled by playerDisconnectListener from the PD node of the match, keyed by seat.
     */
    Map<String, Boolean> playerDisconnected = new HashMap<>();
    private OnlineListener view;
    private String roomId;
    private boolean joined;
    /**
     * connected mirrors .info/connected. reconnected stays false from a drop during a match until
     * the next true value, so the lobby is re-listened once per drop.
     */
    private boolean connected = true;
    private boolean reconnected = true;
    private int gameState = -1;
    private boolean roomReady;
    private boolean roomCreated;
    /**
     * The ti value of the last accepted move, a server timestamp. Readers cast it to Long when
     * they use it.
     */
    private Object turnTimestamp;
    private CountDownTimer searchTimer;
    /**
     * Set when the connection drops during a match and cleared by the first move accepted
     * afterwards.
     */
    private boolean pendingReconnect;
    /**
     * Delay last computed for the current turn timer. diceListener reuses it as the reported time
     * when the turn is not the local player's.
     */
    private long turnTimeoutMs = TURN_TIME_15_SECOND;
    /**
     * Initial seat key from the board's seat index. onOpdConfirmed overwrites it with the seat the
     * matched OPD assigns.
     */
    private String localPlayerKey = playerKeyNames.get(TokenPanel.playerPos);
    private COP playerProfiles;
    private OPD currentOpd;
    private PM lastMove;
    private Winners winners;
    AppPreferences sessionManager;
    FirebaseSignInManager firebaseHolder;
    ServerTimeSyncer timeSync;
    private int turnCounter_Copy = 0;
    /**
     * Each sent chat message or emoji gets the next value as its c field. A resend of the same
     * text or emoji therefore still changes the node and reaches the value listeners.
     */
    private int chatCounter = 0;
    private int emojiCounter = 0;

    /**
     * Builds every listener once. They are final fields, so the same instance passed to
     * addValueEventListener can later be passed to removeEventListener.
     */
    public MultiplayerLudoHelper() {

        if (MainActivity.getInstance() != null) {
            sessionManager = AppPreferences.getInstance();
            firebaseHolder = FirebaseSignInManager.getInstance();
        }
        // These fallbacks make both singletons set whether or not a MainActivity instance exists.
        if (sessionManager == null) {
            sessionManager = AppPreferences.getInstance();
        }
        if (firebaseHolder == null) {
            firebaseHolder = FirebaseSignInManager.getInstance();
        }

        timeSync = ServerTimeSyncer.getInstance();

        // Watches MATCHED_NODE/<uid>. Any readable OPD is reported as opponent details. One that
        // carries a match key also becomes currentOpd, sets playerMode from its filled names and
        // starts the asset-load handshake.
        lobbyListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    OPD opd = snapshot.getValue(OPD.class);
                    if (opd == null) {
                        return;
                    }
                    if (view != null) {
                        view.onOpponentDetails(opd);
                    }
                    if (opd.getMk() != null) {
                        if (view != null) {
                            view.onOpponentsUpdated(opd);
                        }
                        currentOpd = opd;
                        playerMode = countPlayers(opd);
                        onOpdReady(opd);
                    }
                } else {
                    // The node was emptied. During an active match whose key equals the stored
                    // OPD's, the stored OPD is replayed so a reconnect still reaches
                    // listenMatchState. currentOpd is only ever stored with a non-null key.
                    if (gameActive && currentOpd != null && currentOpd.getMk().equals(getMatchKey())) {
                        playerMode = countPlayers(currentOpd);
                        onOpdReady(currentOpd);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (error != null) {
                    Log.i(TAG, "playerStatusListener.onCancelled: " + error.getMessage());
                }
            }
        };

        // Pending auto-mode move messages are dropped before the new snapshot is handled, so a
        // stale one cannot overwrite it.
        moveListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                cancelMoveTimer();
                onMoveSnapshot(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                String err_msg = "movesListener.onCancelled:" + error.getMessage();
                ErrorReporter.getInstance().logError(TAG, err_msg);
            }
        };
        playerStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot != null) {

                    // A snapshot that converts to null returns early and leaves the previous
                    // playerProfiles in place.
                    playerProfiles = snapshot.getValue(COP.class);
                    if (playerProfiles == null) {
                        return;
                    }

                    if (view != null) {
                        view.onPlayersStateChanged(playerProfiles);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Handles the CURRENT_DICE value "<roll>a<turn>" written by onDiceRoll or sendRolledValue.
        // On the local turn it restarts the turn timer with a 20 s window measured from the last
        // move's timestamp.
        diceListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                cancelDiceTimer();

                Log.d(TAG, "diceListener...onDataChange: " + snapshot);

                if (snapshot.getValue() != null) {

                    String value = snapshot.getValue(String.class);
                    if (value == null) return;
                    long turntime;
                    // For another player's turn no timer is set here. The timer set by
                    // onMoveReceived keeps running, and only its delay is reported.
                    if (!currentTurnKey.equals(getLocalPlayerKey())) {
                        turntime = turnTimeoutMs;
                    } else if (turnTimestamp != null) {

                        long corrected_timestamp = timeSync.keepTime((Long) turnTimestamp);
                        // em is the move timestamp passed through timeSync.keepTime minus the
                        // current time through timeSync.toServerTime. If that difference is -3000,
                        // turntime is 17000. At -25000 the sum is negative and is reset to the
                        // full 20000, and any value above 20000 is capped at 20000.
                        long em = corrected_timestamp - timeSync.toServerTime(System.currentTimeMillis());

                        stopTurnTimer("diceListener");
                        turntime = em + TURN_TIME_20_SECOND;
                        if (turntime > TURN_TIME_20_SECOND || turntime <= 0) {
                            turntime = TURN_TIME_20_SECOND;
                        }

                        // An empty currentTurnKey means no player holds the turn, so no timeout is
                        // scheduled.
                        if (!currentTurnKey.isEmpty()) {
                            setTurnTimer(turntime, currentTurnKey);
                        }
                    } else {
                        turntime = turnTimeoutMs;
                    }

                    // A value with no "a" splits into one part and is ignored. Otherwise the part
                    // after the first "a" becomes turnIndex, and the view gets the raw value plus
                    // "turntime,timestamp".
                    String[] dice_value = value.split("a");
                    int len = dice_value.length;
                    if (len > 1) {
                        turnIndex = Integer.parseInt(dice_value[1]);
                        view.onDiceResult(value, turntime + "," + (Long) turnTimestamp);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                String err_msg = "diceListener.onCancelled:" + error.getMessage();
                ErrorReporter.getInstance().logError(TAG, err_msg);
            }
        };
        matchStateListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() == null) {
                    return;
                }
                // The state is kept in gameState so onExit can tell whether the match already
                // ended.
                Integer state = snapshot.getValue(Integer.class);
                if (state == null) {
                    return;
                }

                gameState = state;
                if (view != null) {
                    view.onMatchStateChanged(state, getCurrentOpd());
                }

                // Running state: the connection watcher and all match listeners attach under the
                // current key. Several of the listen methods first remove their earlier
                // registration, so repeated running snapshots do not stack those listeners.
                if (state == GAME_IS_RUNNING) {
                    listenConnection();
                    gameActive = true;
                    listenWinners(getMatchKey());
                    listenPrize(getMatchKey());
                    listenMoves(getMatchKey());
                    listenPlayerState(getMatchKey());
                    listenDice(getMatchKey());
                    listenChat(getMatchKey());
                    listenEmoji(getMatchKey());
                    listenDisconnect(getMatchKey());
                } else if (state == WINNER_RESULT_NODE) {

                    // Winner-result state: everything is torn down and the static key is cleared.
                    // dispose already nulls it as well.
                    gameActive = false;
                    dispose();
                    matchKey = null;

                } else if (state == GAME_ENDED_STATE) {

                    gameActive = false;

                    // Both one-shot reads are issued with the key before dispose clears it. Their
                    // callbacks then update the view from the final player statuses and winners.
                    queryOnlinePlayers(getMatchKey());
                    queryWinners(getMatchKey());
                    dispose();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Watches .info/connected. A drop during a match detaches the match listeners. The first
        // reconnect after that re-listens the lobby, and the lobby path re-attaches the rest
        // through the OPD handshake.
        networkListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d(TAG, "networkListener.onDataChange: " + snapshot.toString());
                if (snapshot.getValue() == null) {
                    return;
                }

                if (snapshot.getValue(Boolean.class) == null) {
                    return;
                }

                // With no handler, or with its context collected (as after dispose), connection
                // changes are ignored.
                if (turnHandler == null) {
                    return;
                }

                if (turnHandler.contextRef.get() == null) {
                    return;
                }

                Boolean value = snapshot.getValue(Boolean.class);
                if (value == null) {
                    return;
                }

                if (view != null) {
                    view.onConnectionChanged(value);
                }

                connected = value;

                if (!connected) {

                    // The drop is only treated as a match interruption when a match key exists and
                    // moves were being listened to. turnCounter goes to 0 so the first move
                    // snapshot after reconnecting is accepted as new.
                    if (getMatchKey() != null && moveRef != null) {
                        pendingReconnect = true;
                        removeAllListeners();
                        turnCounter = 0;

                        reconnected = false;
                    }

                    // Any pending turn, dice or move message is removed on every drop. Otherwise a
                    // timeout could fire while offline and hand out a turn.
                    stopTurnTimer("networkListener");
                } else {
                    // Only the first true value after a drop acts. Later true values leave
                    // reconnected true and do nothing.
                    if (!reconnected) {
                        reconnected = true;
                        if (getMatchKey() != null && moveRef != null) {
                            if (view != null) {
                                view.onMoveIndicator(true);
                            }
                            // Re-listening the lobby replays the OPD, and its confirmation
                            // re-attaches the match state, which re-attaches all match listeners.
                            listenLobby();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TAG, "networkListener.onCancelled: " + error.getMessage());
            }
        };
        winnersListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // An empty node is ignored. A readable Winners value is stored for later use even
                // when no view is set.
                if (snapshot.getValue() != null) {

                    winners = snapshot.getValue(Winners.class);
                    if (winners == null) {
                        return;
                    }

                    if (view == null)
                        return;

                    view.onWinnersUpdated(winners);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                String err_msg = "winnersListener.onCancelled:" + error.getMessage();
                ErrorReporter.getInstance().logError(TAG, err_msg);
            }
        };
        // playerDisconnected maps each entry under PD to its flag. By listenDisconnect's writes, true
        // marks a player whose client has dropped.
        playerDisconnectListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d(TAG, "playerDisconnectListener.onDataChange: snapshot:" + snapshot);

                // Entries are only added or overwritten. A key that disappears from the snapshot
                // keeps its last flag in the map.
                if (snapshot.exists()) {
                    Iterable<DataSnapshot> disconnected_node = snapshot.getChildren();
                    for (DataSnapshot keynode : disconnected_node) {
                        String key = keynode.getKey();
                        Boolean status = keynode.getValue(Boolean.class);
                        playerDisconnected.put(key, status);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TAG, "playerDisconnectListener.onCancelled: error:" + error.getMessage());
            }
        };

        // A single ChatListener instance serves the p1..p4 chat nodes. The snapshot key tells it
        // which seat sent the message.
        chatListener = new ChatListener();
        emojiChatListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() == null)
                    return;

                // F is the sender seat and T the target seat. If the snapshot converts to null,
                // the call on it throws inside the try and is logged instead of reaching the view.
                EmojiInfo emojiInfo = snapshot.getValue(EmojiInfo.class);
                try {
                    String p = emojiInfo.getF();
                    ChatBlockRegistry registry = ChatBlockRegistry.getInstance();
                    String p1 = emojiInfo.getT();
                    // The emoji is shown only when the registry reports the sender-to-target pair
                    // as unblocked for "emojichat".
                    boolean status = registry.isUnblocked(p, p1, "emojichat");
                    if (view != null && status) {
                        view.onEmojiReceived(emojiInfo);
                    }
                } catch (Exception ex) {
                    String emoji_err_msg = "emojiChatListener.exception:" + ex.getMessage();
                    ErrorReporter.getInstance().logError(TAG, emoji_err_msg);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                String emoji_err_msg = "emojiChatListener.onCancelled:" + error.getMessage();
                ErrorReporter.getInstance().logError(TAG, emoji_err_msg);
            }
        };
        prizeListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() == null)
                    return;

                // The prize value is stored and forwarded as read, without a null check on the
                // converted value.
                prizes = snapshot.getValue(Prizes.class);
                if (view != null) {
                    view.onPrizes(prizes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                String prize_err_msg = "prizeQueryListener.onCancelled:" + error.getMessage();
                ErrorReporter.getInstance().logError(TAG, prize_err_msg);
            }
        };

        // Watches RESULT_NODE/<roomId> for a private room. Only a snapshot whose key equals the
        // current roomId and whose plist contains this user is used. playerMode then follows the
        // plist size, and onCanStart tells the view whether this user may start.
        roomListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null && Objects.equals(snapshot.getKey(), roomId)) {
                    Room2 room = snapshot.getValue(Room2.class);
                    if (room != null && isInRoom(room)) {
                        playerMode = countRoomPlayers(room);
                        turnMode = 1;
                        if (view != null) {
                            view.onRoomUpdated2(room);
                            view.onCanStart(shouldStartMatch(room));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(TAG, "roomListener2.onCancelled: " + error.getMessage());
            }
        };

        // Handles OnR snapshots for the current roomId. Membership is checked on pk1..pk4. The
        // player count comes from getN and turnMode from getB. Unlike the other room listener, it
        // calls the view without a null check.
        roomPlayerListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null && snapshot.getKey().equals(roomId)) {
                    OnR room = snapshot.getValue(OnR.class);
                    if (room != null && isPlayerInRoom(room)) {
                        playerMode = countPlayersOnR(room);
                        turnMode = room.getB();
                        view.onRoomState(room);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // Forwards any OnR snapshot that lists this user to the view. Unlike roomPlayerListener,
        // it does not compare the snapshot key with roomId.
        requestPlayerListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot != null && snapshot.getValue() != null) {
                    OnR room = snapshot.getValue(OnR.class);
                    if (room != null && isPlayerInRoom(room) && view != null) {
                        view.onRoomUpdated(room);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                String err_msg = "requestPlayerListener.onCancelled: error:" + error.getMessage();
                Log.d(TAG, err_msg);
                ErrorReporter.getInstance().recordException(new Throwable(err_msg));
            }
        };
    }

    /**
     * Nothing happens unless the matched-node removal that precedes it succeeded. The transaction
     * runs on RESULT_NODE/<roomID>, and onComplete decides the outcome from the room as read back.
     */
    private void joinRoom(String roomID, Boolean isRemovedFromMatchednode) {
        if (isRemovedFromMatchednode) {
            sessionManager.getUserProfile();
            final String uid = firebaseHolder.getAuth().getCurrentUser().getUid();
            final LudoStatisticsFirestore statistics = sessionManager.getStatistics();
            DatabaseReference roomRef = firebaseHolder.getDatabaseReference().child(RESULT_NODE).child(roomID);

            roomRef.runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                    // Only a room that is not already running or full and does not hold this uid
                    // can gain a member. The user is added when the room's entry is at most
                    // statistics.getC().getTc(). Once plist reaches 4 entries, status becomes 3.
                    Room2 room = currentData.getValue(Room2.class);
                    if (room == null) {
                        Log.i(TAG, "joinRoom2.doTransaction=>room==null");
                        Transaction.abort();
                    } else if (room.status == 2 || room.status == 3) {
                        Log.i(TAG, "joinRoom2.doTransaction=>getS>0");
                        Transaction.abort();
                    } else if (!isInRoom(room)) {
                        if (room.entry <= statistics.getC().getTc()) {
                            playerMode = countRoomPlayers(room);
                            WaitingPlayer waitingPlayer = buildWaitingPlayer(0, 0, 0, 0, true);
                            if (waitingPlayer != null) {
                                // The joining player's entry is built with zero counts and fr
                                // true, the same arguments createRoomNode uses for the creator.
                                room.plist.put(uid, waitingPlayer.toMap());
                            }

                            if (room.plist.size() >= 4) {
                                room.status = 3; // room full
                            }
                        } else {
                            Transaction.abort();
                        }
                        currentData.setValue(room);
                    }
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

                    if (error == null) {
                        // Success is judged by whether the committed room lists this user. A
                        // missing room reports that it does not exist. A room without the user
                        // reports failure, with the log split by the entry comparison.
                        Room2 result = currentData.getValue(Room2.class);
                        if (result == null) {
                            if (view != null) {
                                view.onPlayerChanged("it seems that room does not exist!");
                                view.onRoomJoinFailed();
                            }
                        } else if (isInRoom(result)) {
                            joined = true;
                            // roomCreated is true only when the room's creator field c equals this
                            // uid, which lets a creator rejoin its own room with start rights.
                            roomCreated = Objects.equals(result.c, uid);
                            turnMode = 1;
                            // Any size other than 2 gives "4". A plist of 3 members, for example,
                            // yields "4".
                            playerCountText = result.plist.size() == 2 ? "2" : "4";
                            if (view != null) {
                                view.onRoomJoined(getRoomId());
                            }
                            // Both the room and the lobby are watched so that room changes and the
                            // eventual match OPD both reach this client.
                            listenRoom();
                            listenLobby();
                        } else {
                            if (result.entry <= statistics.getC().getTc()) {
                                Log.d(TAG, "joinRoom2.onComplete: " + "room is full");
                            } else {
                                Log.d(TAG, "joinRoom2.onComplete: " + "not enough coin to join");
                            }

                            if (view != null) {
                                view.onPlayerChanged("joinRoom.onComplete=>else");
                                view.onRoomJoinFailed();
                            }
                        }
                    } else {
                        if (view != null) {
                            view.onPlayerChanged("joinRoom.onComplete=>database error");
                            view.onRoomJoinFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts down the match search. Each second it reports the time left. When time
     * runs out it stops listening to the lobby and disposes the helper. Any earlier countdown is
     * cancelled first.
     */
    private void startSearchTimer(long searchTimeMs) {
        cancelSearchTimer();

        // Ticks every 1000 ms. onTick receives the milliseconds remaining, so a 45000 ms search
        // reports 44000, 43000 and so on.
        searchTimer = new CountDownTimer(searchTimeMs, 1000L) {
            @Override
            public void onTick(long doMe) {

                if (view != null) {
                    view.onTimerTick(doMe);
                }
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "CountDownTimer.onFinish: ");

                if (view != null) {
                    view.onNoPlayerFound();
                }

                removeLobbyListener();

                dispose();
            }
        }.start();
    }

    /**
     * The matched node is cleared only after the status write succeeds. A failed write leaves it
     * in place.
     */
    private void onWinnersSaved(Task task) {
        if (task.isSuccessful()) {

            exitFromGame();
        }
    }

    /**
     * Schedules a turn timeout after next_turn_time ms. The Bundle captures turnCounter and
     * matchKey as they are now, so onTurnChangeMessage can drop a timer whose turn has since moved
     * on.
     */
    private void setTurnTimer(long next_turn_time, String current_or_waiting_user) {
        Log.d(TAG, "setTurnTimer: time:" + next_turn_time + " currentUser:" + current_or_waiting_user + " changeTurnHandler:" + (turnHandler != null));

        if (turnHandler != null) {

            Bundle data = new Bundle();
            data.putInt(DICE_COUNTER, turnCounter);
            data.putString(MATCH_KEY, matchKey);
            data.putLong(NEXT_CUE_TIME, next_turn_time);
            data.putString(CURRENT_USER, current_or_waiting_user);
            Log.d(TAG, "setTurnTimer: " + data.toString());
            Message msg = turnHandler.obtainMessage(MSG_TURN_UPDATE);
            msg.what = MSG_TURN_UPDATE;
            msg.setData(data);

            if (turnHandler != null) {
                turnHandler.sendMessageDelayed(msg, next_turn_time);
            }
        }
    }

    /**
     * Any earlier room registration is removed first, so only one roomListener is attached, always
     * at the current roomId.
     */
    private void listenRoom() {
        if (roomRef != null) {
            removeRoomListener2();
        }
        roomRef = firebaseHolder.getDatabaseReference().child(RESULT_NODE).child(roomId);
        roomRef.addValueEventListener(roomListener);
    }

    /**
     * A false status does nothing. On true the view goes idle and the caller learns that the
     * search started.
     */
    private void onClassicMatchReady(SearchCallback searchCallback, Boolean status) {
        if (status) {

            if (view != null) {
                view.onIdle();
            }

            if (searchCallback != null) {

                searchCallback.onSearchStarted();
            }
        }
    }

    /**
     * True only when the current user created the room and plist has at least 2 players. Without a
     * signed-in user the call throws, and the result stays false.
     */
    private boolean shouldStartMatch(Room2 room) {
        boolean start = false;
        try {
            final String uid = firebaseHolder.getAuth().getCurrentUser().getUid();
            if (room != null && room.plist != null && room.plist.size() >= 2 && Objects.equals(room.c, uid)) {
                start = true;
            }
        } catch (Exception ex) {
            Log.d(TAG, "shouldStartMatch: " + ex.getMessage());
        }
        return start;
    }

    /**
     * Identical to onClassicMatchReady, but reached from the quick-match chain.
     */
    private void onQuickMatchReady(SearchCallback searchCallback, Boolean status) {
        if (status) {

            if (view != null) {
                view.onIdle();
            }

            if (searchCallback != null) {

                searchCallback.onSearchStarted();
            }
        }
    }

    /**
     * Opens the profile dialog for another seat, dismissing any dialog already showing. When the
     * registry still belongs to a different game, its flags and blocks are reset so blocks from an
     * earlier match do not carry over.
     */
    private void showReportDialog(String player_key, String[] pinfo) {
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }

        ChatBlockRegistry reportRegistry = ChatBlockRegistry.getInstance();
        Log.d(TAG, "showReportUserDialog: " + reportRegistry.toString());
        String game_id = getGameId();

        if (!Objects.equals(reportRegistry.gameId, game_id)) {
            reportRegistry.gameId = game_id;
            reportRegistry.chatBlocked = false;
            reportRegistry.emojiBlocked = false;
            reportRegistry.isUserReported = false;
            reportRegistry.clearAll();
        }

        reportDialog = new SettingsDialog(MainActivity.getInstance(), pinfo);

        reportDialog.show();

        final String p1 = player_key;

        reportDialog.setListener(new SettingsDialog.SettingsListener() {

            // Runs only when the report call returns true. Both emoji and text chat are blocked
            // with the reported seat first and the local seat second, and the dialog closes.
            private void applyBlock(ChatBlockRegistry reportRegistry, String key, Boolean reported) {
                if (reported) {
                    reportRegistry.isUserReported = true;
                    reportRegistry.emojiBlocked = true;
                    reportRegistry.chatBlocked = true;
                    reportRegistry.block(key, getLocalPlayerKey(), "emojichat");
                    reportRegistry.block(key, getLocalPlayerKey(), "textchat");
                    if (reportDialog != null && reportDialog.isShowing()) {
                        reportDialog.dismiss();
                    }
                }
            }

            // The toggles pass the local seat first and the other seat second, the reverse of
            // applyBlock's order. Unselecting removes the same pair.
            @Override
            public void onEmojiBlockChanged(boolean isSelected) {
                if (isSelected) {
                    reportRegistry.block(getLocalPlayerKey(), p1, "emojichat");
                } else {
                    reportRegistry.unblock(getLocalPlayerKey(), p1, "emojichat");
                }
            }

            @Override
            public void onChatBlockChanged(boolean isSelected) {
                if (isSelected) {
                    reportRegistry.block(getLocalPlayerKey(), p1, "textchat");
                } else {
                    reportRegistry.unblock(getLocalPlayerKey(), p1, "textchat");
                }
            }

            @Override
            public void onReportSelected() {

                // Reports the uid found under the seat in playerProfiles, which is null if the
                // profile or seat is missing. The callback's flag decides whether blocks are
                // applied.
                FirebaseSignInManager.getInstance().reportUser(getUidForKey(p1), "no reason", getGameId(), flag -> {
                    applyBlock(reportRegistry, p1, flag);
                });

            }
        });
    }

    /**
     * Applies a move computed by this client for another player inside sendMoveToServer's
     * transaction. It mutates currentData, the PM read from the server, to hold the next turn key,
     * tc = turntime + 1, a server timestamp, the moved piece and token fields that changed.
     */
    private void makeServerMoveForAutoMode(PM movemodel, boolean same, boolean winner, PM currentData, int turntime) {
        Log.d(TAG, "makeServerMoveForAutoMode: sameTurn:" + same + " winMove:" + winner);
        String lastUserKey = movemodel.getCu();
        String nextTurnKey = getNextPlayerKey(movemodel.getCu());

        boolean isChangeTurn = false;

        if (winner && playerMode == POOL2_MODE) {
            nextTurnKey = "";
        } else if (winner && playerMode > POOL2_MODE) {

            // Counts players other than the last mover whose mps is 1. In a four-player match
            // where p2 wins and only p4 still has mps 1, count is 1, so nextTurnKey becomes "".
            int count = 0;
            if (playerProfiles.getP1() != null && !lastUserKey.equals(P1) && playerProfiles.getP1().getMps() == 1) {
                count++;
            }
            if (playerProfiles.getP2() != null && !lastUserKey.equals(P2) && playerProfiles.getP2().getMps() == 1) {
                count++;
            }
            if (playerProfiles.getP3() != null && !lastUserKey.equals(P3) && playerProfiles.getP3().getMps() == 1) {
                count++;
            }
            if (playerProfiles.getP4() != null && !lastUserKey.equals(P4) && playerProfiles.getP4().getMps() == 1) {
                count++;
            }

            // no next turn once at most one other player is still playing
            if (count <= 1) {
                nextTurnKey = "";
            }
        }

        // the same player keeps the turn
        if (!winner && same) {
            nextTurnKey = movemodel.getCu();
        }

        String nextTurnKeyClear = nextTurnKey;
        Map<String, Object> data = new HashMap<>();
        currentData.setCu(nextTurnKeyClear);
        // turntime is the turn counter captured when the move was sent, so the stored tc advances
        // by exactly one from the value the transaction matched.
        currentData.setTc(turntime + 1);
        currentData.setTi(ServerValue.TIMESTAMP);
        currentData.setCm(movemodel.getCm());
        // Auto mode carries over only when the incoming move was in auto mode and the same player
        // keeps the turn.
        movemodel.setAutoMode(movemodel.isAutoMode() && same && !isChangeTurn);
        currentData.setAutoMode(movemodel.isAutoMode());

        if (playerMode > POOL2_MODE) {
            // Token fields of seats with mps of at least 3 are refreshed from the local board
            // before the changed-field copy.
            fillTurnDice(movemodel);
        }

        // Despite its name, currentData here is the target and movemodel the source. Only tokens
        // whose values differ from lastMove are copied.
        copyChangedFields(currentData, movemodel);

        if (winner) {
            data.put(PLAYER_STATUS + "/" + lastUserKey + "/" + MPS, 4);
        }
    }

    /**
     * onOpdConfirmed sets the static matchKey before calling this, so an earlier MATCH_STATE
     * registration is removed before the new one is added.
     */
    private void listenMatchState(String matchKey) {
        Log.d(TAG, "matchStateListener: " + matchKey);

        if (matchStateRef != null && MultiplayerLudoHelper.matchKey != null) {
            matchStateRef.removeEventListener(matchStateListener);
        }

        matchStateRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(MATCH_STATE);
        matchStateRef.addValueEventListener(matchStateListener);
    }

    /**
     * Sets playerMode from the player count: 2 gives POOL2_MODE and 4 gives 3, while other counts
     * leave playerMode as it was. Game type code 0 starts the classic search, 1 the quick search,
     * and any other value is only logged.
     */
    private void startPlayerSearch(OnlineMode mode, SearchCallback searchCallback) {
        int totalPlayer = Constants.getPlayerCount(mode);
        int selected = Constants.gameTypeCode(mode);
        int entryIndex = mode.getIndex();
        int entry = mode.getEntry(entryIndex);
        int win = mode.getWin(entryIndex);

        if (LudoGame.debugEnabled) {
            Gdx.app.log(TAG, "startPlayerSearching: totalPlayer::" + totalPlayer);
        }
        switch (totalPlayer) {
            case 2:
                playerMode = POOL2_MODE;
                playerCountText = "2";
                break;
            case 4:
                playerMode = 3;
                playerCountText = "4";
                break;
        }
        turnMode = 1;

        switch (selected) {
            case 0:
                searchClassicMatch(totalPlayer, entry, win, searchCallback);
                break;
            case 1:
                searchQuickMatch(totalPlayer, entry, win, searchCallback);
                break;
            default:
                ErrorReporter.getInstance().logMessage("unknown game type::" + selected);
                break;
        }

    }

    /**
     * keepSynced(false) stops the client from keeping this path cached while no listener is
     * attached. The move listener is re-added only for a non-empty key.
     */
    private void listenMoves(String matchKey) {
        if (moveRef != null && MultiplayerLudoHelper.matchKey != null) {
            moveRef.removeEventListener(moveListener);
        }

        if (matchKey != null && !matchKey.isEmpty()) {
            moveRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(MOVE);
            moveRef.keepSynced(false);
            moveRef.addValueEventListener(moveListener);
        }
    }

    /**
     * Removes all three kinds of pending handler message, so no timeout, dice write or move write
     * fires after this call.
     */
    private void stopTurnTimer(String removed_from_where) {
        Log.d(TAG, "stopTurnTimer: changeTurnHandler:" + (turnHandler != null) + " MSG_ID:" + MSG_TURN_UPDATE + " " + removed_from_where);
        if (turnHandler != null) {
            turnHandler.removeMessages(MSG_TURN_UPDATE);
        }
        cancelDiceTimer();
        cancelMoveTimer();
    }

    private void onMoveReceived(PM movemodel) {

        // Moves that arrive while offline are dropped. After a reconnect the listeners are
        // re-added and turnCounter is 0, so the current snapshot arrives again and is accepted.
        if (!connected) {
            Log.d(TAG, "moveListenerData: isConnected false::" + connected);
            return;
        }

        if (view != null) {
            view.onMoveIndicator(false);
        }

        // In three- and four-player matches, seats with mps of at least 3 get their token fields
        // filled from the local board before the view sees the move.
        if (playerMode > POOL2_MODE) {
            fillTurnDice(movemodel);
        }

        Log.d(TAG, "moveListenerData: this.turnChanged:" + turnCounter + " m.getTc():" + movemodel.getTc());

        // A move is new when its tc exceeds the last one seen, or is 0 at the start or after a
        // reset. An equal tc only restarts the timer, and a lower tc is ignored.
        if (movemodel.getTc() > turnCounter || movemodel.getTc() == 0) {

            currentTurnKey = movemodel.getCu();
            turnCounter = movemodel.getTc();

            Object ti = movemodel.getTi();
            if (ti != null) {
                Long timestamp = (Long) ti;
                turnTimestamp = ti;
                long corrected_timestamp = timeSync.keepTime(timestamp);
                long em = corrected_timestamp - timeSync.toServerTime(System.currentTimeMillis());

                stopTurnTimer("moveListenerData1");

                // em is derived here the same way as in diceListener. For the local turn, the 15 s
                // window applies when the latest dice value belongs to an earlier turn, that is,
                // before rolling. With em = -4000 the timeout is 11000, and with em = -16000 it is
                // 0, so the timer fires at once.
                if (movemodel.getCu().equals(getLocalPlayerKey())) {

                    if (turnIndex < movemodel.getTc()) {
                        turnTimeoutMs = TURN_TIME + em;
                        if (turnTimeoutMs > TURN_TIME) {
                            turnTimeoutMs = TURN_TIME;
                        } else if (turnTimeoutMs <= 0) {
                            turnTimeoutMs = 0;
                        }
                    } else {
                        turnTimeoutMs = TURN_TIME_20_SECOND + em;
                        if (turnTimeoutMs > TURN_TIME_20_SECOND) {
                            turnTimeoutMs = TURN_TIME_20_SECOND;
                        } else if (turnTimeoutMs <= 0) {
                            turnTimeoutMs = TURN_TIME_20_SECOND;
                        }
                    }

                } else if (!movemodel.getCu().isEmpty()) {

                    turnTimeoutMs = TURN_TIME_20_SECOND + em;
                    if (turnTimeoutMs > TURN_TIME_20_SECOND) {
                        turnTimeoutMs = TURN_TIME_20_SECOND;
                    } else if (turnTimeoutMs <= 0) {
                        turnTimeoutMs = TURN_TIME_20_SECOND;
                    }

                    // extra 2 sec
                    turnTimeoutMs = turnTimeoutMs + ROUND_TRIP_TIME_FOR_DIE_ROLL;
                }
            }

            // An empty turn key means nobody moves next, so no timeout is set.
            if (!movemodel.getCu().equals("")) {
                setTurnTimer(turnTimeoutMs, currentTurnKey);
            }

            // Both branches deliver the same call. The only difference is that the first move
            // accepted after a drop clears pendingReconnect. The view gets its own copy of the
            // move and "timeout,timestamp".
            if (!pendingReconnect) {
                view.onMoveReceived(copyMove(movemodel), turnTimeoutMs + "," + ((Long) ti).longValue());
            } else {
                if (pendingReconnect) {
                    pendingReconnect = false;
                    view.onMoveReceived(copyMove(movemodel), turnTimeoutMs + "," + ((Long) ti).longValue());
                }
            }

        } else if (movemodel.getTc() == turnCounter) {

            Object ti = movemodel.getTi();
            if (ti != null) {
                Long timestamp = (Long) ti;
                long corrected_timestamp = timeSync.keepTime(timestamp);
                long em = corrected_timestamp - timeSync.toServerTime(System.currentTimeMillis());

                stopTurnTimer("moveListenerData2");

                if (movemodel.getCu().equals(getLocalPlayerKey())) {
                    turnTimeoutMs = TURN_TIME + em;
                    if (turnTimeoutMs > TURN_TIME) {
                        turnTimeoutMs = TURN_TIME;
                    } else if (turnTimeoutMs <= 0) {
                        turnTimeoutMs = 0;
                    }
                } else if (!movemodel.getCu().isEmpty()) {
                    turnTimeoutMs = TURN_TIME_20_SECOND + em;
                    if (turnTimeoutMs > TURN_TIME_20_SECOND) {
                        turnTimeoutMs = TURN_TIME_20_SECOND;
                    } else if (turnTimeoutMs <= 0) {
                        turnTimeoutMs = TURN_TIME_20_SECOND;
                    }

                    // extra 2 sec
                    turnTimeoutMs = turnTimeoutMs + ROUND_TRIP_TIME_FOR_DIE_ROLL;
                }

                if (!movemodel.getCu().equals("")) {
                    setTurnTimer(turnTimeoutMs, currentTurnKey);
                }
            }
        }
    }

    /**
     * Shared completion for both wait-node inserts. On success the caller hears TRUE, and a
     * countdown of 60 s for four players or 45 s otherwise starts while the lobby node is watched
     * for a match. On error the caller hears FALSE and the error is logged.
     */
    private void onWaitNodeInserted(DatabaseError error, DatabaseReference ref, int totalPlayers, ResultCallback<Boolean> callback) {

        if (error == null) {
            if (callback != null) {

                callback.onResult(Boolean.TRUE);
            }

            long waitTimeMs = (totalPlayers == 4) ? 60000L : 45000L;
            startSearchTimer(waitTimeMs);
            listenLobby();

            Log.d(TAG, "onDataInsertedIntoWaitNode: success");
        } else {
            if (callback != null) {

                callback.onResult(Boolean.FALSE);
            }
            String err_msg = "onDataInsertedIntoWaitNode.error::" + error.getMessage();
            ErrorReporter.getInstance().logMessage(err_msg);
        }
    }

    /**
     * Attaches winnersListener at GAMES_NODE/<key>/WW for a non-empty key.
     */
    private void listenWinners(String matchKey) {
        if (matchKey != null && !matchKey.isEmpty()) {
            winnersRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(WINNER_WINS);
            winnersRef.addValueEventListener(winnersListener);
        }
    }

    /**
     * lastMove is stored before the move is processed. It becomes the baseline that
     * addChangedMoveFields and copyChangedFields diff against, and its autoMode gates onDiceRoll.
     * Conversion errors are logged, not thrown.
     */
    private void onMoveSnapshot(DataSnapshot snapshot) {
        if (snapshot != null) {
            try {
                PM movemodel = snapshot.getValue(PM.class);

                if (movemodel != null) {
                    lastMove = movemodel;
                    onMoveReceived(movemodel);
                }
            } catch (Exception ex) {
                String move_err_msg = "onMoveDataSnapshotReceived: " + ex.getMessage();
                ErrorReporter.getInstance().logError(TAG, move_err_msg);
            }
        }
    }

    private void cancelSearchTimer() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    /**
     * A timer scheduled at tc 7 does nothing if a move with tc 8 has arrived since, or if the
     * client is offline. Only a timer whose counter still matches calls changeTurn.
     */
    protected void onTurnChangeMessage(@NonNull Bundle messagedata) {
        Log.d(TAG, "onTurnChangeMessgaeReceived: " + messagedata.toString() + " isConnected:" + connected + " turnChange:" + turnCounter);

        int turnChanged = messagedata.getInt(DICE_COUNTER);
        long nextTurnTime = messagedata.getLong(NEXT_CUE_TIME);
        String currentUser = messagedata.getString(CURRENT_USER);

        if (turnChanged == turnCounter && connected) {
            changeTurn(messagedata.getString(MATCH_KEY), turnChanged, nextTurnTime, currentUser);
        }
    }

    /**
     * Advances a timed-out turn in a transaction on the move node. The tc check makes every client
     * whose timer fired race on the same turn, with the first commit winning and the rest
     * aborting. An empty node commits unchanged.
     */
    private void changeTurn(String matchKey, int turnChanged, long nextTurnTime, String currentUser) {
        Log.d(TAG, "changeTurn: matchKey:" + matchKey + " turnChanged:" + turnChanged);
        DatabaseReference moveRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(MOVE);

        moveRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                Log.d(TAG, "changeTurn.doTransaction: " + currentData.toString());

                if (currentData.getValue() == null) {

                    return Transaction.success(currentData);
                }

                PM playerMovement = currentData.getValue(PM.class);
                if (playerMovement == null) {
                    return Transaction.abort();
                }

                if (turnChanged != playerMovement.getTc()) {
                    return Transaction.abort();
                }

                // The timed-out seat is recorded in sk, and this client's seat goes in amId.
                String lastPlayerKey = playerMovement.getCu();
                String nextPlayerKey = getNextPlayerKey(lastPlayerKey);

                playerMovement.setSk(lastPlayerKey);
                playerMovement.setAutoMode(true);
                playerMovement.setAmId(getLocalPlayerKey());

                // The turn passes only when the timed-out player's sc is at least 3; the move then
                // leaves auto mode. With a smaller sc, cu stays the same and autoMode stays true.
                // In both cases tc still increments, so for example p2 with sc 1 keeps the turn
                // under a new tc.
                if (lastPlayerKey.equals(P1) && playerProfiles.getP1() != null &&
                        playerProfiles.getP1().getSc() >= 3) {

                    playerMovement.setCu(nextPlayerKey);
                    playerMovement.setAutoMode(false);
                } else if (lastPlayerKey.equals(P2) && playerProfiles.getP2() != null &&
                        playerProfiles.getP2().getSc() >= 3) {

                    playerMovement.setCu(nextPlayerKey);
                    playerMovement.setAutoMode(false);
                } else if (lastPlayerKey.equals(P3) && playerProfiles.getP3() != null &&
                        playerProfiles.getP3().getSc() >= 3) {

                    playerMovement.setCu(nextPlayerKey);
                    playerMovement.setAutoMode(false);
                } else if (lastPlayerKey.equals(P4) && playerProfiles.getP4() != null &&
                        playerProfiles.getP4().getSc() >= 3) {

                    playerMovement.setCu(nextPlayerKey);
                    playerMovement.setAutoMode(false);
                }

                // Clearing cm and writing a fresh server timestamp restarts every client's timer
                // from this commit when the new tc arrives.
                playerMovement.setCm("");
                playerMovement.setTc(playerMovement.getTc() + 1);
                playerMovement.setTi(ServerValue.TIMESTAMP);

                currentData.setValue(playerMovement);

                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                if (error == null && committed) {
                    currentData.getValue();
                }
            }
        });
    }

    /**
     * Cancels the queued on-disconnect write, stops listening to PD and deletes this seat's flag.
     */
    private void removePresenceListeners() {
        if (presenceListener != null) {
            presenceListener.cancel();
        }
        if (disconnectRef != null) {
            disconnectRef.removeEventListener(playerDisconnectListener);
            disconnectRef.child(getLocalPlayerKey()).removeValue();
        }
    }

    /**
     * Removing first keeps a single networkListener registration on .info/connected.
     */
    private void listenConnection() {
        removeConnectionListener();
        firebaseHolder.getDatabase().getReference(CON_NODE).addValueEventListener(networkListener);
    }

    /**
     * Same remove-then-add pattern as listenMoves, for the PS node that feeds playerProfiles.
     */
    private void listenPlayerState(String matchKey) {
        if (playerStateRef != null && MultiplayerLudoHelper.matchKey != null) {
            playerStateRef.removeEventListener(playerStatusListener);
        }

        if (matchKey != null && !matchKey.isEmpty()) {
            playerStateRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(PLAYER_STATUS);
            playerStateRef.keepSynced(false);
            playerStateRef.addValueEventListener(playerStatusListener);
        }

    }

    /**
     * Each seat's chat node is detached and then re-attached, so repeated calls do not stack
     * listeners. p1 and p2 are always watched, p3 only when playerMode is above POOL2_MODE, and p4
     * only for playerMode 3.
     */
    private void listenChat(String matchKey) {
        if (matchKey != null && !matchKey.isEmpty() && chatKey != null) {
            firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P1).removeEventListener(chatListener);
            firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P2).removeEventListener(chatListener);
            if (playerMode > POOL2_MODE) {
                firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P3).removeEventListener(chatListener);

                if (playerMode > 2) {
                    firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P4).removeEventListener(chatListener);
                }
            }
        }
        if (matchKey != null && !matchKey.isEmpty() && chatKey != null) {
            firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P1).addValueEventListener(chatListener);
            firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P2).addValueEventListener(chatListener);
            if (playerMode > POOL2_MODE) {
                firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P3).addValueEventListener(chatListener);

                if (playerMode > 2) {
                    firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P4).addValueEventListener(chatListener);
                }
            }
        }
    }

    /**
     * The view loads assets first. Only its callback, with accepted true, moves on to adopt the
     * match.
     */
    private void onOpdReady(OPD opd) {
        if (view == null) return;
        view.loadAssets(accepted -> {
            onOpdConfirmed(opd, accepted);
        });
    }

    private void listenPrize(String matchKey) {
        if (prizeRef != null) {
            prizeRef.removeEventListener(prizeListener);
        }
        if (matchKey != null && !matchKey.isEmpty()) {
            prizeRef = firebaseHolder.getDatabaseReference().child(GAMES_NODE).child(matchKey).child(PRIZE);
            prizeRef.addValueEventListener(prizeListener);
        }
    }

    /**
     * Requires both a stored profile and a signed-in user. The matched node is cleared first, and
     * the room is written only if that removal succeeded.
     */
    private void createRoom(String id, boolean fre, int entry) {

        UserProfile userProfile = sessionManager.getUserProfile();
        FirebaseUser user = firebaseHolder.getAuth().getCurrentUser();
        if (userProfile != null && user != null) {
            final String roomCreator = user.getUid();
            Log.d(TAG, "createRoom2: room creating with id:" + id);

            removeMatchedNode("createRoom2", (isRemoved) -> {
                createRoomNode(id, roomCreator, entry, fre, isRemoved);
            });
        } else {
            Log.d(TAG, "createRoom2: either user profile or firebase user is null");
        }
    }

    /**
     * One-shot read of the player statuses, used when the match ends so the view gets the final
     * values after the live listener is gone.
     */
    private void queryOnlinePlayers(String matchKey) {
        if (matchKey != null && !matchKey.isEmpty()) {
            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(PLAYER_STATUS).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() == null)
                        return;

                    playerProfiles = snapshot.getValue(COP.class);
                    if (view != null) {
                        view.onPlayersStateChanged(playerProfiles);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    String opt_err_msg = "queryOnlinePlayers.onCancelled: " + error.getMessage();
                    ErrorReporter.getInstance().logError(TAG, opt_err_msg);
                }
            });
        } else {
            String p_err_msg = "queryOnlinePlayers.gameId::" + matchKey;
            ErrorReporter.getInstance().logMessage(p_err_msg);
        }
    }

    /**
     * Builds an 8-digit id: four random digits followed by the current epoch milliseconds mod
     * 10000, zero-padded to four digits. Digits 3, 0, 7, 1 and a time ending in 0425 give
     * "30710425".
     */
    private String generateRoomId() {
        StringBuilder resultIds = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < 4; i++) {
            resultIds.append(rand.nextInt(10));
        }

        long timeStamp = Calendar.getInstance().getTimeInMillis();
        timeStamp = timeStamp % 10000;
        String saveTimeStamp = String.format(Locale.ENGLISH, "%04d", timeStamp);
        resultIds.append(saveTimeStamp);

        return resultIds.toString().trim();
    }

    /**
     * The room is created only if nothing exists under the id. If the id is taken, nothing further
     * happens.
     */
    private void queryToCreateRoom(int amount, String id, boolean fr) {
        if (id != null) {
            firebaseHolder.getDatabaseReference().child(RESULT_NODE).child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() == null) {

                        createRoom(id, fr, amount);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(TAG, "queryToCreateRoom2.onCancelled: " + error.getMessage());
                    if (view != null) {
                        view.onRoomJoinFailed();
                    }
                }
            });
        }
    }

    /**
     * Both the name and the picture come from the stored profile. A missing profile throws.
     */
    private String[] getLocalPlayerNames() {
        return new String[]{
                sessionManager.getUserProfile().getN(),
                sessionManager.getUserProfile().getP()
        };
    }

    /**
     * One-shot read of the winners node, passed to the view as the game-over result.
     */
    private void queryWinners(String matchKey) {
        if (matchKey != null && !matchKey.isEmpty()) {
            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(WINNER_WINS).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() == null)
                        return;

                    winners = snapshot.getValue(Winners.class);
                    if (view != null) {
                        view.onGameOver(winners);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    String w_err_msg = "queryWinners.onCancelled: " + error.getMessage();
                    Log.d(TAG, w_err_msg);
                    ErrorReporter.getInstance().recordException(new Throwable(w_err_msg));
                }
            });
        } else {
            String p_err_msg = "queryWinners.gameId::" + matchKey;
            ErrorReporter.getInstance().logMessage(p_err_msg);
        }
    }

    /**
     * Returns null when the profile or the Firebase user is missing. Any later exception is
     * logged, and the partly filled model is returned.
     */
    private WaitingPlayer buildWaitingPlayer(int countPlayer, int entry, int wins, int matchType, boolean fr) {
        Log.d(TAG, "getDataToInsert: ");
        WaitingPlayer model = new WaitingPlayer();
        try {

            UserProfile userProfile = sessionManager.getUserProfile();
            FirebaseUser firebaseUser = firebaseHolder.getAuth().getCurrentUser();

            if (userProfile == null || firebaseUser == null) {

                Log.d(TAG, "getDataToInsert: either user profile or firebase user is null");
                return null;
            }

            // An empty profile name falls back to the account display name. An empty profile
            // picture falls back to the account photo URL, or "" if there is none.
            String random_name = userProfile.getN() == null || userProfile.getN().isEmpty() ? firebaseUser.getDisplayName() : userProfile.getN();
            String pic = userProfile.getP() == null || userProfile.getP().isEmpty() ? (firebaseUser.getPhotoUrl() == null ? "" : firebaseUser.getPhotoUrl().toString()) : userProfile.getP();

            model.avc = 175;
            model.mt = matchType;
            model.pc = countPlayer;
            model.e = entry;
            model.w = wins;
            model.name = random_name;
            model.img = pic;
            model.isV = userProfile.isV;
            model.isPr = AppPreferences.getInstance().isPremiumUser();
            model.time = ServerValue.TIMESTAMP;

            LudoStatisticsFirestore statisticsFirestore = sessionManager.getStatistics();
            if (statisticsFirestore == null) {
                model.ws = "0.0%";
                return model;
            }
            double v = 0;
            // With fr, the win share combines the two-player and four-player statistics. Otherwise
            // it uses only the statistics for countPlayer, and for counts other than 2 or 4 it
            // stays 0.
            if (fr) {

                double totalWins = statisticsFirestore.getMs().getWi() + statisticsFirestore.getMs4().getWi();
                int totalUnPlayed = statisticsFirestore.getMs().getTo() + statisticsFirestore.getMs4().getTo();
                v = totalWins / totalUnPlayed;
            } else {

                if (countPlayer == 2) {
                    v = (double) statisticsFirestore.getMs().getWi() / statisticsFirestore.getMs().getTo();
                } else if (countPlayer == 4) {
                    v = (double) statisticsFirestore.getMs4().getWi() / statisticsFirestore.getMs4().getTo();
                }
            }
            // With no games played the division gives NaN or infinity. Both become 0, formatted as
            // "00.00%".
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                v = 0;
            }
            // The percent pattern multiplies by 100, so 3 wins in 12 games, a share of 0.25,
            // becomes "25.00%".
            model.ws = new DecimalFormat("00.00%").format(v);

        } catch (Exception ex) {
            String wp_err_msg = "getDataToInsert: " + ex.getMessage();
            ErrorReporter.getInstance().logError(TAG, wp_err_msg);
        }
        return model;
    }

    /**
     * Maps the number of named players to playerMode: 4 gives 3, 3 gives 2, and anything else,
     * including 0 or 1, gives POOL2_MODE. A null OPD gives POOL2_MODE.
     */
    private int countPlayers(OPD opd) {
        if (opd == null)
            return POOL2_MODE;
        int playercount = 0;
        if (opd.getN1() != null && !opd.getN1().isEmpty()) {
            playercount++;
        }
        if (opd.getN2() != null && !opd.getN2().isEmpty()) {
            playercount++;
        }
        if (opd.getN3() != null && !opd.getN3().isEmpty()) {
            playercount++;
        }

        if (opd.getN4() != null && !opd.getN4().isEmpty()) {
            playercount++;
        }

        switch (playercount) {
            case 3:
                return 2;

            case 4:
                return 3;
        }

        return POOL2_MODE;
    }

    /**
     * The dice listener is removed only while a match key is set.
     */
    private void removeDiceListener() {
        if (diceRef != null && matchKey != null) {
            diceRef.removeEventListener(diceListener);
        }
    }

    private void cancelDiceTimer() {
        if (turnHandler != null) {
            turnHandler.removeMessages(MSG_DICE_UPDATE);
        }
    }

    /**
     * Hands the view a new instance with all fields copied, so later changes to it do not reach
     * lastMove.
     */
    private PM copyMove(PM move) {
        PM copy = new PM();

        copy.setCm(move.getCm());
        copy.setCu(move.getCu());
        copy.setTc(move.getTc());
        copy.setTi(move.getTi());
        copy.setSk(move.getSk());

        copy.setT1(move.getT1());
        copy.setT2(move.getT2());
        copy.setT3(move.getT3());
        copy.setT4(move.getT4());

        copy.setT5(move.getT5());
        copy.setT6(move.getT6());
        copy.setT7(move.getT7());
        copy.setT8(move.getT8());

        copy.setT9(move.getT9());
        copy.setT10(move.getT10());
        copy.setT11(move.getT11());
        copy.setT12(move.getT12());

        copy.setT13(move.getT13());
        copy.setT14(move.getT14());
        copy.setT15(move.getT15());
        copy.setT16(move.getT16());

        copy.setAutoMode(move.isAutoMode());
        copy.setAmId(move.getAmId());

        return copy;
    }

    /**
     * Detaches everything a match attaches, along with presence, dice, both room listeners, the
     * lobby and all timers. The chat and emoji paths need matchKey, which is why dispose calls
     * this before clearing it. All four seats are detached whatever playerMode is. Any exception
     * is logged, and the removals after it are skipped.
     */
    private void removeMatchListeners() {
        try {
            if (moveRef != null) {
                moveRef.removeEventListener(moveListener);
            }
            if (matchStateRef != null) {
                matchStateRef.removeEventListener(matchStateListener);
            }
            if (winnersRef != null) {
                winnersRef.removeEventListener(winnersListener);
            }

            if (prizeRef != null) {

                prizeRef.removeEventListener(prizeListener);
            }

            if (playerStateRef != null) {
                playerStateRef.removeEventListener(playerStatusListener);
            }
            removePresenceListeners();
            removeDiceListener();
            removeRoomListener();
            removeRoomListener2();
            removeLobbyListener();
            stopTurnTimer("removeMatchListener");

            if (matchKey != null && chatKey != null) {
                firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P1).removeEventListener(chatListener);
                firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P2).removeEventListener(chatListener);
                firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P3).removeEventListener(chatListener);
                firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).child(P4).removeEventListener(chatListener);
                //emoji
                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P1).removeEventListener(emojiChatListener);
                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P2).removeEventListener(emojiChatListener);
                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P3).removeEventListener(emojiChatListener);
                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P4).removeEventListener(emojiChatListener);
            }
        } catch (Exception ex) {
            String rml_err_msg = "removeMatchListener: " + ex.getMessage();
            ErrorReporter.getInstance().logError(TAG, rml_err_msg);
        }
    }

    private void cancelMoveTimer() {
        if (turnHandler != null) {
            turnHandler.removeMessages(MSG_MOVE_UPDATE);
        }
    }

    /**
     * The reference is set to null once its listener is removed, so a later removal does nothing.
     */
    private void removeRoomListener() {
        if (room2Ref != null) {
            room2Ref.removeEventListener(roomPlayerListener);
            room2Ref = null;
        }
    }

    /**
     * Same pattern for roomRef. listenRoom calls this before it re-attaches.
     */
    private void removeRoomListener2() {
        if (roomRef != null) {
            roomRef.removeEventListener(roomListener);
            roomRef = null;
        }
    }

    /**
     * Returns null for an unknown key or when the profile or seat entry is missing, since the
     * exception is swallowed.
     */
    private String getUidForKey(String key) {
        String uid = null;
        try {
            if (Objects.equals(key, "p1")) {
                uid = playerProfiles.getP1().getUid();
            } else if (Objects.equals(key, "p2")) {
                uid = playerProfiles.getP2().getUid();
            } else if (Objects.equals(key, "p3")) {
                uid = playerProfiles.getP3().getUid();
            } else if (Objects.equals(key, "p4")) {
                uid = playerProfiles.getP4().getUid();
            }
        } catch (Exception e) {

        }
        return uid;
    }

    /**
     * Gives each session a new LiveData and clears the room flags. initHandler and setView both
     * call it.
     */
    private void resetState() {
        turnLiveData = new MutableLiveData<>();
        roomReady = false;
        joined = false;

    }

    /**
     * The profile values are used only when both the name and the picture are non-empty. Otherwise
     * both come from the Firebase account.
     */
    private String[] getNamesAndPics(FirebaseUser firebaseUser) {
        UserProfile userProfile = sessionManager.getUserProfile();
        String name, pic;
        if (userProfile != null && userProfile.getN() != null && !userProfile.getN().isEmpty()
                && userProfile.getP() != null && !userProfile.getP().isEmpty()) {

            name = userProfile.getN();
            pic = userProfile.getP();

        } else {
            name = firebaseUser.getDisplayName();
            pic = firebaseUser.getPhotoUrl() == null ? "" : firebaseUser.getPhotoUrl().toString();
        }

        String[] pinfo = {name, pic};

        return pinfo;
    }

    /**
     * Copies each seat's four board token positions into its field group: p1 into t1-t4, p2 into
     * t5-t8, p3 into t9-t12 and p4 into t13-t16. Only seats with mps of at least 3 are copied, and
     * nothing happens without profiles.
     */
    private void fillTurnDice(PM movemodel) {
        if (playerProfiles == null)
            return;

        if (playerProfiles.getP1() != null && playerProfiles.getP1().getMps() >= 3) {

            int[] p1Tokens = BoardLayout.player1Tokens;

            movemodel.setT1(p1Tokens[0]);
            movemodel.setT2(p1Tokens[1]);
            movemodel.setT3(p1Tokens[2]);
            movemodel.setT4(p1Tokens[3]);
        }

        if (playerProfiles.getP2() != null && playerProfiles.getP2().getMps() >= 3) {

            int[] p2Tokens = BoardLayout.player2Tokens;

            movemodel.setT5(p2Tokens[0]);
            movemodel.setT6(p2Tokens[1]);
            movemodel.setT7(p2Tokens[2]);
            movemodel.setT8(p2Tokens[3]);
        }

        if (playerProfiles.getP3() != null && playerProfiles.getP3().getMps() >= 3) {

            int[] p3Tokens = BoardLayout.player3Tokens;

            movemodel.setT9(p3Tokens[0]);
            movemodel.setT10(p3Tokens[1]);
            movemodel.setT11(p3Tokens[2]);
            movemodel.setT12(p3Tokens[3]);
        }

        if (playerProfiles.getP4() != null && playerProfiles.getP4().getMps() >= 3) {

            int[] p4Tokens = BoardLayout.player4Tokens;

            movemodel.setT13(p4Tokens[0]);
            movemodel.setT14(p4Tokens[1]);
            movemodel.setT15(p4Tokens[2]);
            movemodel.setT16(p4Tokens[3]);
        }
    }

    /**
     * True when any of pk1..pk4 equals the signed-in uid. It needs a signed-in user.
     */
    private boolean isPlayerInRoom(OnR room) {
        if (room == null)
            return false;

        final String uid = firebaseHolder.getAuth().getCurrentUser().getUid();

        boolean b = room.getPk1() != null && room.getPk1().equals(uid);
        if (b)
            return b;
        b = room.getPk2() != null && room.getPk2().equals(uid);
        if (b)
            return b;
        b = room.getPk3() != null && room.getPk3().equals(uid);
        if (b)
            return b;
        b = room.getPk4() != null && room.getPk4().equals(uid);

        return b;
    }

    /**
     * Classic search chain: clear the matched node, clear this user's classic wait node, write a
     * fresh one, then start the countdown and lobby listener. The insert is decided by the
     * wait-node removal result passed on at that step.
     */
    private void insertClassicPlayer(int countPlayer, int entry, int wins, ResultCallback<Boolean> callback) {
        Log.d(TAG, "insertClassicPlayerToWaitNode: ");

        final FirebaseUser firebaseUser = firebaseHolder.getAuth().getCurrentUser();
        if (firebaseUser == null) {
            Log.d(TAG, "insertClassicPlayerToWaitNode: firebase user is null");
            return;
        }
        final String myId = firebaseUser.getUid();

        if (myId.isEmpty()) {
            return;
        }

        removeMatchedNode("classic", (isRemoved) -> {
            insertClassicAfterClear(myId, countPlayer, entry, wins, callback, isRemoved);
        });
    }

    /**
     * Membership is decided by this uid being a key of plist. A room without plist gives false.
     */
    private boolean isInRoom(Room2 room) {
        if(room==null) return false;

        boolean b = false;
        final String uid = firebaseHolder.getAuth().getCurrentUser().getUid();
        if (room.plist != null) {
            for (String id : room.plist.keySet()){
                if(Objects.equals(id, uid)){
                    b = true;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * Same chain as the classic search, using QUICK_MATCH_NODE and match type 1. An empty uid from
     * getCurrentUid stops the search.
     */
    private void insertQuickPlayer(int countPlayer, int entry, int wins, ResultCallback<Boolean> callback) {

        final FirebaseUser firebaseUser = firebaseHolder.getAuth().getCurrentUser();
        if (firebaseUser == null)
            return;

        final String myId = firebaseHolder.getCurrentUid();

        if (myId.isEmpty()) {
            return;
        }
        getNamesAndPics(firebaseUser);
        sessionManager.getUserProfile();

        removeMatchedNode("quick", (isRemoved) -> {
            insertQuickAfterClear(myId, countPlayer, entry, wins, callback, isRemoved);
        });
    }

    /**
     * The classic insert's result goes to onClassicMatchReady, which starts the caller's search UI
     * on success.
     */
    private void searchClassicMatch(int mode,int  entry, int  win,  SearchCallback searchCallback) {
        Log.d(TAG, "searchClassicMatch: ");
        insertClassicPlayer(mode,entry, win, status -> {
            onClassicMatchReady(searchCallback, status);
        });
    }

    /**
     * Reports true to the callback when removal finished without error. Errors are logged whether
     * or not there is a callback.
     */
    private static void clearWaitNode(ResultCallback callback, DatabaseError error, DatabaseReference ref) {
        if (callback != null) {
            boolean isRemoved = (error == null) ? true : false;
            callback.onResult(isRemoved);
        }
        if (error != null) {
            ErrorReporter.getInstance().logMessage("error clearing waiting node::" + error.getMessage());
        }
    }

    /**
     * Sends only when a match is set and the registry allows local-to-target emoji. Each sender
     * has one slot under EMOJI/<seat> that is overwritten per send, and updateChildren leaves the
     * other seats' slots alone.
     */
    public void sendEmojiMessage(String message, String emojirecevieid) {
        Log.d(TAG, "sendEmojiMessage: targetPlayerKey:" + emojirecevieid + " Emoji:" + message);
        ChatBlockRegistry registry = ChatBlockRegistry.getInstance();
        boolean status = registry.isUnblocked(getLocalPlayerKey(), emojirecevieid, "emojichat");
        if (matchKey != null && !matchKey.isEmpty() && status) {

            Map<String, Object> data = new HashMap<>();

            EmojiInfo emojiInfo = new EmojiInfo();
            emojiInfo.setF(getLocalPlayerKey());
            emojiInfo.setT(emojirecevieid);
            emojiInfo.setD(message);
            emojiInfo.setC(emojiCounter++);

            data.put(getLocalPlayerKey(), emojiInfo);

            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).updateChildren(data);
        }
    }

    /**
     * Ignored unless the view accepted the assets. The search countdown stops, and the match key,
     * chat key and seat are adopted from the OPD before the match state is watched.
     */
    private void onOpdConfirmed(OPD opd, Boolean confirmed) {
        if (opd == null || !confirmed) return;

        cancelSearchTimer();
        matchKey = opd.getMk();
        chatKey = opd.cn;
        localPlayerKey = opd.getPk();

        listenMatchState(matchKey);
    }

    /**
     * Writes a move computed for another player in auto mode. The transaction commits only when
     * the server's tc still equals the counter captured when the move was made, so an outdated
     * move aborts.
     */
    private void sendMoveToServer(Bundle movedata) {
        final int turnChanged = movedata.getInt(DICE_COUNTER);
        final PM movemodel = new Gson().fromJson(movedata.getString(PLAYER_MODEL_DATA_KEY), PM.class);
        final boolean sameTurn = movedata.getBoolean(SAME_TURN);
        final boolean winMove = movedata.getBoolean(WINNER_MOVE);
        final String lastUserKey = movemodel.getCu();

        DatabaseReference moveRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(MOVE);
        moveRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {

                PM currentMove = currentData.getValue(PM.class);
                if (currentMove == null || turnChanged != currentMove.getTc()) {

                    return Transaction.abort();
                }


                makeServerMoveForAutoMode(movemodel, sameTurn, winMove, currentMove, turnChanged);
                currentData.setValue(currentMove);
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                Log.d(TAG, "onMove.onComplete: ");
                if (error != null) {
                    Log.d(TAG, "onMove.onComplete: error:" + error.getMessage());
                } else {
                    if (!committed) {
                        return;
                    }
                    // A winning move also sets the mover's mps to 4. This is a separate write
                    // issued after the transaction commits, and it is skipped when the transaction
                    // aborts.
                    if (winMove) {

                        Map<String, Object> data = new HashMap<>();
                        data.put(MPS, 4);
                        firebaseHolder.getDatabase().getReference().child(GAMES_NODE)
                                .child(getMatchKey()).child(PLAYER_STATUS + "/" + lastUserKey).updateChildren(data);
                    }
                }
            }
        });
    }

    /**
     * On success this client is marked as the room's creator, and the room and lobby are watched.
     * On failure the view is told. getException is assumed non-null there.
     */
    private void onRoomCreated(Task task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "createRoom2: room creation success");
            roomReady = true;
            roomCreated = true;
            if (view != null) {
                view.onRoomCreated(getRoomId());
            }

            listenRoom();
            listenLobby();
        } else {
            if (view != null) {
                view.onRoomJoinFailed();
            }
            Log.d(TAG, "createRoom2: room creation unsuccess:" + task.getException().toString());
        }
    }

    /**
     * Writes the room only if the matched node was cleared. roomId is set before the write so that
     * roomListener already matches the new key. updateChildren with {id: data} leaves other rooms
     * under RESULT_NODE untouched.
     */
    private void createRoomNode(String id, String myId, int entry, boolean fr, Boolean removedFrom_LastMemberUID) {

        if (removedFrom_LastMemberUID) {
            Room2 room = new Room2();

            room.roomId = id;
            room.c = myId;
            room.entry = entry;
            room.fr = fr;
            room.status = 1;

            WaitingPlayer model = buildWaitingPlayer(0, 0, 0, 0, true);
            if (model == null) {
                Log.d(TAG, "createRoom2: data to insert is null");
                return;
            }
            room.plist.put(myId, model.toMap());
            Map<String, Object> roomMap = new HashMap<>();
            roomMap.put(id, room.prepareRoomCreationData());

            setRoomId(id);

            firebaseHolder
                    .getDatabaseReference()
                    .child(RESULT_NODE)
                    .updateChildren(roomMap)
                    .addOnCompleteListener(task -> {

                        onRoomCreated(task);

                    });

        }
    }

    /**
     * Stores "<roll>a<turn>" only when the node is empty or holds an older turn. If "4a6" is
     * stored, turn 7 writes "5a7", while another write for turn 6 aborts, so only the first roll
     * per turn stands.
     */
    private void sendRolledValue(Bundle data) {
        Log.d(TAG, "sendRolledValueAtServer: called()");
        int rolledValue = data.getInt(ROLLED_VALUE);
        int turnChanged = data.getInt(DICE_COUNTER);
        DatabaseReference rolledNode = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(CURRENT_DICE);
        rolledNode.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                String dice_value = currentData.getValue(String.class);
                Log.d(TAG, "sendRolledValueAtServer.doTransaction: " + dice_value + " ");
                if (dice_value == null) {

                    currentData.setValue(rolledValue + "a" + turnChanged);
                    return Transaction.success(currentData);
                }

                String[] strarr = dice_value.split("a");
                int sv_turn = Integer.parseInt(strarr[1]);
                if (sv_turn < turnChanged) {

                    currentData.setValue(rolledValue + "a" + turnChanged);
                    return Transaction.success(currentData);
                }
                return Transaction.abort();
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                Log.d(TAG, "sendRolledValueAtServer.onComplete:");
                if (error != null) {
                    Log.d(TAG, "sendRolledValueAtServer.onComplete: error:" + error.getMessage());
                }

                if (currentData != null) {
                    Log.d(TAG, "sendRolledValueAtServer.onComplete: currentData:" + currentData.getValue());
                }


            }
        });
    }

    /**
     * Adds a "move/tN" path for each token whose lastMove value is non-null and differs from the
     * new value. If lastMove.t3 is 5 and the new t3 is 9, "move/t3" -> 9 is added. lastMove must
     * be set, so a move snapshot has to have arrived first.
     */
    private void addChangedMoveFields(Map<String, Object> moveMap, PM currentData) {
        if (lastMove.getT1() != null && !lastMove.getT1().equals(currentData.getT1())) {
            moveMap.put(MOVE + "/t1", currentData.getT1());
        }
        if (lastMove.getT2() != null && !lastMove.getT2().equals(currentData.getT2())) {
            moveMap.put(MOVE + "/t2", currentData.getT2());
        }
        if (lastMove.getT3() != null && !lastMove.getT3().equals(currentData.getT3())) {
            moveMap.put(MOVE + "/t3", currentData.getT3());
        }
        if (lastMove.getT4() != null && !lastMove.getT4().equals(currentData.getT4())) {
            moveMap.put(MOVE + "/t4", currentData.getT4());
        }
        if (lastMove.getT5() != null && !lastMove.getT5().equals(currentData.getT5())) {
            moveMap.put(MOVE + "/t5", currentData.getT5());
        }
        if (lastMove.getT6() != null && !lastMove.getT6().equals(currentData.getT6())) {
            moveMap.put(MOVE + "/t6", currentData.getT6());
        }
        if (lastMove.getT7() != null && !lastMove.getT7().equals(currentData.getT7())) {
            moveMap.put(MOVE + "/t7", currentData.getT7());
        }
        if (lastMove.getT8() != null && !lastMove.getT8().equals(currentData.getT8())) {
            moveMap.put(MOVE + "/t8", currentData.getT8());
        }
        if (lastMove.getT9() != null && !lastMove.getT9().equals(currentData.getT9())) {
            moveMap.put(MOVE + "/t9", currentData.getT9());
        }
        if (lastMove.getT10() != null && !lastMove.getT10().equals(currentData.getT10())) {
            moveMap.put(MOVE + "/t10", currentData.getT10());
        }
        if (lastMove.getT11() != null && !lastMove.getT11().equals(currentData.getT11())) {
            moveMap.put(MOVE + "/t11", currentData.getT11());
        }
        if (lastMove.getT12() != null && !lastMove.getT12().equals(currentData.getT12())) {
            moveMap.put(MOVE + "/t12", currentData.getT12());
        }
        if (lastMove.getT13() != null && !lastMove.getT13().equals(currentData.getT13())) {
            moveMap.put(MOVE + "/t13", currentData.getT13());
        }
        if (lastMove.getT14() != null && !lastMove.getT14().equals(currentData.getT14())) {
            moveMap.put(MOVE + "/t14", currentData.getT14());
        }
        if (lastMove.getT15() != null && !lastMove.getT15().equals(currentData.getT15())) {
            moveMap.put(MOVE + "/t15", currentData.getT15());
        }
        if (lastMove.getT16() != null && !lastMove.getT16().equals(currentData.getT16())) {
            moveMap.put(MOVE + "/t16", currentData.getT16());
        }
    }

    /**
     * Skipped when the wait-node removal failed. The classic entry uses match type 0, and the
     * write goes to CLASSIC_MATCH_NODE/<uid>.
     */
    private void insertClassicPlayerNode(int countPlayer, int entry, int wins, String myId, ResultCallback<Boolean> callback, Boolean isRemoved) {

        if (isRemoved) {

            WaitingPlayer model = buildWaitingPlayer(countPlayer, entry, wins, 0, false);
            if (model == null) {
                Log.d(TAG, "insertClassicPlayerToWaitNode: waiting player is null");
                return;
            }

            firebaseHolder.getDatabaseReference().child(CLASSIC_MATCH_NODE).child(myId).updateChildren(
                    model.toMap(),
                    (error, ref) -> {
                        onClassicNodeInserted(countPlayer, callback, error, ref);
                    });
        }
    }

    /**
     * Same field diff as addChangedMoveFields, but the values are copied into target instead of a
     * path map. lastMove is the baseline here too.
     */
    private void copyChangedFields(PM target, PM currentData) {
        if (lastMove.getT1() != null && !lastMove.getT1().equals(currentData.getT1())) {
            target.setT1(currentData.getT1());
        }
        if (lastMove.getT2() != null && !lastMove.getT2().equals(currentData.getT2())) {
            target.setT2(currentData.getT2());
        }
        if (lastMove.getT3() != null && !lastMove.getT3().equals(currentData.getT3())) {
            target.setT3(currentData.getT3());
        }
        if (lastMove.getT4() != null && !lastMove.getT4().equals(currentData.getT4())) {
            target.setT4(currentData.getT4());
        }
        if (lastMove.getT5() != null && !lastMove.getT5().equals(currentData.getT5())) {
            target.setT5(currentData.getT5());
        }
        if (lastMove.getT6() != null && !lastMove.getT6().equals(currentData.getT6())) {
            target.setT6(currentData.getT6());
        }
        if (lastMove.getT7() != null && !lastMove.getT7().equals(currentData.getT7())) {
            target.setT7(currentData.getT7());
        }
        if (lastMove.getT8() != null && !lastMove.getT8().equals(currentData.getT8())) {
            target.setT8(currentData.getT8());
        }
        if (lastMove.getT9() != null && !lastMove.getT9().equals(currentData.getT9())) {
            target.setT9(currentData.getT9());
        }
        if (lastMove.getT10() != null && !lastMove.getT10().equals(currentData.getT10())) {
            target.setT10(currentData.getT10());
        }
        if (lastMove.getT11() != null && !lastMove.getT11().equals(currentData.getT11())) {
            target.setT11(currentData.getT11());
        }
        if (lastMove.getT12() != null && !lastMove.getT12().equals(currentData.getT12())) {
            target.setT12(currentData.getT12());
        }
        if (lastMove.getT13() != null && !lastMove.getT13().equals(currentData.getT13())) {
            target.setT13(currentData.getT13());
        }
        if (lastMove.getT14() != null && !lastMove.getT14().equals(currentData.getT14())) {
            target.setT14(currentData.getT14());
        }
        if (lastMove.getT15() != null && !lastMove.getT15().equals(currentData.getT15())) {
            target.setT15(currentData.getT15());
        }
        if (lastMove.getT16() != null && !lastMove.getT16().equals(currentData.getT16())) {
            target.setT16(currentData.getT16());
        }
    }

    /**
     * Clears this user's classic wait node before inserting, so a leftover entry from an earlier
     * search is replaced rather than merged.
     */
    private void insertClassicAfterClear(String myId, int countPlayer, int entry, int wins, ResultCallback<Boolean> callback, Boolean isRemoved) {
        removeWaitNode(CLASSIC_MATCH_NODE, myId, (flag) -> {
            insertClassicPlayerNode(countPlayer, entry, wins, myId, callback, flag);
        });
    }

    /**
     * Removes the old dice listener before adding one for the given key. keepSynced(false) matches
     * the other match paths.
     */
    private void listenDice(String matchKey) {
        removeDiceListener();

        if (matchKey != null && !matchKey.isEmpty()) {
            diceRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(CURRENT_DICE);
            diceRef.keepSynced(false);
            diceRef.addValueEventListener(diceListener);
        }
    }

    private void onQuickNodeInserted(int countPlayer, ResultCallback<Boolean> callback, DatabaseError error, DatabaseReference ref) {
        onWaitNodeInserted(error, ref, countPlayer, callback);
    }

    /**
     * Same detach-then-attach pattern and seat rules as listenChat, on GAMES_NODE/<key>/EN.
     */
    private void listenEmoji(String matchKey) {
        if (matchKey != null && !matchKey.isEmpty()) {
            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P1).removeEventListener(emojiChatListener);
            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P2).removeEventListener(emojiChatListener);
            if (playerMode > POOL2_MODE) {
                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P3).removeEventListener(emojiChatListener);

                if (playerMode > 2) {
                    firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P4).removeEventListener(emojiChatListener);
                }
            }
        }
        if (matchKey != null && !matchKey.isEmpty()) {
            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P1).addValueEventListener(emojiChatListener);
            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P2).addValueEventListener(emojiChatListener);
            if (playerMode > POOL2_MODE) {
                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P3).addValueEventListener(emojiChatListener);

                if (playerMode > 2) {
                    firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(EMOJI).child(P4).addValueEventListener(emojiChatListener);
                }
            }
        }
    }

    /**
     * Writes false for this seat now and registers an on-disconnect write of true, which the
     * server applies if this client's connection drops. Earlier registrations are cancelled first,
     * and the listener then follows every seat's flag.
     */
    private void listenDisconnect(String matchKey) {
        if (matchKey != null && !matchKey.isEmpty()) {
            removePresenceListeners();
            disconnectRef = firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(PLAYER_DISCONNECTED);
            disconnectRef.child(getLocalPlayerKey()).setValue(Boolean.FALSE);

            presenceListener = disconnectRef.child(getLocalPlayerKey()).onDisconnect();

            presenceListener.setValue(Boolean.TRUE);

            disconnectRef.addValueEventListener(playerDisconnectListener);

        }
    }

    /**
     * Skipped when the wait-node removal failed. The quick entry uses match type 1 under
     * QUICK_MATCH_NODE/<uid>.
     */
    private void insertQuickPlayerNode(int countPlayer, int entry, int wins, String myId, ResultCallback<Boolean> callback, Boolean isRemoved) {
        if (isRemoved) {

            WaitingPlayer model = buildWaitingPlayer(countPlayer, entry, wins, 1, false);
            if (model == null) {
                Log.d(TAG, "insertQuickPlayerToWaitNode: waiting player is null");
                return;
            }

            firebaseHolder.getDatabaseReference().child(QUICK_MATCH_NODE).child(myId).updateChildren(
                    model.toMap(),
                    (error, ref) -> {
                        onQuickNodeInserted(countPlayer, callback, error, ref);
                    });
        }
    }

    /**
     * Clears the quick wait node first, then inserts according to that removal's result.
     */
    private void insertQuickAfterClear(String myId, int countPlayer, int entry, int wins, ResultCallback<Boolean> callback, Boolean isRemoved) {
        removeWaitNode(QUICK_MATCH_NODE, myId, (flag) -> {
            insertQuickPlayerNode(countPlayer, entry, wins, myId, callback, flag);
        });
    }

    /**
     * Watches this user's matched node for the OPD of a new or resumed match. An empty uid
     * attaches nothing.
     */
    public void listenLobby() {
        final String uid = firebaseHolder.getCurrentUid();
        if (!uid.isEmpty()) {
            final DatabaseReference mref = firebaseHolder.getDatabase().getReference().child(MATCHED_NODE).child(uid);
            mref.addValueEventListener(lobbyListener);
        }
    }

    /**
     * The context is later cast to Activity in handleMessage, so an Activity must be passed. The
     * handler runs on the main looper.
     */
    public void initHandler(Context context) {
        turnHandler = new TurnMessageHandler(Looper.getMainLooper(), context, this);

        resetState();

    }

    /**
     * The toast is posted to the handler so it shows on the Activity. Without a handler it is
     * dropped.
     */
    void showToast(String msg) {
        if (turnHandler != null) {
            Message m = turnHandler.obtainMessage(MSG_SHOW_TOAST);

            Bundle messages = new Bundle();
            messages.putString(NORMAL_TOAST, msg);
            m.what = MSG_SHOW_TOAST;
            m.setData(messages);
            turnHandler.sendMessage(m);
        }
    }

    /**
     * On the local turn the roll is written straight into CD as "<roll>a<turn>". For another
     * player's turn, a roll is sent only while the last move is in auto mode, and it goes through
     * sendRolledValue's transaction so at most one roll lands per turn.
     */
    public void onDiceRoll(int rolledValue) {
        Log.d(TAG, "onDiceRoll: rolledValue:" + rolledValue);
        final int turnNumber = turnCounter;

        if (currentTurnKey.equals(getLocalPlayerKey())) {
            if (matchKey != null) {
                Map<String, Object> data = new HashMap<>();
                data.put(CURRENT_DICE, rolledValue + "a" + turnNumber);

                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).updateChildren(data);

            }
        } else {

            if (matchKey != null && lastMove.isAutoMode()) {

                Log.d(TAG, "onDiceRoll: other turn");

                if (turnHandler != null) {
                    cancelDiceTimer();
                    Bundle data = new Bundle();
                    data.putInt(ROLLED_VALUE, rolledValue);
                    data.putInt(DICE_COUNTER, turnNumber);
                    sendRolledValue(data);
                }
            }
        }
    }

    /**
     * Does nothing without a match. Otherwise listeners and timers stop and the view is told
     * first. If the match has not ended, the local seat may hand on its turn and is then marked as
     * left.
     */
    public void onExit() {

        if (matchKey == null)
            return;

        stopTurnTimer("onExit");
        removeAllListeners();
        if (view != null) {
            view.onExitSuccess();
        }

        if (gameState == GAME_ENDED_STATE) return;

        CP playerProgress = null;
        if (localPlayerKey != null && playerProfiles != null) {
            switch (localPlayerKey) {
                case P1:
                    playerProgress = playerProfiles.getP1();
                    break;
                case P2:
                    playerProgress = playerProfiles.getP2();
                    break;
                case P3:
                    playerProgress = playerProfiles.getP3();
                    break;
                case P4:
                    playerProgress = playerProfiles.getP4();
                    break;
            }
        }
        if (playerProgress != null) {
            // A still-playing player who holds the turn passes it in one update of cu, tc + 1, a
            // server timestamp and an empty cm. The completion then clears the matched node.
            if (playerProgress.getMps() == 1 && currentTurnKey != null && currentTurnKey.equals(localPlayerKey)) {

                String java_turnKey = getNextPlayerKey(currentTurnKey);
                if (java_turnKey != null) {

                    Map<String, Object> hash_map = new HashMap<>();
                    hash_map.put(MOVE + "/" + CURRENT_TURN_KEY, java_turnKey);
                    hash_map.put(MOVE + "/" + TURN_COUNT_KEY, turnCounter + 1);
                    hash_map.put(MOVE + "/" + TURN_TIME_KEY, ServerValue.TIMESTAMP);
                    hash_map.put(MOVE + "/" + MOVED_PIECE_KEY, "");


                    firebaseHolder.getDatabase().getReference()
                            .child(GAMES_NODE)
                            .child(matchKey)
                            .updateChildren(hash_map, (error, ref) -> onExitWrite(error, ref));
                }
            }
        }

        if (playerProgress != null) {
            // Unless the player already finished with mps 4, their mps becomes 3. A successful
            // write clears the matched node.
            if (playerProgress.getMps() != 4) {

                firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).child(PLAYER_STATUS)
                        .child(localPlayerKey).child(MPS).setValue(3).addOnCompleteListener(task -> {
                            onWinnersSaved(task);
                        });
            }
        }

    }

    /**
     * Offline moves are dropped. On the local turn, the next turn, the changed tokens and a
     * winner's status go to the server in one updateChildren, so every path changes together. For
     * another player's turn in auto mode, the move goes through sendMoveToServer's transaction
     * instead.
     */
    public void onMove(PM movemodel, boolean sameTurn, boolean winMove) {

        Log.d(TAG, "onMove: " + "at multi" + "::sameTurn:" + sameTurn + " winMove:" + winMove);
        if (!connected) {

            return;
        }

        final int turnChanged = turnCounter;

        if (currentTurnKey.equals(getLocalPlayerKey()) && matchKey != null) {

            String nextTurnKey = getNextPlayerKey(movemodel.getCu());
            boolean isChangeTurn = false;

            if (winMove && playerMode == POOL2_MODE) {
                nextTurnKey = "";
            } else if (winMove && playerMode > POOL2_MODE) {

                int count = 0;
                if (playerProfiles.getP1() != null && !getLocalPlayerKey().equals(P1) && playerProfiles.getP1().getMps() == 1) {
                    count++;
                }
                if (playerProfiles.getP2() != null && !getLocalPlayerKey().equals(P2) && playerProfiles.getP2().getMps() == 1) {
                    count++;
                }
                if (playerProfiles.getP3() != null && !getLocalPlayerKey().equals(P3) && playerProfiles.getP3().getMps() == 1) {
                    count++;
                }
                if (playerProfiles.getP4() != null && !getLocalPlayerKey().equals(P4) && playerProfiles.getP4().getMps() == 1) {
                    count++;
                }

                // no next turn once at most one other player is still playing
                if (count <= 1) {
                    nextTurnKey = "";
                }
            }

            // the same player keeps the turn
            if (!winMove && sameTurn) {
                nextTurnKey = movemodel.getCu();
            }

            movemodel.setAutoMode(movemodel.isAutoMode() && sameTurn && !isChangeTurn);

            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put(MOVE + "/" + CURRENT_TURN_KEY, nextTurnKey);
            hashMap.put(MOVE + "/" + TURN_COUNT_KEY, turnChanged + 1);
            hashMap.put(MOVE + "/" + TURN_TIME_KEY, ServerValue.TIMESTAMP);
            hashMap.put(MOVE + "/" + MOVED_PIECE_KEY, movemodel.getCm());// player piece key
            hashMap.put(MOVE + "/" + AUTO_MODE, movemodel.isAutoMode());

            if (playerMode > POOL2_MODE) {
                fillTurnDice(movemodel);
            }
            addChangedMoveFields(hashMap, movemodel);
            if (winMove) {
                hashMap.put(PLAYER_STATUS + "/" + getLocalPlayerKey() + "/" + MPS, 4);
            }

            firebaseHolder.getDatabase().getReference().child(GAMES_NODE).child(matchKey).updateChildren(hashMap);

        } else if (matchKey != null && movemodel.isAutoMode() && turnHandler != null) {
            cancelMoveTimer();
            Bundle data = new Bundle();
            data.putInt(DICE_COUNTER, turnChanged);
            data.putString(PLAYER_MODEL_DATA_KEY, new Gson().toJson(movemodel));

            data.putBoolean(SAME_TURN, sameTurn);
            data.putBoolean(WINNER_MOVE, winMove);

            sendMoveToServer(data);
        }
    }

    /**
     * Only the creator of a room with at least 2 players changes status to 2. In every other case
     * the transaction commits the data unchanged.
     */
    public void markRoomStarted() {
        final String uid = firebaseHolder.getAuth().getCurrentUser().getUid();

        firebaseHolder.getDatabaseReference().child(RESULT_NODE).child(roomId).runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                Room2 room = currentData.getValue(Room2.class);
                if (room == null || room.plist == null || room.plist.size() < 2 || !Objects.equals(room.c, uid)) {
                    return Transaction.success(currentData);
                }
                room.status = 2; //match running
                currentData.setValue(room);
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

            }
        });
    }

    /**
     * No dialog is shown for the local seat or while the Activity is finishing. The info is read
     * on the calling thread, and the dialog is built on the UI thread.
     */
    @Override
    public void showPlayerProfile(String id) {
        String[] pinfo = getPlayerInfo(id);
        Activity activity = MainActivity.getInstance();

        if (activity == null || activity.isFinishing()) return;

        if (Objects.equals(id, localPlayerKey))
            return;

        activity.runOnUiThread(() -> {
            showReportDialogOnUi(id, pinfo);
        });
    }

    /**
     * A null or empty key is read as "p1". The local seat returns the stored profile. Other seats
     * return the name and picture from currentOpd, or null when no OPD is stored or the key is
     * unknown. It needs localPlayerKey to be non-null.
     */
    public String[] getPlayerInfo(String playerKeyName) {
        playerKeyName = playerKeyName == null || playerKeyName.isEmpty() ? "p1" : playerKeyName;

        switch (playerKeyName) {
            case "p1":
                if (localPlayerKey.equals("p1")) {
                    return getLocalPlayerNames();
                }
                return currentOpd == null ? null : new String[]{currentOpd.getN1(), currentOpd.getPp1()};


            case "p2":
                if (localPlayerKey.equals("p2")) {
                    return getLocalPlayerNames();
                }
                return currentOpd == null ? null : new String[]{currentOpd.getN2(), currentOpd.getPp2()};


            case "p3":

                if (localPlayerKey.equals("p3")) {
                    return getLocalPlayerNames();
                }
                return currentOpd == null ? null : new String[]{currentOpd.getN3(), currentOpd.getPp3()};

            case "p4":
                if (localPlayerKey.equals("p4")) {
                    return getLocalPlayerNames();
                }
                return currentOpd == null ? null : new String[]{currentOpd.getN4(), currentOpd.getPp4()};
        }


        return null;
    }

    /**
     * Without a signed-in uid the callback hears FALSE at once. Otherwise it hears whether
     * deletion of MATCHED_NODE/<uid> finished without error.
     */
    public void removeMatchedNode(String where, ResultCallback<Boolean> callback) {
        final String uid = firebaseHolder.getAuth().getUid();

        if (uid == null || uid.isEmpty()) {
            if (callback != null) {
                callback.onResult(Boolean.FALSE);
            }
            return;
        }

        Log.i(TAG, "removeMatchedNodeValue:::" + where);
        firebaseHolder.getDatabase().getReference().child(MATCHED_NODE).child(uid).removeValue((error, ref) -> onRemoveMatchedNode(callback, error, ref));
    }

    /**
     * Listeners are removed before matchKey is cleared because the chat and emoji removals build
     * paths from it. Nulling the static handler stops further timers and connection handling until
     * initHandler runs again.
     */
    @Override
    public void dispose() {
        Log.d(TAG, "MultiplayerLudoHelper.dispose: ");
        removeAllListeners();
        removeConnectionListener();
        turnCounter = 0;
        turnHandler = null;
        matchKey = null;
    }

    /**
     * Returns "" when nobody can move next. With two players, the opponent gets the turn unless
     * their profile shows an mps other than 1. In larger matches, the seats after the current one
     * are tried in order p1→p2→p3→p4→p1, and the first with mps 1 is chosen.
     */
    String getNextPlayerKey(String currentPlayerKey) {


        if (playerMode == POOL2_MODE) {
            if (currentPlayerKey.equals(P1)) {
                return (playerProfiles != null &&
                        playerProfiles.getP2() != null &&
                        playerProfiles.getP2().getMps() != 1) ? "" : P2;
            } else if (currentPlayerKey.equals(P2)) {
                return (playerProfiles != null &&
                        playerProfiles.getP1() != null &&
                        playerProfiles.getP1().getMps() != 1) ? "" : P1;
            }
        } else if (playerMode == 2) {
            // Three-player order. For current p2 with p3 at mps 4 and p4 at mps 1, the result is
            // p4. A current key of p4 matches no branch here and falls through to "".
            if (currentPlayerKey.equals(P1)) {

                if (playerProfiles != null && playerProfiles.getP2() != null && playerProfiles.getP2().getMps() == 1) {
                    return P2;
                }

                if (playerProfiles != null && playerProfiles.getP3() != null && playerProfiles.getP3().getMps() == 1) {
                    return P3;
                }

                if (playerProfiles != null && playerProfiles.getP4() != null && playerProfiles.getP4().getMps() == 1) {
                    return P4;
                }

                return "";

            } else if (currentPlayerKey.equals(P2)) {

                if (playerProfiles != null && playerProfiles.getP3() != null && playerProfiles.getP3().getMps() == 1) {
                    return P3;
                }

                if (playerProfiles != null && playerProfiles.getP4() != null && playerProfiles.getP4().getMps() == 1) {
                    return P4;
                }
                if (playerProfiles != null && playerProfiles.getP1() != null && playerProfiles.getP1().getMps() == 1) {
                    return P1;
                }

                return "";
            } else if (currentPlayerKey.equals(P3)) {

                if (playerProfiles != null && playerProfiles.getP4() != null && playerProfiles.getP4().getMps() == 1) {
                    return P4;
                }

                if (playerProfiles != null && playerProfiles.getP1() != null && playerProfiles.getP1().getMps() == 1) {
                    return P1;
                }

                if (playerProfiles != null && playerProfiles.getP2() != null && playerProfiles.getP2().getMps() == 1) {
                    return P2;
                }

                return "";
            }
        } else if (playerMode == 3) {
            // Four-player order, same rule as above but with p4 included as a current seat.
            if (currentPlayerKey.equals(P1)) {

                if (playerProfiles != null && playerProfiles.getP2() != null && playerProfiles.getP2().getMps() == 1) {
                    return P2;
                }

                if (playerProfiles != null && playerProfiles.getP3() != null && playerProfiles.getP3().getMps() == 1) {
                    return P3;
                }

                if (playerProfiles != null && playerProfiles.getP4() != null && playerProfiles.getP4().getMps() == 1) {
                    return P4;
                }

                return "";

            } else if (currentPlayerKey.equals(P2)) {

                if (playerProfiles != null && playerProfiles.getP3() != null && playerProfiles.getP3().getMps() == 1) {
                    return P3;
                }

                if (playerProfiles != null && playerProfiles.getP4() != null && playerProfiles.getP4().getMps() == 1) {
                    return P4;
                }
                if (playerProfiles != null && playerProfiles.getP1() != null && playerProfiles.getP1().getMps() == 1) {
                    return P1;
                }

                return "";
            } else if (currentPlayerKey.equals(P3)) {

                if (playerProfiles != null && playerProfiles.getP4() != null && playerProfiles.getP4().getMps() == 1) {
                    return P4;
                }

                if (playerProfiles != null && playerProfiles.getP1() != null && playerProfiles.getP1().getMps() == 1) {
                    return P1;
                }

                if (playerProfiles != null && playerProfiles.getP2() != null && playerProfiles.getP2().getMps() == 1) {
                    return P2;
                }

                return "";
            } else if (currentPlayerKey.equals(P4)) {

                if (playerProfiles != null && playerProfiles.getP1() != null && playerProfiles.getP1().getMps() == 1) {
                    return P1;
                }

                if (playerProfiles != null && playerProfiles.getP2() != null && playerProfiles.getP2().getMps() == 1) {
                    return P2;
                }

                if (playerProfiles != null && playerProfiles.getP3() != null && playerProfiles.getP3().getMps() == 1) {
                    return P3;
                }

                return "";
            }
        }
        return "";
    }

    /**
     * Does nothing without a signed-in user. Otherwise it removes lobbyListener from this user's
     * matched node.
     */
    public void removeLobbyListener() {
        FirebaseUser user = firebaseHolder.getAuth().getCurrentUser();
        if (user == null)
            return;
        final String uid = user.getUid();
        firebaseHolder.getDatabase().getReference().child(MATCHED_NODE).child(uid).removeEventListener(lobbyListener);
    }

    /**
     * Two-player matches submit t with their own message, and four-player matches submit 2t.
     * Three-player matches submit nothing.
     */
    @Override
    public void sendExtraTurn(int t) {
        int playercount = getPlayerCount();

        if (playercount == 2) {
            String message = MyApp.getInstance().getString(R.string.leaderboard_2player_vs_multiplayer);
            showLeaderboardToast(message, t);
        } else if (playercount == 4) {
            String message = MyApp.getInstance().getString(R.string.leaderboard_4_player_vs_multiplayer);
            showLeaderboardToast(message, t * 2);
        }
    }

    /**
     * roomId is set before any database work so roomListener's key check already matches. The join
     * runs only if clearing the matched node succeeded.
     */
    public void joinRoomById(String roomID) {

        roomId = roomID;
        removeMatchedNode("roomJoin2", (flag) -> {
            joinRoom(roomID, flag);
        });
    }

    /**
     * The entry amount comes from the mode's selected index. The random id is checked for
     * existence before the room is written.
     */
    @Override
    public void createRoom(PrivateMode obj, boolean fre) {

        roomId = generateRoomId();
        int amount = obj.getEntry(obj.getIndex());
        queryToCreateRoom(amount, roomId, fre);
    }

    /**
     * Only the message id is sent for predefined messages. A negative id also carries the custom
     * text. The counter makes each send distinct, and each sender writes its own slot under CHAT.
     */
    public void sendPreDefMessage(int messageId, String preDefMsg) {
        Log.d(TAG, "sendPreDefMessage: id:" + messageId + " message:" + preDefMsg);
        if (matchKey != null && !matchKey.isEmpty()) {

            TextChatInfo i = new TextChatInfo();
            i.setId(messageId);
            if (messageId < 0) {
                i.setMessage(preDefMsg);
            }
            i.setC(chatCounter++);

            Map<String, Object> data = new HashMap<>();
            data.put(getLocalPlayerKey(), i);

            firebaseHolder.getDatabase().getReference().child(CHAT_NODE).child(chatKey).child(matchKey).child(CHAT).updateChildren(data);
        }
    }

    /**
     * Replacing the view also resets LiveData and the room flags.
     */
    public void setView(OnlineListener view) {
        this.view = view;
        resetState();
    }

    private void onExitWrite(DatabaseError error, DatabaseReference ref) {
        exitFromGame();
    }

    private void showReportDialogOnUi(String id, String[] pinfo) {
        showReportDialog(id, pinfo);
    }

    private static void onRemoveMatchedNode(ResultCallback callback, DatabaseError error, DatabaseReference ref) {
        if (callback != null) {
            boolean isRemoved = (error == null) ? true : false;
            callback.onResult(isRemoved);
        }
    }

    /**
     * Leaving a game clears this user's matched node without waiting for the result.
     */
    private void exitFromGame() {
        removeMatchedNode("exitFromGame", null);
    }

    /**
     * Deletes this user's entry under the given wait node and reports the result through
     * clearWaitNode.
     */
    private void removeWaitNode(String node, String myId, ResultCallback<Boolean> callback) {
        firebaseHolder.getDatabase().getReference().child(node).child(myId).removeValue((error, ref) -> {
            clearWaitNode(callback, error, ref);
        });
    }

    /**
     * Maps the OnR player count to playerMode: 3 gives 2, 4 gives 3, and anything else gives
     * POOL2_MODE.
     */
    private int countPlayersOnR(OnR room) {
        if (room == null)
            return POOL2_MODE;

        int playercount = room.getN();

        switch (playercount) {
            case 3:
                return 2;

            case 4:
                return 3;
        }

        return POOL2_MODE;
    }

    private void removeConnectionListener() {
        firebaseHolder.getDatabase().getReference(CON_NODE).removeEventListener(networkListener);
    }

    /**
     * Same mapping, using the plist size. A missing plist counts as 0, giving POOL2_MODE.
     */
    private int countRoomPlayers(Room2 room) {
        if (room == null)
            return POOL2_MODE;

        int playercount = room.plist == null ? 0 : room.plist.size();

        switch (playercount) {
            case 3:
                return 2;

            case 4:
                return 3;
        }

        return POOL2_MODE;
    }

    private void searchQuickMatch(int mode, int entry, int prize, SearchCallback searchCallback) {
        insertQuickPlayer(mode, entry, prize, status -> {
            onQuickMatchReady(searchCallback, status);
        });
    }

    public void removeAllListeners() {
        removeMatchListeners();
    }

    @Override
    public String getGameId() {
        return matchKey;
    }

    /**
     * Static access used inside listeners and the end-of-match path.
     */
    static String getMatchKey() {
        return matchKey;
    }

    private void onClassicNodeInserted(int countPlayer, ResultCallback<Boolean> callback, DatabaseError error, DatabaseReference ref) {
        onWaitNodeInserted(error, ref, countPlayer, callback);
    }

    public OPD getCurrentOpd() {
        return currentOpd;
    }

    public void setRoomId(String roomID) {
        roomId = roomID;
    }

    /**
     * Inverse of the playerMode mapping: 2 gives 3 players, 3 gives 4, and any other value gives
     * 2.
     */
    public int getPlayerCount() {
        switch (playerMode) {
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * Passes the score and the message to MainActivity. It needs a live MainActivity instance.
     */
    protected void showLeaderboardToast(String message, int scoreToSubmit) {
        MainActivity.getInstance().submitScore(scoreToSubmit, message);
    }

    public String getLocalPlayerKey() {
        return localPlayerKey;
    }

    public String getRoomId() {
        return roomId;
    }

    @Override
    public void resumeMatch() {
        listenLobby();
    }

    @Override
    public void sendMove(PM move, boolean sameTurn, boolean winMove) {
        onMove(move, sameTurn, winMove);
    }

    @Override
    public void leaveRoom() {
        onExit();
    }

    @Override
    public void findMatch(OnlineMode mode, SearchCallback callback) {
        startPlayerSearch(mode, callback);
    }

    @Override
    public String getChatNodeKey() {
        return chatKey;
    }

    @Override
    public void onChatMessageSent(int m, String message) {
        sendPreDefMessage(m, message);
    }

    @Override
    public void joinRoom(String s) {
        joinRoomById(s);
    }

    @Override
    public void startGame() {
        markRoomStarted();
    }

    /**
     * Needs a stored OPD. Before a match has been confirmed, currentOpd is null.
     */
    @Override
    public boolean isFriendlyPlaying() {
        return getCurrentOpd().isFr();
    }

    @Override
    public void sendEmoji(String message, String toKey) {
        sendEmojiMessage(message, toKey);
    }

    @Override
    public void sendDice(int rolledValue) {
        onDiceRoll(rolledValue);
    }

    @Override
    public String getMyPlayerId() {
        return getLocalPlayerKey();
    }

    /**
     * handler move updater
     */
    private static class TurnMessageHandler extends Handler {
        /**
         * Weak references let the Activity and the helper be collected while messages wait in the
         * queue. A collected Activity drops the message, and a collected helper turns dispatch
         * into a no-op.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<MultiplayerLudoHelper> helperRef;

        TurnMessageHandler(Looper looper, Context context, MultiplayerLudoHelper helper) {
            super(looper);
            this.contextRef = new WeakReference<>(context);
            this.helperRef = new WeakReference<>(helper);

        }

        private void dispatchMessage(Message m, Bundle messagedata, Activity activity) {
            final MultiplayerLudoHelper helper = helperRef.get();
            if (helper == null) return;

            // A turn timeout attempts changeTurn and signals turnLiveData, which resetState must
            // have created. The timeout toast appears only when the expired turn was the local
            // player's.
            if (m.what == MSG_TURN_UPDATE) {

                helper.onTurnChangeMessage(messagedata);
                helper.turnLiveData.postValue(Boolean.TRUE);

                if (messagedata.getString(CURRENT_USER).equals(helper.getLocalPlayerKey())) {
                    helper.showToast("you run out of time");
                }
            } else if (m.what == MSG_CHAT_MESSAGE) {//normal message

                Log.d(TAG, "message:" + messagedata.getString(NORMAL_MESSAGE));

            } else if (m.what == MSG_SHOW_TOAST) {
                //show normal toast

                Toast.makeText(activity, messagedata.getString(NORMAL_TOAST), Toast.LENGTH_LONG).show();
            } else if (m.what == MSG_DICE_UPDATE) {

                // Dice and move messages reuse the same Bundle keys that onDiceRoll and onMove
                // build, with ROLLED_VALUE or PLAYER_MODEL_DATA_KEY and DICE_COUNTER.
                helper.sendRolledValue(messagedata);
            } else if (m.what == MSG_MOVE_UPDATE) {

                helper.sendMoveToServer(messagedata);
            }
        }

        @Override
        public void handleMessage(@NonNull Message m) {

            Log.d(TAG, "handleMessage: " + m.toString());
            // The cast needs the context given to initHandler to be an Activity. runOnUiThread
            // runs the dispatch at once when already on the main thread, which is this handler's
            // looper.
            Activity activity = (Activity) contextRef.get();
            Bundle messagedata = m.getData();
            if (activity != null) {
                Log.d(TAG, "handleMessage activity!=null: what:" + m.what + " " + messagedata.toString());
                activity.runOnUiThread(() -> dispatchMessage(m, messagedata, activity));

            } else {

                Log.d(TAG, "handleMessage: activity is null");
            }
        }
    }

    /**
     * Each snapshot key is the sender's seat. A message is shown only when the registry allows
     * that seat's "textchat" toward the local seat. Conversion errors are recorded, not thrown.
     */
    private class ChatListener implements ValueEventListener {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            Log.d(TAG, "Chat Message onDataChange: ");
            if (snapshot.getValue() == null)
                return;

            try {
                TextChatInfo msgs = snapshot.getValue(TextChatInfo.class);
                String p = snapshot.getKey();
                ChatBlockRegistry registry = ChatBlockRegistry.getInstance();
                boolean status = registry.isUnblocked(p, getLocalPlayerKey(), "textchat");

                if (view != null && msgs != null && status) {
                    view.onTextChatReceived(msgs, p);
                }

            } catch (Exception ex) {
                String pec_err_msg = "preDefChatListener.onDataChange: Exception:" + ex.getMessage();
                Log.d(TAG, pec_err_msg);
                ErrorReporter.getInstance().recordException(new Throwable(pec_err_msg));
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            String pec_err_msg = "preDefChatListener.onCancelled:" + error.getMessage();
            ErrorReporter.getInstance().logError(TAG, pec_err_msg);
        }
    }
}
