/*
 * Describes one seat in a game: name, picture string, colour, human or computer type, play state
 * and whether one token is out.
 */
package com.google.android.gms.model;

public class PlayerDetails {
    public enum Plstate { READyTOSTART, ACTIVE,COMPLETED ; }
    public enum PLtype { COMPUTER, HUMAN ;}
    public enum PlColor{ RED, GREEN, BLUE,YELLOW ;}
    public String playerName,pp;
    public PlColor playerColor;
    public PLtype playerType;
    /**
     * Neither constructor sets this field, so it stays null until setPlState is called.
     */
    private Plstate plState;
    public boolean oneTokenOut;

    public Plstate getPlState() {
        return plState;
    }
    public void setPlState(Plstate plState) {
        this.plState = plState;
    }

    /**
     * The pic argument is stored in pp; this form leaves oneTokenOut false, while the other
     * constructor sets it from outCome.
     */
    public PlayerDetails( PLtype type, PlColor color, String playerName,String pic) {
        this.playerType = type;
        this.playerColor = color;
        this.playerName = playerName;
        this.pp = pic;
    }

    public PlayerDetails( PLtype type, PlColor color, String playerName,String pic, boolean outCome) {
        this.playerType = type;
        this.playerColor = color;
        this.playerName = playerName;
        this.pp = pic;
        this.oneTokenOut=outCome;
    }
}
