/*
 * Bundles a user id, a pending flag and a LudoStatisticsFirestore snapshot into one object.
 */
package com.google.android.gms.model;

/** @noinspection ALL*/
public class StatsPendingWrite {

    private boolean pending;
    private String uid;

    private LudoStatisticsFirestore stats;

    public StatsPendingWrite(){

        // Only uid gets a default, an empty string, so it is not null; pending starts false and
        // stats starts null.
        this.uid= "";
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
