package multiplayer.control;

import game.board.BoardMapping;
import game.board.BoardSpace;
import game.board.Token;
import ui.board.BoardLayout;

/**
 * The online board: every space is a SpecialBoardSpace. Token positions come from the match
 * state as BoardLayout ids.
 */
public class Board extends BoardMapping {

    public Board() {
        super(true);
    }

    public BoardSpace getSpace(int id) {
        return getBoxById(id);
    }

    public int resolveIndex(int steps, Token token) {
        return getBoxIdFromMovedSpace(steps, token);
    }

    public int spawnIndex(Token token) {
        return getStartBoxId(token);
    }

    /**
     * Adds the token to the space with this id and sets it as the token's index.
     */
    public void placeToken(Token token, int id) {
        BoardSpace space = getBoxById(id);
        if (space != null) space.addToken(token.id);
        token.setCurrentIndex(id);
    }

    /**
     * The step count at which the token's path reaches this id, or -1 when the path does not hold
     * it (a base slot).
     */
    public int stepsToIndex(int id, Token token) {
        int[] path = BoardLayout.movedSpaceIds[(token.offset + 3) % 4];
        for (int step = 0; step < path.length; step++) {
            if (path[step] == id) return step;
        }
        return -1;
    }

    public Integer[] slotsFor(int offset) {
        int[] lane = BoardLayout.lanes[(offset + 3) % 4];
        Integer[] slots = new Integer[lane.length];
        for (int i = 0; i < lane.length; i++) slots[i] = lane[i];
        return slots;
    }
}
