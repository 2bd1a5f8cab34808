/*
 * Tracks which pairs of players have blocked text chat or emoji chat, using two concurrent maps
 * behind a lazily created singleton. block, unblock and isUnblocked each turn the two ids into one
 * key with pairKey, which does not depend on argument order. They then pick the map from the type
 * string. The public gameId and flag fields are kept alongside the maps and appear in toString.
 */
package app.gameutil;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ChatBlockRegistry {

    private static ChatBlockRegistry instance;

    public String gameId;

    public boolean chatBlocked;
    public boolean emojiBlocked;
    public boolean isUserReported;

    private final Map<String, Object> chatBlockedKeys = new ConcurrentHashMap<>();
    private final Map<String, Object> emojiBlockedKeys = new ConcurrentHashMap<>();

    private ChatBlockRegistry() {

    }

    public static ChatBlockRegistry getInstance() {
        if (instance == null) {
            instance = new ChatBlockRegistry();
        }
        return instance;
    }



    public void block(String uid1, String uid2, String type) {

        // Only "textchat" and "emojichat" are recorded; other types are ignored

        String key = pairKey(uid1, uid2);
        // The stored value holds both ids as passed and blocked=true. isUnblocked checks only
        // whether the key is present, so blocking the same pair again just replaces the entry.
        Map<String, Object> m = new ConcurrentHashMap<>();
        m.put("player1_uid", uid1);
        m.put("player2_uid", uid2);
        m.put("blocked", true);

        if (Objects.equals(type, "textchat")) {
            chatBlockedKeys.put(key, m);
        } else if (Objects.equals(type, "emojichat")) {
            emojiBlockedKeys.put(key, m);
        }
    }

    public boolean isUnblocked(String uid1, String uid2, String type) {

        // If key not found → unblocked

        String key = pairKey(uid1, uid2);

        if (Objects.equals(type, "textchat")) {
            return !chatBlockedKeys.containsKey(key);
        } else if (Objects.equals(type, "emojichat")) {
            return !emojiBlockedKeys.containsKey(key);
        }

        // Other types → reported as not unblocked
        return false;
    }

    /**
     * Empties both maps; gameId and the three flags keep their values.
     */
    public void clearAll() {
        chatBlockedKeys.clear();
        emojiBlockedKeys.clear();
    }

    // Unblock a specific pair
    public void unblock(String uid1, String uid2, String type) {
        String key = pairKey(uid1, uid2);
        if (Objects.equals(type, "textchat")) {
            chatBlockedKeys.remove(key);
        } else if (Objects.equals(type, "emojichat")) {
            emojiBlockedKeys.remove(key);
        }
    }

    // Utility method to ensure pairs are keyed the same regardless of argument order
    private String pairKey(String u1, String u2) {
        // Ids are ordered by String.compareTo, so pairKey("bob","alice") and
        // pairKey("alice","bob") both give "alice_bob", and equal ids give "x_x". Both ids must be
        // non-null, because compareTo is called with them.
        if (u1.compareTo(u2) < 0) {
            return u1 + "_" + u2;
        } else {
            return u2 + "_" + u1;
        }
    }

    @Override
    public String toString() {
        return "ChatBlockedInfo{" +
                "gameId='" + gameId + '\'' +
                ", chatBlocked=" + chatBlocked +
                ", emojiBlocked=" + emojiBlocked +
                ", isUserReported=" + isUserReported +
                ", chatBlockedKey=" + chatBlockedKeys +
                ", emojiBlockedKey=" + emojiBlockedKeys +
                '}';
    }
}
