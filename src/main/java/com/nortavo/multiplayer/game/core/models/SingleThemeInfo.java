/*
 * Holds one boolean flag and two int counters, and toMap flattens them into a string-keyed map
 * whose keys "s", "tp" and "wp" match the field names.
 */
package com.nortavo.multiplayer.game.core.models;

import java.util.HashMap;
import java.util.Map;

public class SingleThemeInfo {

    private boolean s;
    private int tp;
    private int wp;

    public SingleThemeInfo() {
    }

    /**
     * Builds a new HashMap on each call, so changing the returned map leaves this object
     * untouched; the boolean and ints go in autoboxed.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> mp = new HashMap<>();
        mp.put("s", isS());
        mp.put("tp", getTp());
        mp.put("wp", getWp());
        return mp;
    }

    public SingleThemeInfo(boolean sel, int tp, int wp) {
        s = sel;
        this.tp = tp;
        this.wp = wp;
    }

    public int getTp() {
        return tp;
    }

    public int getWp() {
        return wp;
    }

    public boolean isS() {
        return s;
    }

    public void setS(boolean selectedParam) {
        s = selectedParam;
    }

    public void setTp(int totalPointsParam) {
        tp = totalPointsParam;
    }

    public void setWp(int winPointsParam) {
        wp = winPointsParam;
    }
}
