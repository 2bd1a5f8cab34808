/*
 * Holds online-match counters wi, lo, to, ws, hws and kt, plus the public field mt, all starting
 * at zero, and flattens them into a map for storage.
 */
package com.nortavo.multiplayer.game.core.models;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class MultiplayerStats {
    private int wi ;
    private int lo;
    private int to;
    private int ws ;
    private int hws ;
    private int kt;

    public int mt;

    public MultiplayerStats() {

    }
     /**
      * Keys are the field names. hws is not written, and mt is read directly because it has no
      * getter.
      */
     public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("ws", getWs());
        map.put("wi", getWi());
        map.put("lo", getLo());
        map.put("to", getTo());
        map.put("kt", getKt());

        map.put("mt",mt);
        return map;
    }

    public int getHws() {
        return hws;
    }

    public int getKt() {
        return kt;
    }

    public int getLo() {
        return lo;
    }

    public int getTo() {
        return to;
    }

    public int getWi() {
        return wi;
    }

    public int getWs() {
        return ws;
    }

    public void setHws(int hws) {
        this.hws = hws;
    }

    public void setKt(int kt) {
        this.kt = kt;
    }

    public void setLo(int lo) {
        this.lo = lo;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public void setWi(int wi) {
        this.wi = wi;
    }

    public void setWs(int ws) {
        this.ws = ws;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints wi, lo, to and ws only.
        return "Win" + ":" + getWi() + " Loss" + ":" + getLo() + " Total" + ":" + getTo() + " Win Streak" + ":" + getWs();
    }
}
