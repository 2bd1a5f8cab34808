/*
 * Pairs a Coins value and a LudoStatistics value behind the short accessors getC/setC and
 * getLs/setLs.
 */
package com.google.android.gms.model;

/** @noinspection ALL*/
public class StatsFirebaseDb {

    private Coins coins;

    private LudoStatistics ludoStatistics;

    public Coins getC() {
        return coins;
    }

    public LudoStatistics getLs() {
        return ludoStatistics;
    }

    public void setC(Coins coins) {
        this.coins = coins;
    }

    public void setLs(LudoStatistics ludoStatistics) {
        this.ludoStatistics = ludoStatistics;
    }
}
