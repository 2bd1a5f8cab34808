package ui.board;

import game.board.BoardSpace;

/**
 * Board geometry of the 15 x 15 Ludo board. A cell id is row * 15 + column + 1, row 0 at the top.
 * Array row k belongs to token offset k + 1 and offset 0 uses row 3: row 0 GREEN (top left),
 * 1 YELLOW (top right), 2 BLUE (bottom right), 3 RED (bottom left). Paths run clockwise: 51 track
 * cells from the start cell, 5 home-column cells and the home cell.
 */
public class BoardLayout {

    /** Every cell a token can walk on: the 52 track cells, then each colour's home column and home. */
    public static final int[] mainRingIds = {
            202, 187, 172, 157, 142, 126, 125, 124, 123, 122, 121, 106, 91, 92, 93, 94, 95, 96,
            82, 67, 52, 37, 22, 7, 8, 9, 24, 39, 54, 69, 84, 100, 101, 102, 103, 104, 105, 120,
            135, 134, 133, 132, 131, 130, 144, 159, 174, 189, 204, 219, 218, 217,
            107, 108, 109, 110, 111, 112, 23, 38, 53, 68, 83, 98,
            119, 118, 117, 116, 115, 114, 203, 188, 173, 158, 143, 128
    };

    /** The four base slots of each seat. */
    public static final int[][] lanes = {
            {17, 19, 47, 49},
            {26, 28, 56, 58},
            {161, 163, 191, 193},
            {152, 154, 182, 184}
    };

    /** The first cell of each path. */
    public static final int[] startBoxIds = {92, 24, 134, 202};

    /** Each seat's path: the cell id for every step count from 0 (start cell) to 56 (home). */
    public static final int[][] movedSpaceIds = {
            {92, 93, 94, 95, 96, 82, 67, 52, 37, 22, 7, 8, 9, 24, 39, 54, 69, 84, 100, 101, 102,
                    103, 104, 105, 120, 135, 134, 133, 132, 131, 130, 144, 159, 174, 189, 204,
                    219, 218, 217, 202, 187, 172, 157, 142, 126, 125, 124, 123, 122, 121, 106,
                    107, 108, 109, 110, 111, 112},
            {24, 39, 54, 69, 84, 100, 101, 102, 103, 104, 105, 120, 135, 134, 133, 132, 131, 130,
                    144, 159, 174, 189, 204, 219, 218, 217, 202, 187, 172, 157, 142, 126, 125,
                    124, 123, 122, 121, 106, 91, 92, 93, 94, 95, 96, 82, 67, 52, 37, 22, 7, 8,
                    23, 38, 53, 68, 83, 98},
            {134, 133, 132, 131, 130, 144, 159, 174, 189, 204, 219, 218, 217, 202, 187, 172, 157,
                    142, 126, 125, 124, 123, 122, 121, 106, 91, 92, 93, 94, 95, 96, 82, 67, 52,
                    37, 22, 7, 8, 9, 24, 39, 54, 69, 84, 100, 101, 102, 103, 104, 105, 120,
                    119, 118, 117, 116, 115, 114},
            {202, 187, 172, 157, 142, 126, 125, 124, 123, 122, 121, 106, 91, 92, 93, 94, 95, 96,
                    82, 67, 52, 37, 22, 7, 8, 9, 24, 39, 54, 69, 84, 100, 101, 102, 103, 104, 105,
                    120, 135, 134, 133, 132, 131, 130, 144, 159, 174, 189, 204, 219, 218,
                    203, 188, 173, 158, 143, 128}
    };

    /** Online token fields T1-T4 (p1, offset 0), T5-T8 (p2), T9-T12 (p3), T13-T16 (p4) at base. */
    public static final int[] player1Tokens = lanes[3];
    public static final int[] player2Tokens = lanes[0];
    public static final int[] player3Tokens = lanes[1];
    public static final int[] player4Tokens = lanes[2];

    /** The start cells and the star cell eight steps along each path. */
    private static final int[] safeIds = {92, 24, 134, 202, 37, 103, 189, 123};
    private static final int[] homeIds = {112, 98, 114, 128};

    /**
     * Never null: any id that is not safe, home or a base slot, -1 included, is NORMAL.
     */
    public static BoardSpace.SpaceType getSpaceType(int id) {
        for (int safeId : safeIds) {
            if (safeId == id) return BoardSpace.SpaceType.SAFE;
        }
        for (int homeId : homeIds) {
            if (homeId == id) return BoardSpace.SpaceType.HOME;
        }
        for (int[] lane : lanes) {
            for (int slot : lane) {
                if (slot == id) return BoardSpace.SpaceType.BASE;
            }
        }
        return BoardSpace.SpaceType.NORMAL;
    }
}
