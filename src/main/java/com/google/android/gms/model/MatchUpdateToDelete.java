/*
 * Pairs a game id with an updated flag; the no-argument constructor sets gameId to an empty string
 * instead of null and leaves the flag false.
 */
package com.google.android.gms.model;

public class MatchUpdateToDelete {
    private boolean isUpdated;
    private String gameId;

    public MatchUpdateToDelete(String gameId, boolean isUpdated) {
        this.gameId = gameId;
        this.isUpdated = isUpdated;
    }

    public MatchUpdateToDelete() {
        gameId="";
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }
}
