package callbacks;

/**
 * The game's analytics. Every method does nothing unless overridden. The names the screens call
 * hand on to the names app.gameutil.FirebaseEventLogger implements, so one logger serves them all.
 */
public interface Analytics {
    // Names the logger implements.
    default void logUserActivity(String activity) {
    }

    default void logContentSelected(String contentId, String contentName) {
    }

    default void logItemSelected(String itemName) {
    }

    default void logScreenView(String screenName) {
    }

    default void logMatchEvent(String matchType, String matchId, boolean matchCompleted) {
    }

    default void logRoomCreated(String roomId, String playerId) {
    }

    default void logPlayerLeftMatch(String roomId, String playerId) {
    }

    default void logPlayerJoinedRoom(String roomId, String playerId) {
    }

    default void logPlayerStartSearching(String matchPlayer) {
    }

    default void setPreferredTheme(String theme) {
    }

    // Names the screens call.
    default void logEvent(String event) {
        logUserActivity(event);
    }

    default void trackEvent(String event) {
        logUserActivity(event);
    }

    default void logShow(String event) {
        logUserActivity(event);
    }

    default void logEvent(String eventName, String param) {
        logContentSelected(eventName, param);
    }

    default void logEventParam(String eventName, String param) {
        logContentSelected(eventName, param);
    }

    default void logClick(String itemName) {
        logItemSelected(itemName);
    }

    default void logScreen(String screenName) {
        logScreenView(screenName);
    }

    default void setCurrentScreen(String screenName) {
        logScreenView(screenName);
    }

    default void logGame(String matchType, String matchId, boolean matchCompleted) {
        logMatchEvent(matchType, matchId, matchCompleted);
    }

    default void trackSession(String matchType, String matchId, boolean matchCompleted) {
        logMatchEvent(matchType, matchId, matchCompleted);
    }

    default void logMatch(String matchType, String matchId, boolean matchCompleted) {
        logMatchEvent(matchType, matchId, matchCompleted);
    }

    default void logMatchExit(String matchId, String playerId) {
        logPlayerLeftMatch(matchId, playerId);
    }

    default void logRoomJoined(String roomId, String playerId) {
        logPlayerJoinedRoom(roomId, playerId);
    }

    default void logSearchStarted(String matchPlayer) {
        logPlayerStartSearching(matchPlayer);
    }

    default void logThemeSelected(String theme) {
        setPreferredTheme(theme);
    }

    default void logData(String json) {
    }

    default void setGameState(String json) {
    }

    // Names LudoGame's own no-op Analytics overrides.
    default void setUserId(String token) {
    }

    default void setUserProperty(String name, String value) {
    }

    default void logLogin(String method) {
    }

    default void logSignUp(String method) {
    }

    default void logTiming(String category, String label, boolean success) {
    }

    default void logScreen(String screenName, String screenClass) {
    }

    default void logError(String reason, String desc) {
    }

    default void logPurchase(String id) {
    }

    default void logTutorial(String step) {
    }
}
