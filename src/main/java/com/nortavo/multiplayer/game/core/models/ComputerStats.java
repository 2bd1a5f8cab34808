/*
 * Keeps result counters wi, ls, t and kt, each starting at zero, and flattens them into a map
 * whose keys are the field names.
 */
package com.nortavo.multiplayer.game.core.models;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class ComputerStats {
    private int wi = 0;
    private int ls = 0;
    private int t = 0;
    private int kt;

    public ComputerStats() {

    }

    /**
     * The int values go into the map boxed as Integer.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("wi", getWi());
        map.put("ls", getLs());
        map.put("t", getT());
        map.put("kt", getKt());
        return map;
    }

    public int getKt() {
        return kt;
    }

    public int getLs() {
        return ls;
    }

    public int getT() {
        return t;
    }

    public int getWi() {
        return wi;
    }

    public void setKt(int kt) {
        this.kt = kt;
    }

    public void setLs(int ls) {
        this.ls = ls;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setWi(int wi) {
        this.wi = wi;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints wi, ls and t; kt is left out.
        return "Win" + ":" + getWi() + " Loss" + ":" + getLs() + " Total" + ":" + getT();
    }
}
