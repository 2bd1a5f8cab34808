/*
 * Each method is one event from matchmaking, private rooms, play or chat. The tests implement it
 * with a single proxy handler that records every call, so calls can arrive in any order the
 * controller chooses.
 */
package listeners;

import app.callback.ResultCallback;

import com.nortavo.multiplayer.game.core.models.multiplayer.COP;
import com.nortavo.multiplayer.game.core.models.multiplayer.EmojiInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.OPD;
import com.nortavo.multiplayer.game.core.models.multiplayer.OnR;
import com.nortavo.multiplayer.game.core.models.multiplayer.PM;
import com.nortavo.multiplayer.game.core.models.multiplayer.Prizes;
import com.nortavo.multiplayer.game.core.models.multiplayer.Room2;
import com.nortavo.multiplayer.game.core.models.multiplayer.TextChatInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.Winners;

// What the online room controller reports to the game screen.
public interface OnlineListener {
    /**
     * The screen answers through the callback once its assets are loaded; the tests answer true at
     * once, and the match goes on from there.
     */
    void loadAssets(ResultCallback<Boolean> callback);

    void onOpponentDetails(OPD opd);

    void onOpponentsUpdated(OPD opd);

    void onPlayersStateChanged(COP cop);

    /**
     * diceValue arrives as written to the match's CD node: the roll, the letter a and the move
     * count, such as 6a1 for a roll of 6 on the first move.
     */
    void onDiceResult(String diceValue, String times);

    /**
     * The tests see state 2 as the last state reported once both players of a match are in.
     */
    void onMatchStateChanged(int state, OPD opd);

    void onConnectionChanged(boolean connected);

    void onMoveIndicator(boolean visible);

    void onWinnersUpdated(Winners winners);

    void onGameOver(Winners winners);

    void onEmojiReceived(EmojiInfo info);

    void onPrizes(Prizes prizes);

    void onExitSuccess();

    void onRoomUpdated2(Room2 room);

    void onCanStart(boolean canStart);

    void onRoomState(OnR room);

    void onRoomUpdated(OnR room);

    void onPlayerChanged(String playerId);

    void onRoomJoinFailed();

    void onRoomJoined(String code);

    void onTimerTick(long millis);

    /**
     * Reported when a search finds no one in time; in the tests it comes between 44 and 46 seconds
     * after findMatch.
     */
    void onNoPlayerFound();

    void onIdle();

    /**
     * Carries the whole move node: whose turn it is, the turn count and each token's cell.
     */
    void onMoveReceived(PM pm, String times);

    void onTextChatReceived(TextChatInfo info, String playerId);

    void onRoomCreated(String code);
}
