/*
 * Holds a user's Snakes & Ladders counters and turns them into a flat map.
 */
package com.nortavo.multiplayer.game.core.models;

import java.util.HashMap;
import java.util.Map;

public class SnakeStats {
    // total games, wins, losses, ladders climbed, snake bites
    public int t, w, l, ld, sk;

    public SnakeStats() {
    }

    /**
     * The keys are the field names, and the values are the counts boxed as Integers.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("t", t);
        map.put("w", w);
        map.put("l", l);
        map.put("ld", ld);
        map.put("sk", sk);
        return map;
    }
}
