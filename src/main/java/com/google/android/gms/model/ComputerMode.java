/*
 * Mutable settings for a game against the computer: difficulty, player count and colour, each
 * pre-set so a new instance is usable without calling setters.
 */
package com.google.android.gms.model;

public class ComputerMode {
    /**
     * Defaults are EASY, TWO_PLAYER and RED; these nested enums are separate types from the
     * like-named enums in FriendsMode.
     */
    private Difficulty difficulty = Difficulty.EASY;
    private Player player=Player.TWO_PLAYER;
    private COLOR color= COLOR.RED;

    public COLOR getColor(){
        return color;
    }
    public Difficulty getDifficulty() {
        return difficulty;
    }
    public Player getPlayer() {
        return player;
    }

    public void setColor(COLOR color) {
        this.color = color;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public enum COLOR {
        RED,
        GREEN,
        YELLOW,
        BLUE
    }
    public enum Difficulty {
        EASY,
        NORMAL,
        HARD,
    }
    public enum Player{
        TWO_PLAYER,
        THREE_PLAYER,
        FOUR_PLAYER
    }
}
