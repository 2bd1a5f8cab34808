/*
 * Aggregates all stored statistics into one object: computer results in e, n and h, two
 * multiplayer records, coins and snake stats. toMap flattens it into nested maps by calling each
 * part's own toMap. t holds a time in epoch milliseconds and is not written by toMap.
 */
package com.nortavo.multiplayer.game.core.models;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class LudoStatisticsFirestore {
    private ComputerStats e;
    private ComputerStats n;
    private ComputerStats h;
    private MultiplayerStats ms;
    private MultiplayerStats ms4;
    private Coins c;
    /**
     * Public, with no getter or setter, and left out of toString.
     */
    public SnakeStats s;
    private long t;


    /**
     * Creates c, ms, ms4 and s but leaves e, n and h null; set them before calling toMap.
     */
    public LudoStatisticsFirestore() {
        this.t = System.currentTimeMillis();
        this.c=new Coins();
        this.ms = new MultiplayerStats();
        this.ms4 = new MultiplayerStats();
        this.s=new SnakeStats();
    }

    /**
     * Calls toMap on every field, so c, ms, ms4, e, n, h and s must all be non-null here.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("c", c.toMap());
        map.put("ms", ms.toMap());
        map.put("ms4", ms4.toMap());
        map.put("e", e.toMap());
        map.put("n", n.toMap());
        map.put("h", h.toMap());
        map.put("s",s.toMap());
        return map;
    }

    /**
     * Leaves ms4 and s null, so both must be assigned before toMap.
     */
    public LudoStatisticsFirestore(ComputerStats e, ComputerStats n, ComputerStats h, MultiplayerStats ms, Coins c, long t) {
        this.e = e;
        this.n = n;
        this.h = h;
        this.ms = ms;
        this.c = c;
        this.t = t;
    }

    public Coins getC() {
        return c;
    }

    public ComputerStats getE() {
        return e;
    }

    public ComputerStats getH() {
        return h;
    }

    public MultiplayerStats getMs() {
        return ms;
    }

    public MultiplayerStats getMs4() {
        return ms4;
    }

    public ComputerStats getN() {
        return n;
    }

    public long getT() {
        return t;
    }

    public void setC(Coins c) {
        this.c = c;
    }

    public void setE(ComputerStats e) {
        this.e = e;
    }

    public void setH(ComputerStats h) {
        this.h = h;
    }

    public void setMs(MultiplayerStats ms) {
        this.ms = ms;
    }

    public void setMs4(MultiplayerStats ms4) {
        this.ms4 = ms4;
    }

    public void setN(ComputerStats n) {
        this.n = n;
    }

    public void setT(long t) {
        this.t = t;
    }

    @NonNull
    @Override
    public String toString() {
        return "LudoStatisticsFirestore{" +
                "e=" + e +
                ", n=" + n +
                ", h=" + h +
                ", ms=" + ms +
                ", ms4=" + ms4 +
                ", c=" + c +
                ", t=" + t +
                '}';
    }
}
