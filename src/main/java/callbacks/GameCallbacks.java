package callbacks;

import java.util.List;

import app.ads.AdPlacement;
import app.ads.GameEvent;
import app.auth.LoginProvider;
import app.callback.ResultCallback;
import app.common.Pair;
import app.util.ExternalLink;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;
import listeners.DialogCallback;
import listeners.OnlineListener;
import types.DialogType;
import ui.ToastListener;

/**
 * What the game asks of the platform that hosts it. Methods that take a callback always answer it,
 * also when nothing is shown. Where the screens use several names for one request, the extra
 * names hand on to the first.
 */
public interface GameCallbacks extends ToastListener {
    // interstitial ads
    void showAd(AdPlacement placement, ResultCallback<Boolean> callback);

    default void showAdAt(AdPlacement placement, ResultCallback<Boolean> callback) { showAd(placement, callback); }

    default void showInterstitial(AdPlacement placement, ResultCallback<Boolean> callback) { showAd(placement, callback); }

    default void showInterstitial(ResultCallback<Boolean> callback) { showAd(AdPlacement.HOME_SCREEN, callback); }

    void loadAd(AdPlacement placement);

    default void loadInterstitial(AdPlacement placement) { loadAd(placement); }

    // rewarded video
    void showRewardedAd(GameEvent event, ResultCallback<Boolean> callback);

    default void requestReward(GameEvent event, ResultCallback<Boolean> callback) { showRewardedAd(event, callback); }

    void watchVideo(String theme, SingleThemeInfo info, ThemeInfoCallback callback);

    void fetchThemeInfo(String theme, ThemeInfoCallback callback);

    void removeAds();

    // stats
    void recordEntry(boolean vsComputer, String mode, int coins);

    default void reportGameStart(boolean vsComputer, String mode, int coins) { recordEntry(vsComputer, mode, coins); }

    default void hideScore(boolean vsComputer, String mode, int coins) { recordEntry(vsComputer, mode, coins); }

    void recordResult(boolean vsComputer, String mode, int coins, boolean win);

    default void reportGameEnd(boolean vsComputer, String mode, int coins, boolean win) { recordResult(vsComputer, mode, coins, win); }

    default void showWin(boolean vsComputer, String mode, int coins, boolean win) { recordResult(vsComputer, mode, coins, win); }

    default void showMatchInfo(boolean vsComputer, String mode, int coins, boolean win) { recordResult(vsComputer, mode, coins, win); }

    // a capture by the player (a ladder climbed in Snakes & Ladders)
    void recordCapture(boolean vsComputer, String mode);

    default void logLadder(boolean vsComputer, String mode) { recordCapture(vsComputer, mode); }

    // the player's token captured (a snake bite in Snakes & Ladders)
    void recordCaptured(boolean vsComputer, String mode);

    default void logKillEvent(boolean vsComputer, String mode) { recordCaptured(vsComputer, mode); }

    void reportSpinReward(int reward, int day, boolean daily);

    default void reportReward(int reward, int day, boolean daily) { reportSpinReward(reward, day, daily); }

    void logEvent(String id, String desc);

    Analytics getAnalytics();

    // sign-in
    void login(LoginProvider provider);

    void logout();

    default void signOut() { logout(); }

    default void dismissLoggedDialog() { logout(); }

    List<AuthAccount> getAccounts();

    void setGameListener(UserDataListener listener);

    // links and other apps
    void openLink(ExternalLink link);

    void openUrl(String url);

    void checkAppInstalled(String packageName, ResultCallback<Boolean> callback);

    void showLeaderboard();

    // online play
    GameEventListener createOnlineSession(OnlineListener listener);

    void showPredefinedMessages(GameEventListener listener);

    void shareRoomCode(String code);

    void hideSoftKeyboard();

    // (source "local" or "assets", emoji atlas path)
    Pair<String, String> getEmojiRange();

    // Android dialogs
    void showDialog(DialogType type, DialogCallback callback);

    void handleEvent(DialogType type, ConfirmCallback callback);

    default void onBackPressed(DialogType type, ConfirmCallback callback) { handleEvent(type, callback); }

    default void handleSystemEvent(DialogType type, ConfirmCallback callback) { handleEvent(type, callback); }

    float getDefaultScale();

    void onScreenShown();
}
