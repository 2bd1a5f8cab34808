package multiplayer.control;

import game.board.BoardSpace;

/**
 * A board space with two flags the board views keep: registered (TokenPanel) and full
 * (SnakeGameScreen), each marking a token group already added to the view's list.
 */
public class SpecialBoardSpace extends BoardSpace {
    private boolean registered;
    private boolean full;

    public SpecialBoardSpace(int id, SpaceType type) {
        super(id, type);
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }
}
