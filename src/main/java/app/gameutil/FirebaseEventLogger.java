/*
 * Implements the Analytics callbacks by turning each game event into a Firebase Analytics event
 * with a small Bundle of string or boolean parameters. The caller supplies the FirebaseAnalytics
 * instance, and it is used for every call. Values reach logEvent exactly as given, with no
 * buffering and no checks.
 */
package app.gameutil;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import callbacks.Analytics;

public class FirebaseEventLogger implements Analytics {

    private final FirebaseAnalytics analytics;

    public FirebaseEventLogger(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logRoomCreated(String roomId, String playerId) {
        // All three room events send the same room_id and player_id parameters; only the event
        // name differs.
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("player_id", playerId);
        analytics.logEvent("room_created", bundle);
    }

    @Override
    public void logPlayerLeftMatch(String roomId, String playerId) {
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("player_id", playerId);
        analytics.logEvent("player_left_match", bundle);
    }

    @Override
    public void logPlayerJoinedRoom(String roomId, String playerId) {
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("player_id", playerId);
        analytics.logEvent("player_joined_room", bundle);
    }

    @Override
    public void logUserActivity(String activity) {
        Bundle bundle = new Bundle();
        bundle.putString("user_activity", activity);
        analytics.logEvent("user_activity", bundle);
    }

    @Override
    public void logContentSelected(String contentId, String contentName) {
        Bundle bundle = new Bundle();
        bundle.putString("content", contentName);
        // The content id itself becomes the event name, and the name goes in the content
        // parameter, so each id appears as its own event type.
        analytics.logEvent(contentId, bundle);
    }

    @Override
    public void logItemSelected(String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void logMatchEvent(String matchType, String matchId, boolean matchCompleted) {
        Bundle bundle = new Bundle();
        bundle.putString("match_type", matchType);
        bundle.putString("matchId", matchId);
        bundle.putBoolean("is_completed", matchCompleted);
        // A true flag logs match_completion and false logs match_start. is_completed is sent in
        // both cases, so the flag can also be read as a parameter.
        if (matchCompleted) {
            analytics.logEvent("match_completion", bundle);
        } else {
            analytics.logEvent("match_start", bundle);
        }
    }

    @Override
    public void logScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        // Uses the literal event name screen_view together with the library's SCREEN_NAME
        // parameter key.
        analytics.logEvent("screen_view", bundle);
    }

    @Override
    public void logPlayerStartSearching(String matchPlayer) {
        Bundle bundle = new Bundle();
        bundle.putString("match_player", matchPlayer);
        analytics.logEvent("player_start_searching", bundle);
    }

    @Override
    public void setPreferredTheme(String theme) {
        // Sets a user property instead of logging an event, so the theme describes the user rather
        // than a single event.
        analytics.setUserProperty("preferred_theme", theme);
    }
}
