/*
 * An online mode for private rooms that records whether the user creates a room or joins one.
 */
package com.nortavo.multiplayer.game.core.models;

public class PrivateMode extends OnlineMode {
    public enum Action {CREATE, JOIN}

    /**
     * A new mode creates a room until setAction changes it.
     */
    private Action action = Action.CREATE;

    public PrivateMode() {
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
