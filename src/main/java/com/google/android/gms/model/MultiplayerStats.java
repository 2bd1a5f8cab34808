/*
 * Multiplayer counters for wins, losses, total games, current win streak and highest win streak,
 * all starting at zero.
 */
package com.google.android.gms.model;

import ba.j_2;

import java.util.HashMap;
import java.util.Map;

public class MultiplayerStats {
    private int wins=0,losses=0,total=0,winStreak=0,highWinStreak=0;

    /**
     * Uses the keys ws, wi, lo, to and hws; for example 5 wins, 2 losses, 7 total, a streak of 2
     * and a best of 4 give {ws=2, wi=5, lo=2, to=7, hws=4}.
     */
    @j_2
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("ws", getWs());
        result.put("wi", getWi());
        result.put("lo", getLo());
        result.put("to", getTo());
        result.put("hws", getHws());
        return result;
    }

    @Override
    public String toString() {
        // The highest streak is not printed.
        return  "Win:" + getWi()+ " Loss:"+ getLo() + " Total:"+ getTo()+ " Win Streak:"+ getWs();
    }

    public int getHws() {
        return highWinStreak;
    }

    public int getLo() {
        return losses;
    }

    public int getTo() {
        return total;
    }

    public int getWi() {
        return wins;
    }

    public int getWs() {
        return winStreak;
    }

    /**
     * Setters store values as given; nothing keeps the highest streak at or above the current one.
     */
    public void setHws(int highWinStreak) {
        this.highWinStreak = highWinStreak;
    }

    public void setLo(int losses) {
        this.losses = losses;
    }

    public void setTo(int total) {
        this.total = total;
    }

    public void setWi(int wins) {
        this.wins = wins;
    }

    public void setWs(int winStreak) {
        this.winStreak = winStreak;
    }
}
