/*
 * Ties a uid string and a LudoStatisticsFirestore value to a pending flag, all read and replaced
 * through plain accessors with no checks between them.
 */
package com.nortavo.multiplayer.game.core.models;

public class StatsPendingWrite {

    private String uid;
    private LudoStatisticsFirestore stats;
    private boolean pending;

    /**
     * The no-argument constructor sets uid to an empty string rather than null, while stats stays
     * null and pending stays false.
     */
    public StatsPendingWrite() {
        uid = "";
    }

    public StatsPendingWrite(String uid, boolean pending, LudoStatisticsFirestore stats) {
        this.uid = uid;
        this.pending = pending;
        this.stats = stats;
    }

    public LudoStatisticsFirestore getStats() {
        return stats;
    }

    public String getUid() {
        return uid;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setStats(LudoStatisticsFirestore stats) {
        this.stats = stats;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
