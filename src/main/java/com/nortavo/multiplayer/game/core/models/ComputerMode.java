/*
 * Describes the setup of a game against the computer: player count, difficulty, chosen colour and
 * game type, each drawn from its own nested enum. OnlineMode extends it.
 */
package com.nortavo.multiplayer.game.core.models;

public class ComputerMode {
    private Player player; //2,3,4
    private Difficulty difficulty = null; // EASY,NORMAL,HARD
    private COLOR color; //RED,GREEN,YELLOW,BLUE
    private GameType gametype; //CLASSIC,QUICK,TEAM_UP

    public enum Player {
        TWO_PLAYER, THREE_PLAYER, FOUR_PLAYER
    }

    public enum Difficulty {
        EASY, NORMAL, HARD
    }

    public enum COLOR {
        RED, GREEN, YELLOW, BLUE
    }

    public enum GameType {
        CLASSIC, QUICK, TEAM_UP
    }

    /**
     * Defaults to two players, EASY, RED and CLASSIC.
     */
    public ComputerMode() {
        this.player = Player.TWO_PLAYER;
        this.difficulty = Difficulty.EASY;
        this.color = COLOR.RED;
        this.gametype = GameType.CLASSIC;
    }

    /**
     * Unlike the no-argument constructor, this leaves difficulty null, so getDifficulty returns
     * null until setDifficulty runs.
     */
    public ComputerMode(Player player, COLOR color, GameType gametype) {
        this.player = player;
        this.color = color;
        this.gametype = gametype;
    }


    public COLOR getColor() {
        return color;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public GameType getGameType() {
        return gametype;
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

    public void setGameType(GameType gametype) {
        this.gametype = gametype;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
