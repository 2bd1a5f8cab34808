/*
 * Keeps two match id strings and treats the match as finished when they are equal.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

import java.util.Objects;

public class CurrentMatchDetail {

    private String matchId;
    private String gameOverMatchId;

    public CurrentMatchDetail() {
    }

    public CurrentMatchDetail(String mid, String gmid) {
        matchId = mid;
        gameOverMatchId = gmid;
    }

    public String getGameOverMatchId() {
        return gameOverMatchId;
    }

    public String getMatchId() {
        return matchId;
    }

    /**
     * Objects.equals makes the comparison null-safe: two null ids count as equal, so an object
     * from the no-argument constructor reports true, while "m1" against null gives false.
     */
    public boolean isGameCompleted() {
        return Objects.equals(matchId,gameOverMatchId);
    }

    public void setGameOverMatchId(String g) {
        gameOverMatchId = g;
    }

    public void setMatchId(String matchIdParam) {
        matchId = matchIdParam;
    }
}
