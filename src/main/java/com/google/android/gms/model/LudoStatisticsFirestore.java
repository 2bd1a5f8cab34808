/*
 * Same statistics layout as LudoStatistics plus a Coins record and a timestamp in milliseconds,
 * with a toString that prints unset parts instead of failing on them.
 */
package com.google.android.gms.model;

public class LudoStatisticsFirestore {
    private ComputerStats easyStats;
    private ComputerStats normalStats;
    private ComputerStats hardStats;
    private MultiplayerStats multiplayerStats,multiplayerStats4;
    private Coins coins;
    private long timestamp;
    /**
     * Stamps the current time, so an object filled in through setters still carries its creation
     * moment unless setT replaces it.
     */
    public LudoStatisticsFirestore() {
        timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Fields are joined by string concatenation, so unset parts print as "null" rather than
        // throwing.
        return "LudoStatisticsFirestore{" +
                "e=" + easyStats +
                ", n=" + normalStats +
                ", h=" + hardStats +
                ", ms=" + multiplayerStats +
                ", ms4=" + multiplayerStats4 +
                ", c=" + coins +
                ", t=" + timestamp +
                '}';
    }

    /**
     * Takes easy, normal, hard, multiplayer, coins and timestamp in that order; multiplayerStats4
     * has no parameter and stays null until setMs4 is called.
     */
    public LudoStatisticsFirestore(ComputerStats e, ComputerStats n, ComputerStats h, MultiplayerStats ms, Coins c,long t) {
        this.easyStats =e;
        this.normalStats =n;
        this.hardStats =h;
        this.multiplayerStats =ms;
        this.coins =c;
        this.timestamp =t;
    }

    public Coins getC() {
        return coins;
    }

    public ComputerStats getE() {
        return easyStats;
    }

    public ComputerStats getH() {
        return hardStats;
    }

    public MultiplayerStats getMs() {
        return multiplayerStats;
    }
    public MultiplayerStats getMs4() {
        return multiplayerStats4;
    }

    public ComputerStats getN() {
        return normalStats;
    }

    /**
     * Milliseconds since the epoch when stamped by the no-argument constructor; otherwise whatever
     * value was passed in.
     */
    public long getT() {
        return timestamp;
    }

    public void setC(Coins coins) {
        this.coins = coins;
    }

    public void setE(ComputerStats easyStats) {
        this.easyStats = easyStats;
    }

    public void setH(ComputerStats hardStats) {
        this.hardStats = hardStats;
    }

    public void setMs(MultiplayerStats multiplayerStats) {
        this.multiplayerStats = multiplayerStats;
    }

    public void setMs4(MultiplayerStats multiplayerStats4) {
        this.multiplayerStats4 = multiplayerStats4;
    }

    public void setN(ComputerStats normalStats) {
        this.normalStats = normalStats;
    }

    public void setT(long timestamp) {
        this.timestamp = timestamp;
    }
}
