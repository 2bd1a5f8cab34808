/*
 * Runs the dice and move rules for a token race on squares up to 100, with three fixed board
 * layouts. rollDice draws a face into diceValue and rollHistory. buildMoves then turns each of a
 * player's tokens into a Move using that same value, so a roll must come before moves are built.
 * filterMovable and dedupeByTarget narrow that list. The layout set with setBoardType decides
 * which square tables the spawn, special, normalize, localize and target lookups read: spawn
 * squares normalize to a higher square, and special squares localize to a lower one.
 */
package game.board;

import model.MoveType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class BoardGame {

    /**
     * Last face drawn by rollDice. buildMove and canMove both read it, so it holds until the next
     * roll.
     */
    private int diceValue;
    /**
     * Faces kept across rolls for the six check. It is cleared only on a reroll or by
     * clearRollHistory.
     */
    private final List<Integer> rollHistory = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Result buffer of filterMovable: the same list instance is returned and refilled on every
     * call.
     */
    private final List<Move> movable = new ArrayList<>();
    private final List<Move> pendingMoves = new ArrayList<>();
    private int turnCount = 0;
    private BoardLayout boardType = BoardLayout.Board1;
    /**
     * Face-to-weight table for faces 1 to 6, read only when a player has all four tokens at base
     * or finished.
     */
    private final Map<Integer, Integer> faceWeights;


    public BoardGame() {
        rollHistory.clear();
        faceWeights = buildFaceWeights();
    }

    private boolean isSafeSquare(Token token) {
        return boardType != BoardLayout.Board1 ? boardType == BoardLayout.Board1 : false;
    }

    /**
     * Weight 1 for faces 1 to 5 and 2 for face 6, total 7, so a weighted roll gives six with
     * chance 2/7 and each other face 1/7.
     */
    private Map buildFaceWeights() {
        Map newMap = new HashMap();
        for (int i = 1; i < 7; ++i)
            if (i == 6) newMap.put(i, 2);
            else newMap.put(i, 1);
        return newMap;
    }

    /**
     * Counts adjacent 6,6 pairs anywhere in the history and stops at two. [6,6,6] has pairs at
     * positions 0 and 1 and returns true, and so does [6,6,2,6,6], while [6,6,3] has one pair and
     * returns false.
     */
    private boolean hasRepeatedSixes() {
        int pairs = 0;
        for (int i = 0; i < rollHistory.size() - 1; i++) {
            if (rollHistory.get(i) == 6 && rollHistory.get(i) == rollHistory.get(i + 1)) {
                pairs++;
                if (pairs >= 2) return true;
            }
        }
        return false;
    }

    /**
     * True when at least one unfinished token would stay within the board with the current
     * diceValue; a null player gives false. Tokens still at base are counted too, using their
     * current index.
     */
    private boolean hasMovableToken(Player player) {
        int count = 0;
        if (player != null) {
            Token[] tokens = player.getTokens();
            for (Token t : tokens) {
                if (!t.finished && canMove(t)) count++;
            }
        }
        return count >= 1;
    }

    private boolean isKillSquare(Token token) {
        return boardType != BoardLayout.Board1 ? boardType == BoardLayout.Board1 : false;
    }

    /**
     * For a Board1 special square, lists squares that start with the token's own square and end at
     * the square localizeBoard1 maps it to (36 ends at 19). Any other square gives an empty list.
     */
    private List<Integer> board1Targets(Token token) {
        List<Integer> targets = new ArrayList<>();
        int index = token.getCurrentIndex();
        switch (index) {
            case 36: {
                targets.addAll(Arrays.asList(36, 24, 17, 18, 19));
                break;
            }
            case 78: {
                targets.addAll(Arrays.asList(78, 62, 61));
                break;
            }
            case 87: {
                targets.addAll(Arrays.asList(87, 73, 68, 53, 49, 31));
                break;
            }
            case 93: {
                targets.addAll(Arrays.asList(93, 89, 72, 71));
                break;
            }
            case 98: {
                targets.addAll(Arrays.asList(98, 84, 76, 65, 56, 45, 35, 34, 33, 28, 13, 9));
                break;
            }
        }
        return targets;
    }

    /**
     * Same shape as board1Targets: the list starts at the token's square and ends at
     * localizeBoard2's result, e.g. 58 ends at 6.
     */
    private List<Integer> board2Targets(Token token) {
        List<Integer> targets = new ArrayList<>();
        int index = token.getCurrentIndex();
        switch (index) {
            case 32: {
                targets.addAll(Arrays.asList(32, 28, 13, 14, 15));
                break;
            }
            case 58: {
                targets.addAll(Arrays.asList(58, 44, 37, 24, 25, 15, 6));
                break;
            }
            case 84: {
                targets.addAll(Arrays.asList(84, 76, 65, 55, 47));
                break;
            }
            case 93: {
                targets.addAll(Arrays.asList(93, 89, 72, 71));
                break;
            }
            case 97: {
                targets.addAll(Arrays.asList(97, 83, 82));
                break;
            }
        }
        return targets;
    }

    /**
     * Same shape again; 55 ends at 19, as localizeBoard3 gives.
     */
    private List<Integer> board3Targets(Token token) {
        List<Integer> targets = new ArrayList<>();
        int index = token.getCurrentIndex();
        switch (index) {
            case 25: {
                targets.addAll(Arrays.asList(25, 15, 6, 7));
                break;
            }
            case 51: {
                targets.addAll(Arrays.asList(51, 49, 32, 33, 34));
                break;
            }
            case 55: {
                targets.addAll(Arrays.asList(55, 56, 45, 36, 37, 23, 19));
                break;
            }
            case 78: {
                targets.addAll(Arrays.asList(78, 64, 57, 56, 55, 47));
                break;
            }
            case 87: {
                targets.addAll(Arrays.asList(87, 73, 74, 75, 65));
                break;
            }
            case 97: {
                targets.addAll(Arrays.asList(97, 83, 82));
                break;
            }
        }
        return targets;
    }

    // The bound is drawn once before the loop.
    private int rollWeighted(Map<Integer, Integer> map) {
        int sum = 0, i = 1;
        // Walks faces from 1 upward, adding weights until the running sum passes bound. Keys must
        // run 1, 2, 3 without gaps, or map.get returns null and unboxing throws. With the default
        // weights, bound 0 stops after face 1 and returns 1, while bound 5 or 6 ends only once
        // face 6 adds 2 for a sum of 7, returning 6.
        int bound = random.nextInt(totalWeight(map));
        while (sum <= bound) {
            sum += map.get(i);
            i++;
        }
        // The loop always runs at least once, so i - 1 is at least 1; the result is still raised
        // to 1.
        return Math.max(1, i - 1);
    }

    /**
     * Builds a Move for one token from the current diceValue. Finished tokens are UNMOVABLE. A
     * base token spawns only on 1 or 6, landing at its index plus the roll. Any other token moves
     * only if canMove keeps it within 100. destIndex is set only for moves that are not UNMOVABLE.
     */
    private Move buildMove(Token token) {
        Move newMove = new Move();
        newMove.sourceIndex = token.getCurrentIndex();
        newMove.tokenId = token.id;
        newMove.color = token.color;
        newMove.steps = diceValue;
        if (token.finished) {
            newMove.moveType = MoveType.UNMOVABLE;
        } else if (token.base) {
            if (diceValue == 6 || diceValue == 1) {
                newMove.moveType = MoveType.SPAWN;
                newMove.destIndex = newMove.sourceIndex + diceValue;
            } else {
                newMove.moveType = MoveType.UNMOVABLE;
            }
        } else if (canMove(token)) {
            if (isKillSquare(token)) {
                newMove.moveType = MoveType.KILL;
            } else if (isSafeSquare(token)) {
                newMove.moveType = MoveType.SAFE;
            } else {
                newMove.moveType = MoveType.NORMAL;
            }
            newMove.destIndex = newMove.sourceIndex + diceValue;
        } else {
            newMove.moveType = MoveType.UNMOVABLE;
        }
        return newMove;
    }

    /**
     * Must come out positive, since Random.nextInt throws on a bound of zero or less.
     */
    private int totalWeight(Map<Integer, Integer> map) {
        int total = 0;
        for (Integer key : map.keySet()) {
            total += map.get(key);
        }
        return total;
    }

    /**
     * Dispatches on the current layout; a null layout gives false.
     */
    public boolean isSpawnSquare(int globalIndex) {
        if (boardType == BoardLayout.Board1) return isBoard1SpawnSquare(globalIndex);
        else if (boardType == BoardLayout.Board2) return isBoard2SpawnSquare(globalIndex);
        else if (boardType == BoardLayout.Board3) return isBoard3SpawnSquare(globalIndex);
        return false;
    }

    public boolean isSpecialSquare(int globalIndex) {
        if (boardType == BoardLayout.Board1) return isBoard1SpecialSquare(globalIndex);
        else if (boardType == BoardLayout.Board2) return isBoard2SpecialSquare(globalIndex);
        else if (boardType == BoardLayout.Board3) return isBoard3SpecialSquare(globalIndex);
        return false;
    }

    /**
     * Draws one face into diceValue and may grant an extra turn. A player with every token at base
     * or finished gets the weighted die. A null player skips both checks and gets a plain 1 to 6.
     */
    public void rollDice(Player player) {
        // After more than two turns without a move the roll is forced to 6. That six is still
        // added to the history and can be replaced by the reroll below.
        if (player != null && player.getNoMoveCount() > 2) diceValue = 6;
        else if (hasFourTokensParked(player)) diceValue = rollWeighted(faceWeights);
        else diceValue = random.nextInt(6) + 1;
        rollHistory.add(diceValue);
        // Too many sixes in a row: reroll without a six
        if (hasRepeatedSixes()) {
            // Restarting the history with the reroll stops the old sixes from counting. The reroll
            // is 1 to 5, so it never grants the extra turn below.
            rollHistory.clear();
            diceValue = random.nextInt(5) + 1;
            rollHistory.add(diceValue);
        }
        // The extra-turn flag is only ever set to true here, never cleared.
        if (diceValue == 6 && hasMovableToken(player) && player != null) {
            player.setExtraTurn(true);
        }
    }

    /**
     * Keeps moves whose type is not UNMOVABLE, in input order, and also empties pendingMoves. The
     * returned list is the internal buffer, so the next call clears and refills what the caller
     * holds. A move with a null moveType throws.
     */
    public List<Move> filterMovable(List<Move> moves) {
        movable.clear();
        pendingMoves.clear();
        for (Move move : moves) {
            if (!move.moveType.equals(MoveType.UNMOVABLE)) movable.add(move);
        }
        return movable;
    }

    /**
     * Maps a spawn square of the current layout to its higher partner; 12 goes to 86 on every
     * layout. Other squares, and any square under a null layout, are returned unchanged.
     */
    public int normalizeSquare(int globalIndex) {
        if (boardType == BoardLayout.Board1) return normalizeBoard1(globalIndex);
        else if (boardType == BoardLayout.Board2) return normalizeBoard2(globalIndex);
        else if (boardType == BoardLayout.Board3) return normalizeBoard3(globalIndex);
        return globalIndex;
    }

    /**
     * Gives one Move per token in token order, UNMOVABLE ones included, so diceValue must already
     * be rolled. A null player, or one built without a color, throws NullPointerException.
     */
    public List<Move> buildMoves(Player player) {
        List<Move> moves = new ArrayList<>();
        Token[] tokens = player.getTokens();
        for (Token token : tokens) {
            moves.add(buildMove(token));
        }
        return moves;
    }

    /**
     * Maps a special square to its lower partner, e.g. 36 to 19 on Board1, which is also the last
     * entry targetsFor gives for that square. Other squares pass through unchanged.
     */
    public int localizeSquare(int globalIndex) {
        if (boardType == BoardLayout.Board1) return localizeBoard1(globalIndex);
        else if (boardType == BoardLayout.Board2) return localizeBoard2(globalIndex);
        else if (boardType == BoardLayout.Board3) return localizeBoard3(globalIndex);
        return globalIndex;
    }

    /**
     * Unlike the other dispatchers, a null layout returns null rather than a default.
     */
    public List<Integer> targetsFor(Token token) {
        if (boardType == BoardLayout.Board1) return board1Targets(token);
        else if (boardType == BoardLayout.Board2) return board2Targets(token);
        else if (boardType == BoardLayout.Board3) return board3Targets(token);
        return null;
    }

    /**
     * Keeps the first move for each destIndex, in input order, compared with Objects.equals. The
     * size check adds the first move, and the noneMatch test then finds it, so it is not added
     * twice. Destinations 5, 5, 7 keep the first and third moves.
     */
    public List<Move> dedupeByTarget(List<Move> moves) {
        List<Move> targets = new ArrayList<>();
        for (Move m : moves) {
            if (targets.size() == 0) targets.add(m);
            if (targets.stream().noneMatch(t -> Objects.equals(t.destIndex, m.destIndex))) targets.add(m);
        }
        return targets;
    }

    /**
     * The same squares as the switch keys of board1Targets and localizeBoard1.
     */
    private boolean isBoard1SpecialSquare(int globalIndex) {
        return globalIndex == 36 || globalIndex == 78 || globalIndex == 87 || globalIndex == 93 || globalIndex == 98;
    }

    /**
     * The same squares as the keys of normalizeBoard2.
     */
    private boolean isBoard2SpawnSquare(int globalIndex) {
        return globalIndex == 12 || globalIndex == 18 || globalIndex == 52 || globalIndex == 60;
    }

    private boolean isBoard2SpecialSquare(int globalIndex) {
        return globalIndex == 32 || globalIndex == 58 || globalIndex == 84 || globalIndex == 93 || globalIndex == 97;
    }

    private boolean isBoard3SpawnSquare(int globalIndex) {
        return globalIndex == 12 || globalIndex == 26 || globalIndex == 39 || globalIndex == 61;
    }

    private boolean isBoard3SpecialSquare(int globalIndex) {
        return globalIndex == 25 || globalIndex == 51 || globalIndex == 55 || globalIndex == 78 || globalIndex == 87 || globalIndex == 97;
    }

    /**
     * True when index plus diceValue lies in 0 to 100 inclusive. At index 97 a roll of 4 gives 101
     * and fails, while a roll of 3 reaches exactly 100.
     */
    private boolean canMove(Token token) {
        int target = token.getCurrentIndex() + diceValue;
        return target >= 0 && target <= 100;
    }

    private int normalizeBoard1(int globalIndex) {
        switch (globalIndex) {
            case 12:
                return 86;
            case 37:
                return 56;
            case 39:
                return 77;
            case 71:
                return 92;
            default:
                return globalIndex;
        }
    }

    private int localizeBoard1(int globalIndex) {
        switch (globalIndex) {
            case 87:
                return 31;
            case 36:
                return 19;
            case 93:
                return 71;
            case 78:
                return 61;
            case 98:
                return 9;
            default:
                return globalIndex;
        }
    }

    private int normalizeBoard2(int globalIndex) {
        switch (globalIndex) {
            case 12:
                return 86;
            case 18:
                return 56;
            case 52:
                return 73;
            case 60:
                return 79;
            default:
                return globalIndex;
        }
    }

    private int localizeBoard2(int globalIndex) {
        switch (globalIndex) {
            case 32:
                return 15;
            case 58:
                return 6;
            case 84:
                return 47;
            case 93:
                return 71;
            case 97:
                return 82;
            default:
                return globalIndex;
        }
    }

    private int normalizeBoard3(int globalIndex) {
        switch (globalIndex) {
            case 12:
                return 86;
            case 26:
                return 45;
            case 39:
                return 77;
            case 61:
                return 82;
            default:
                return globalIndex;
        }
    }

    private int localizeBoard3(int globalIndex) {
        switch (globalIndex) {
            case 25:
                return 7;
            case 51:
                return 34;
            case 55:
                return 19;
            case 78:
                return 47;
            case 87:
                return 65;
            case 97:
                return 82;
            default:
                return globalIndex;
        }
    }

    /**
     * True when finished and at-base tokens total exactly 4, e.g. 2 finished and 2 at base; a null
     * player gives false.
     */
    private boolean hasFourTokensParked(Player player) {
        return player != null ? ((player.countFinished() + player.countAtBase()) == 4) : false;
    }

    private boolean isBoard1SpawnSquare(int globalIndex) {
        return globalIndex == 12 || globalIndex == 37 || globalIndex == 39 || globalIndex == 71;
    }

    /**
     * Switches every square lookup at once and leaves the dice state as it is.
     */
    public void setBoardType(BoardLayout boardType) {
        this.boardType = boardType;
    }

    /**
     * Resets the six streak, which otherwise resets only on a reroll.
     */
    public void clearRollHistory() {
        rollHistory.clear();
    }

    /**
     * Pre-increments, so the first call returns 1.
     */
    public int nextTurn() {
        return ++turnCount;
    }

    public int getDiceValue() {
        return diceValue;
    }

    public enum BoardLayout {Board1, Board2, Board3}

}
