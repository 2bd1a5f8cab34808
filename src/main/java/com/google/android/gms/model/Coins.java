/*
 * Holds a player's coin total and a day counter, which can be turned into a string-keyed map or a
 * one-line string.
 */
package com.google.android.gms.model;

import ba.j_2;

import java.util.HashMap;
import java.util.Map;

public class Coins {
    /**
     * A fresh instance starts at 5000 coins on day 0, so toMap then yields tc=5000 and d=0.
     */
    private long totalCoins=5000;
    private int day =0;

    @j_2
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("tc", getTc());
        result.put("d", getD());
        return result;
    }

    @Override
    public String toString() {
        return  "TotalCoin:" + getTc()+ " Day:"+ getD();
    }

    public int getD() {
        return day;
    }

    public long getTc() {
        return totalCoins;
    }

    public void setD(int day) {
        this.day = day;
    }

    public void setTc(long totalCoins) {
        this.totalCoins = totalCoins;
    }
}
