/*
 * Groups four CP values in slots p1 to p4, each null until its setter runs; nothing here checks
 * which slots are filled or links one slot to another.
 */
package com.nortavo.multiplayer.game.core.models.multiplayer;

public class COP {
    private CP p1;
    private CP p2;
    private CP p3;
    private CP p4;

    // Getter Methods

    public CP getP1() {
        return p1;
    }

    public CP getP2() {
        return p2;
    }

    public CP getP3() {
        return p3;
    }

    public CP getP4() {
        return p4;
    }

    // Setter Methods

    public void setP1(CP p1Parameter) {
        this.p1 = p1Parameter;
    }

    public void setP2(CP p2Parameter) {
        this.p2 = p2Parameter;
    }

    public void setP3(CP p3Parameter) {
        this.p3 = p3Parameter;
    }

    public void setP4(CP p4Parameter) {
        this.p4 = p4Parameter;
    }
}
