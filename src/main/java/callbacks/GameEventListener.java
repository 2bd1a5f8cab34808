/*
 * The online room controller that the screens call. It covers finding a match, creating or joining
 * a private room, starting and resuming play, and sending dice, moves, extra turns, emoji and
 * chat. It also provides player lookups by id and leaving and disposing of the session.
 */
package callbacks;

import com.nortavo.multiplayer.game.core.models.OnlineMode;
import com.nortavo.multiplayer.game.core.models.PrivateMode;
import com.nortavo.multiplayer.game.core.models.multiplayer.PM;

import uc.SearchCallback;

// The online room controller that the game screen and the chat dialog talk to.
public interface GameEventListener {
    String getMyPlayerId();

    int getPlayerCount();

    // {name, picture}
    String[] getPlayerInfo(String playerId);

    void findMatch(OnlineMode mode, SearchCallback callback);

    void createRoom(PrivateMode mode, boolean friendly);

    void joinRoom(String roomId);

    void startGame();

    void resumeMatch();

    void sendDice(int value);

    void sendMove(PM move, boolean sameTurn, boolean win);

    void sendExtraTurn(int value);

    void sendEmoji(String emoji, String toPlayerId);

    void onChatMessageSent(int messageId, String message);

    void showPlayerProfile(String playerId);

    void leaveRoom();

    void dispose();

    String getGameId();

    String getChatNodeKey();

    boolean isFriendlyPlaying();
}
