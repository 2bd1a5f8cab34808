/*
 * Mutable settings for a game with other people: create and join flags, a random-player flag,
 * mode, colour, player count and the entry and win fees. Nothing is pre-set, so the booleans start
 * false, the fees at zero and the enum fields at null until their setters run.
 */
package com.google.android.gms.model;

public class FriendsMode {
    private boolean isCreateMode;
    private boolean isJoinMode;
    private boolean isRandomPlayer;
    private COLOR color;
    private MODE mode;
    private Player player;
    /**
     * The fees are public and are also reached through getters and setters, which read and write
     * these same fields.
     */
    public int entryFees,winFees;

    public COLOR getColor(){
        return color;
    }
    public MODE getMode() {
        return mode;
    }
    public int getEntryFees() {
        return entryFees;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Maps the player count to a fixed label, for example FOUR_PLAYER gives "FourPlayer"; if
     * setPlayer was never called, switching on the null field throws NullPointerException before
     * any case is reached.
     */
    public String getPlayerText() {
        switch (player){
            case TWO_PLAYER:
                return "TwoPlayer";
            case THREE_PLAYER:
                return "ThreePlayer";
            case FOUR_PLAYER:
                return "FourPlayer";
            default:
                return "unknown";
        }
    }

    public int getWinFees() {
        return winFees;
    }

    public boolean isCreateMode() {
        return isCreateMode;
    }

    public boolean isJoinMode() {
        return isJoinMode;
    }

    public boolean isRandomPlayer() {
        return isRandomPlayer;
    }

    public void setColor(COLOR color) {
        this.color = color;
    }

    public void setCreateMode(boolean createMode) {
        isCreateMode = createMode;
    }

    public void setEntryFees(int entryFees) {
        this.entryFees = entryFees;
    }

    public void setJoinMode(boolean joinMode) {
        isJoinMode = joinMode;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setRandomPlayer(boolean randomPlayer) {
        isRandomPlayer = randomPlayer;
    }

    public void setWinFees(int winFees) {
        this.winFees = winFees;
    }

    public enum Player{
        TWO_PLAYER,
        THREE_PLAYER,
        FOUR_PLAYER
    }
    public enum MODE{
        CREATE,
        JOIN
    }
    public enum COLOR {
        RED,
        GREEN,
        YELLOW,
        BLUE
    }
}
