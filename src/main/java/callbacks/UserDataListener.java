/*
 * Receives the sign-in result and the user's loaded stats and profile; registered through
 * GameCallbacks.setGameListener.
 */
package callbacks;

import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.UserProfile;

public interface UserDataListener {
    void onLoginResult(boolean success, String message);

    void onStatsLoaded(LudoStatisticsFirestore stats);

    void onProfileLoaded(UserProfile profile);
}
