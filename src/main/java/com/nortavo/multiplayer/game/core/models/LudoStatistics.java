/*
 * Groups computer stats e, n and h with multiplayer stats ms and ms4. No field has a default, so
 * each one stays null until its setter runs.
 */
package com.nortavo.multiplayer.game.core.models;

import androidx.annotation.NonNull;

public class LudoStatistics {
    private ComputerStats e;
    private ComputerStats n;
    private ComputerStats h;
    private MultiplayerStats ms;
    private MultiplayerStats ms4;

    @NonNull
    @Override
    public String toString() {
        // Dereferences e, n, h and ms, so all four must be set before this is called; ms4 is not
        // printed.
        return "\n Computer=>" + "Easy:" + e.toString() + " Normal:" + n.toString() + " Hard:" + h.toString() +
                "\n Multiplayer=>" + ms.toString();
    }

    public ComputerStats getE() {
        return e;
    }

    public ComputerStats getH() {
        return h;
    }

    public MultiplayerStats getMs() {
        return ms;
    }

    public MultiplayerStats getMs4() {
        return ms4;
    }

    public ComputerStats getN() {
        return n;
    }

    public void setE(ComputerStats e) {
        this.e = e;
    }

    public void setH(ComputerStats h) {
        this.h = h;
    }

    public void setMs(MultiplayerStats ms) {
        this.ms = ms;
    }

    public void setMs4(MultiplayerStats ms4) {
        this.ms4 = ms4;
    }

    public void setN(ComputerStats n) {
        this.n = n;
    }
}
