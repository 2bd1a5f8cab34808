/*
 * Holds up to four player ids read from a match's WW node. In the shown tests w1 is the
 * first-place player, such as "p2", and any slot not filled stays null.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class Winners {
    private String w1, w2, w3, w4;

    public Winners() {
    }

    public String getW1() {
        return w1;
    }

    public void setW1(String w1) {
        this.w1 = w1;
    }

    public String getW2() {
        return w2;
    }

    public void setW2(String w2) {
        this.w2 = w2;
    }

    public String getW3() {
        return w3;
    }

    public void setW3(String w3) {
        this.w3 = w3;
    }

    public String getW4() {
        return w4;
    }

    public void setW4(String w4) {
        this.w4 = w4;
    }
}
