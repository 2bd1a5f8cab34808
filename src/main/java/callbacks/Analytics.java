/*
 * Maps the many event names the screens use onto a smaller set of recording methods. Every method
 * defaults to a no-op, so an implementation overrides only what it records. A call to an alias
 * reaches the implementation only through the recording method it forwards to.
 */
package callbacks;

/**
 * Game analytics. The platform's logger overrides the event methods it records (the second
 * group); the names the screens call hand on to them, and anything not overridden is a no-op.
 */
public interface Analytics {
    // names the screens call
    default void logEvent(String event) { logUserActivity(event); }

    /**
     * Same target as logEventParam: the event becomes the content id and the value becomes the
     * content name.
     */
    default void logEvent(String event, String value) { logContentSelected(event, value); }

    default void logEventParam(String event, String value) { logContentSelected(event, value); }

    default void logClick(String item) { logItemSelected(item); }

    default void trackEvent(String event) { logUserActivity(event); }

    default void logShow(String item) { logUserActivity(item); }

    default void logScreen(String screen) { logScreenView(screen); }

    default void setCurrentScreen(String screen) { logScreenView(screen); }

    /**
     * logGame, trackSession and logMatch are interchangeable; all three pass their arguments
     * unchanged to logMatchEvent.
     */
    default void logGame(String type, String id, boolean completed) { logMatchEvent(type, id, completed); }

    default void trackSession(String type, String id, boolean completed) { logMatchEvent(type, id, completed); }

    default void logMatch(String type, String id, boolean completed) { logMatchEvent(type, id, completed); }

    default void logMatchExit(String matchId, String playerId) { logPlayerLeftMatch(matchId, playerId); }

    default void logRoomJoined(String roomId, String playerId) { logPlayerJoinedRoom(roomId, playerId); }

    default void logSearchStarted(String players) { logPlayerStartSearching(players); }

    /**
     * A theme choice is recorded through setPreferredTheme rather than as an activity event.
     */
    default void logThemeSelected(String theme) { setPreferredTheme(theme); }

    /**
     * These methods, apart from the two-argument logScreen, do nothing by default. An
     * implementation has to override each one it wants to record, because no recording method
     * receives these calls.
     */
    default void logData(String json) { }

    default void setGameState(String json) { }

    default void setUserProperty(String name, String value) { }

    default void setUserId(String id) { }

    default void logLogin(String method) { }

    default void logSignUp(String method) { }

    default void logTiming(String category, String label, boolean success) { }

    /**
     * The screen class is dropped; only the name reaches logScreenView.
     */
    default void logScreen(String screen, String screenClass) { logScreenView(screen); }

    default void logError(String reason, String desc) { }

    default void logPurchase(String id) { }

    default void logTutorial(String step) { }

    // events the platform's logger records
    default void logRoomCreated(String roomId, String playerId) { }

    /**
     * Reached from logMatchExit, where the match id is passed in as roomId.
     */
    default void logPlayerLeftMatch(String roomId, String playerId) { }

    default void logPlayerJoinedRoom(String roomId, String playerId) { }

    default void logUserActivity(String activity) { }

    default void logContentSelected(String contentId, String contentName) { }

    default void logItemSelected(String itemName) { }

    default void logMatchEvent(String matchType, String matchId, boolean matchCompleted) { }

    default void logScreenView(String screenName) { }

    default void logPlayerStartSearching(String matchPlayer) { }

    default void setPreferredTheme(String theme) { }
}
