/*
 * Extends ComputerMode with a stake level; entryValues and winValues are parallel tables read by
 * position.
 */
package com.nortavo.multiplayer.game.core.models;

public class OnlineMode extends ComputerMode {
    private int index = 0;

    public static final int[] winValues = new int[]{2000, 10000, 20000, 100000, 250000};
    public static final int[] entryValues = new int[]{1000, 5000, 10000, 50000, 100000};

    public OnlineMode() {
        super(Player.TWO_PLAYER,COLOR.RED,GameType.CLASSIC);

    }

    /**
     * getEntry and getWin use their argument, not the index field. Index 1 gives entry 5000 and
     * win 10000, and any index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public int getEntry(int index) {
        return entryValues[index];
    }

    public int getIndex() {
        return index;
    }

    public int getWin(int index) {
        return winValues[index];
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
