/*
 * Pairs a Coins value with a LudoStatistics value behind plain getters and setters; both are null
 * until their setters run, and no method here acts on them.
 */
package com.nortavo.multiplayer.game.core.models;

public class StatsFirebaseDb {

    private Coins c;

    private LudoStatistics ls;

    public Coins getC() {
        return c;
    }

    public LudoStatistics getLs() {
        return ls;
    }

    public void setC(Coins coins) {
        this.c = coins;
    }

    public void setLs(LudoStatistics ludoStatistics) {
        this.ls = ludoStatistics;
    }

}
