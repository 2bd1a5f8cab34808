/*
 * Places and removes tokens on a board of plain spaces, updating both the space's token list and
 * the token's recorded index so the two agree.
 */
package game.board;

import app.game.LudoGame;
import ui.board.BoardLayout;

public class ClassicBoardMapping extends BoardMapping {
    private static final String TAG = "BoardMapping2" + (LudoGame.debugEnabled ? "test" : "");

    public ClassicBoardMapping() {
        super(false);
    }

    /**
     * Puts the token on its start box, records that id as its index and marks it as out of base.
     */
    public void spawnToken(Token token) {
        BoardSpace spawnSpace = getBoxById(getStartBoxId(token));
        spawnSpace.addToken(token.id);
        token.setCurrentIndex(spawnSpace.getId());
        token.base = false;
    }

    /**
     * Puts the token on the first empty space of its lane; if the offset is unknown or every lane
     * space is taken, nothing changes.
     */
    public void moveToken(Token token) {
        int[] homeBox = null;
        switch (token.offset) {
            case 0:
                homeBox = BoardLayout.lanes[3];
                break;
            case 1:
                homeBox = BoardLayout.lanes[0];
                break;
            case 2:
                homeBox = BoardLayout.lanes[1];
                break;
            case 3:
                homeBox = BoardLayout.lanes[2];
                break;
        }
        if (homeBox == null || homeBox.length <= 0) {
            return;
        }
        for (int n = 0, homeBoxLength = homeBox.length; n < homeBoxLength; n++) {
            int homeBoxId = homeBox[n];
            BoardSpace homeBoxTry = getBoxById(homeBoxId);
            if (homeBoxTry.isEmpty()) {
                homeBoxTry.addToken(token.id);
                token.setCurrentIndex(homeBoxTry.getId());
                return;
            }
        }
    }

    /**
     * Removes the token from the space at its recorded index and reports whether it was there.
     */
    public boolean captureToken(Token token) {
        int spaceId = token.getCurrentIndex();
        BoardSpace space = getBoxById(spaceId);
        if (space.hasToken(token.id)) {
            space.removeToken(token.id);
            return true;
        }
        return false;
    }

}
