/*
 * Win, loss and total counters for one computer difficulty, all starting at zero, exported through
 * toMap or toString.
 */
package com.google.android.gms.model;

import ba.j_2;

import java.util.HashMap;
import java.util.Map;

public class ComputerStats {
    private int wins =0;
    private int losses=0;
    private int total=0;

    /**
     * Keys are short: wins under "wi", losses under "ls" and total under "t", so a 3-1 record over
     * 4 games gives {wi=3, ls=1, t=4}.
     */
    @j_2
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("wi", getWi());
        result.put("ls", getLs());
        result.put("t", getT());
        return result;
    }

    @Override
    public String toString() {
        return  "Win:" + getWi()+ " Loss:"+ getLs() + " Total:"+ getT();
    }

    public int getLs() {
        return losses;
    }

    public int getT() {
        return total;
    }

    public int getWi() {
        return wins;
    }

    public void setLs(int losses) {
        this.losses = losses;
    }

    public void setT(int total) {
        this.total = total;
    }

    public void setWi(int wins) {
        this.wins = wins;
    }

}
