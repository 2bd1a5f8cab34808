/*
 * Describes one player in a game: human or computer, colour, name, the pp string passed in as
 * profilePicUrl, and a oneTokenOut flag. It also has a plState that no constructor sets, so
 * plState starts null.
 */
package com.nortavo.multiplayer.game.core.models;

public class PlayerDetails {

    public enum Plstate {
        READyTOSTART, ACTIVE, COMPLETED
    }

    public enum PLtype {
        COMPUTER, HUMAN
    }

    public enum PlColor {
        RED, GREEN, BLUE, YELLOW
    }


    /**
     * Leaves oneTokenOut false.
     */
    public PlayerDetails(PLtype plType, PlColor plColor, String plName, String profilePicUrl) {
        this.playerType = plType;
        this.playerColor = plColor;
        this.playerName = plName;
        this.pp = profilePicUrl;
    }

    public PlayerDetails(PLtype plType, PlColor plColor, String plName, String profilePicUrl, boolean oneTokenOut) {
        this.playerType = plType;
        this.playerColor = plColor;
        this.playerName = plName;
        this.pp = profilePicUrl;
        this.oneTokenOut = oneTokenOut;
    }

    /**
     * Declared after the constructors, but Java initializes it before they run, to null.
     */
    private Plstate plState;

    public Plstate getPlState() {
        return plState;
    }

    public void setPlState(Plstate plState) {
        this.plState = plState;
    }


    public PlColor playerColor;
    public PLtype playerType;
    public String playerName;
    public String pp;
    public boolean oneTokenOut;


}
