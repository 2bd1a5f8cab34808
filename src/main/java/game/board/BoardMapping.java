/*
 * Builds the board as lists of spaces, one ring plus four lanes, from the ids and types in
 * BoardLayout, and answers lookups for a token. A token's offset picks its row in each BoardLayout
 * table: offset 1 uses row 0, 2 uses row 1, 3 uses row 2 and 0 uses row 3, so for offset 0 every
 * lookup reads the last row. getBoxById is the shared lookup that getFreeSpaceId and subclasses
 * use to reach the live space objects, whose token lists hold the board state.
 */
package game.board;

import app.common.ToastHelper;
import com.badlogic.gdx.Gdx;
import multiplayer.control.SpecialBoardSpace;
import ui.board.BoardLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BoardMapping {
    /**
     * Spaces built from BoardLayout.mainRingIds, kept in that order.
     */
    protected List<BoardSpace> mainRing = new ArrayList<>();
    /**
     * lane0Spaces to lane3Spaces hold the spaces built from BoardLayout.lanes rows 0 to 3
     * respectively.
     */
    protected List<BoardSpace> lane0Spaces = new ArrayList<>();
    protected List<BoardSpace> lane1Spaces = new ArrayList<>();
    protected List<BoardSpace> lane2Spaces = new ArrayList<>();
    protected List<BoardSpace> lane3Spaces = new ArrayList<>();
    /**
     * initBoxes runs from this constructor, so an override executes before any subclass field
     * initializers and must not depend on them.
     */
    public BoardMapping(boolean useSpecial) {
        initBoxes(useSpecial);

    }
    protected void initBoxes(boolean useSpecial) {
        for (int i = 0; i < BoardLayout.mainRingIds.length; i++) {
            int id = BoardLayout.mainRingIds[i];
            BoardSpace.SpaceType type = BoardLayout.getSpaceType(id);
            // useSpecial chooses SpecialBoardSpace over plain BoardSpace for every space built
            // here; ClassicBoardMapping passes false.
            BoardSpace space = useSpecial ? new SpecialBoardSpace(id, type) : new BoardSpace(id, type);
            mainRing.add(space);
        }

        for (int lane = 0; lane < BoardLayout.lanes.length; lane++) {
            for (int i = 0; i < BoardLayout.lanes.length; i++) {
                int id = BoardLayout.lanes[lane][i];
                BoardSpace.SpaceType type = BoardLayout.getSpaceType(id);
                BoardSpace space;
                // The lane index picks which list receives the space, so ids from lanes[2] end up
                // in lane2Spaces.
                switch (lane){
                    case 0:
                         space=  useSpecial ? new SpecialBoardSpace(id, type) : new BoardSpace(id, type);
                        lane0Spaces.add(space);
                        break;
                    case 1:
                         space=  useSpecial ? new SpecialBoardSpace(id, type) : new BoardSpace(id, type);
                        lane1Spaces.add(space);
                        break;
                    case 2:
                         space=  useSpecial ? new SpecialBoardSpace(id, type) : new BoardSpace(id, type);
                        lane2Spaces.add(space);
                        break;
                    case 3:
                         space=  useSpecial ? new SpecialBoardSpace(id, type) : new BoardSpace(id, type);
                        lane3Spaces.add(space);
                        break;
                }

            }
        }

    }

    /**
     * Returns the id of the first empty space in the token's lane, scanning in BoardLayout order,
     * or -1 when the offset is outside 0 to 3 or every space holds a token. GameController uses it
     * as the destination for a captured token.
     */
    public int getFreeSpaceId(Token token) {
int[] lane = null;
switch (token.offset) {
    case 1:
        lane = BoardLayout.lanes[0];
        break;
    case 2:
        lane = BoardLayout.lanes[1];
        break;
    case 3:
        lane = BoardLayout.lanes[2];
        break;

    case 0:
        lane = BoardLayout.lanes[3];
        break;

}
        if (lane!=null&&lane.length > 0) {
            for (int n = 0, laneLength = lane.length; n < laneLength; n++) {
                int spaceId = lane[n];
                BoardSpace space = getBoxById(spaceId);
                if (space.isEmpty()) {
                    return space.getId();
                }
            }
        }
        return -1;



    }

    /**
     * Maps the token's offset to its start box id by the same row rule as the lanes; any other
     * offset gives -1.
     */
    public int getStartBoxId(Token token) {
        int spawnId = -1;

        switch (token.offset) {
            case 1:
                spawnId = BoardLayout.startBoxIds[0];
                break;
            case 2:
                spawnId = BoardLayout.startBoxIds[1];
                break;
            case 3:
                spawnId = BoardLayout.startBoxIds[2];
                break;

            case 0:
                spawnId = BoardLayout.startBoxIds[3];
                break;


        }
        return spawnId;
    }

    /**
     * Translates a token's step count into a board id through its row of movedSpaceIds; for
     * example, offset 2 and 5 steps reads movedSpaceIds[1][5]. A step past the row's end or a
     * negative step is caught, reported with a toast and gives -1, as does an unknown offset, so
     * callers can read -1 as off the board.
     */
    public int getBoxIdFromMovedSpace(int movedSpace, Token token) {
        try {
            if (token.offset == 0) {
                return BoardLayout.movedSpaceIds[3][movedSpace];
            }else  if (token.offset == 1) {
                return BoardLayout.movedSpaceIds[0][movedSpace];
            }else   if (token.offset == 2) {
                return BoardLayout.movedSpaceIds[1][movedSpace];
            }else   if (token.offset == 3) {
                return BoardLayout.movedSpaceIds[2][movedSpace];
            }

            return -1;

        } catch (ArrayIndexOutOfBoundsException exception) {
            ToastHelper.getInstance().showLongToast("BoardMappingSupper", "getBoxIdFromMovedSpace::ArrayIndexOutOfBoundsException=>" + exception.getMessage());
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast("BoardMappingSupper", "getBoxIdFromMovedSpace::Exception=>" + e.getMessage());
        }
        return -1;
    }

    /**
     * Searches the ring first, then lanes 2, 1, 0 and 3, and returns the first space with the id;
     * an id found nowhere, such as -1, is logged and yields null.
     */
    public BoardSpace getBoxById(int id) {
        for (BoardSpace space : mainRing) {
            if (space.getId() == id) return space;
        }
        for (BoardSpace space : lane2Spaces) {
            if (space.getId() == id) return space;
        }
        for (BoardSpace space : lane1Spaces) {
            if (space.getId() == id) return space;
        }
        for (BoardSpace space : lane0Spaces) {
            if (space.getId() == id) return space;
        }
        for (BoardSpace space : lane3Spaces) {
            if (space.getId() == id) return space;
        }
        Gdx.app.log("Ludo", "BrdMapping.getBoxWhoHave:" + id);
        return null;

    }
}
