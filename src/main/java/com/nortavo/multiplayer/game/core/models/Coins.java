/*
 * Holds a coin total tc, which starts at 5000, and a counter d, which starts at 0, and flattens
 * both into a map under the keys tc and d.
 */
package com.nortavo.multiplayer.game.core.models;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class Coins {
    private long tc = 5000;
    private int d = 0;

    public Coins() {
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("tc", getTc());
        map.put("d", getD());
        return map;
    }

    public int getD() {
        return d;
    }

    public long getTc() {
        return tc;
    }

    public void setD(int d) {
        this.d = d;
    }

    public void setTc(long tc) {
        this.tc = tc;
    }

    @NonNull
    @Override
    public String toString() {
        return "TotalCoin" + ":" + getTc() + " Day" + ":" + getD();
    }
}
