/*
 * Keeps one client's copy of a four-seat dice-and-token board game in step with a shared PM
 * object. Its getT1 to getT16 hold the board index of sixteen tokens, four per player id from p1
 * to p4. updateState stores that object, builds local Token objects on a new game, then parses any
 * move string from getCm() and passes it to the TokenListener; syncTokens later copies positions
 * back onto the tokens. A turn runs rollDice, setDiceResult, getMyMoves or getMovesFor,
 * filterLegalMoves, then playMove or playAutoMove, which write positions and build moveLog, and
 * markMoveSent, which stores moveLog through setCm. completeMove updates a local token's flags and
 * may return a follow-up KILL move for a captured token, while hasExtraTurn reads the flags the
 * roll and move steps set. updateState must run first, since nearly every step reads the state or
 * the tokens it creates.
 */
package multiplayer.control;

import com.badlogic.gdx.Gdx;
import com.nortavo.multiplayer.game.core.models.multiplayer.PM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import game.board.BoardSpace;
import game.board.Move;
import game.board.Token;
import model.MoveType;
import model.PlayerColor;
import ui.board.BoardLayout;

/**
 * Two player ids drive the lookups. playerId is fixed at construction and used by getMyMoves and
 * sendToBase. The string from getCu() on the state is used by occupiesCell, resetCapturedPiece and
 * the home and base counts.
 */
public class MultiController {

    /**
     * completeMove calls onTokenSafe and onTokenHome. updateState calls onMoveApplied with the move parsed from
     * getCm().
     */
    public interface TokenListener {
        void onTokenSafe();
        void onTokenHome();
        void onMoveApplied(Move tm);
    }

    private TokenListener listener;
    private PM pm;
    /**
     * Value produced by the last rollDice. setDiceResult compares against it to decide whether the
     * newest rollHistory entry needs overwriting.
     */
    private int rolledValue;
    /**
     * Step count that move classification uses: toMove, isOnBoard, canKill, landsOnHome and
     * isOnSafeSpace all add it to a token's stepCount. It is set only through setDiceResult, so
     * those methods see stale steps if that call is skipped.
     */
    private int moveSteps;
    /**
     * Follow-up move built by completeMove; reset to null at the start of each completeMove call,
     * so it only reflects the latest one.
     */
    private Move capturedMove;
    long elapsedTime;

    private final List<Object> moveBuffer = new ArrayList<>();
    /**
     * Rolls since the last reset, oldest first. rollDice appends, setDiceResult can overwrite the
     * newest entry, and hasExtraTurn clears it whenever no extra turn is granted, so it only spans
     * one chain of extra turns.
     */
    private final List<Integer> rollHistory = new ArrayList<>();

    private int playerCount = 0;
    /**
     * Expected to be one of p1 to p4, the ids collectPlayerPieces and getPlayerIndex match; any
     * other value gives this client an empty token list.
     */
    private String playerId = "";
    /**
     * Built by playMove as "tokenId,steps,source,dest,typeCode", plus ",slot,tokenId" after a
     * kill. It is null until the first move after updateState.
     */
    private String moveLog = null;
    /**
     * Tokens in the order syncPieces adds them during a new game. The update path of syncPieces
     * reads them back by list position, so position k must hold token k plus 1.
     */
    private List<Token> pieces = new ArrayList<>(16);
    private List<Integer> pieceIndexes = new ArrayList<>(16);
    private List<Token> pieceBuffer = new ArrayList<>(16);
    private boolean diceRolled = false;
    private Random random = new Random();
    private List<Move> movableMoves = new ArrayList<>();
    private List<Move> unmovableMoves = new ArrayList<>();
    private boolean won = false;
    /**
     * Set from outside through setNoMoveCount; once it exceeds 2, rollDice returns a six without
     * drawing.
     */
    private int noMoveCount = 0;
    private int turnIndex = -1;
    /**
     * rolledSix, pendingKill and pendingHome are the reasons hasExtraTurn grants another roll.
     * rolledSix comes from updateRolledSix, the other two from playMove and playAutoMove, and
     * parseMove clears the last two.
     */
    private boolean rolledSix = false;
    private boolean pendingKill = false;
    private boolean pendingHome = false;
    /**
     * Written through setNoMove; while true, hasExtraTurn refuses any extra turn. advanceTurn
     * clears it.
     */
    private boolean turnBlocked = false;

    /**
     * Created by the private constructor and final. All space lookups, index resolution, spawn
     * cells and base slots come from it.
     */
    private final Board board;
    private boolean diceRollAllowed;
    /**
     * Seat of this client, expected in 0 to 3. getColorAfterSteps starts its walk here.
     */
    private int startSeat;
    private PlayerColor color;
    /**
     * Relative weight per die face, keyed 1 to 6. rollDice uses it only when every token of the
     * getCu() group is at home or at base.
     */
    private Map<Integer, Integer> diceWeights;
    long timestamp;

    /**
     * Chains to the private constructor first so the board exists before anything else. color and
     * startSeat must be set before syncPieces runs, because getColorAfterSteps reads them.
     */
    public MultiController(int playerCount, String id, PlayerColor color, int start) {
        this();
        this.playerId = id;
        this.playerCount = playerCount;
        this.startSeat = start;
        this.color = color;
        this.diceWeights = buildDiceWeights();
    }

    /**
     * Linear search by token id. Returns null when no token with that id has been created yet, for
     * example before updateState has run with newGame true.
     */
    private Token findPiece(int id) {
        for (Token p : pieces) {
            if (p.id == id) return p;
        }
        return null;
    }

    /**
     * Sums every weight. The default map from buildDiceWeights gives 1+1+1+1+1+2 = 7. A total of 0
     * would make Random.nextInt throw IllegalArgumentException in pickWeightedRoll.
     */
    private int totalWeight(Map<Integer, Integer> map) {
        int sum = 0;
        for (int k : map.keySet()) sum += map.get(k);
        return sum;
    }

    /**
     * Tells whether any token outside the group named by getCu() sits on cell, so tokens of that
     * group never count. For getCu() p2 it checks tokens 1 to 4 and 9 to 16. Unset positions are
     * skipped. A missing state or an unknown getCu() value gives false.
     */
    private boolean occupiesCell(int cell, Token exclude) {
        PM pm = getState();
        if (pm == null) return false;
        int hits = 0;

        switch (pm.getCu()) {
            case "p1":
                if (pm.getT5() != null && pm.getT5() == cell) hits++;
                if (pm.getT6() != null && pm.getT6() == cell) hits++;
                if (pm.getT7() != null && pm.getT7() == cell) hits++;
                if (pm.getT8() != null && pm.getT8() == cell) hits++;
                if (pm.getT9() != null && pm.getT9() == cell) hits++;
                if (pm.getT10() != null && pm.getT10() == cell) hits++;
                if (pm.getT11() != null && pm.getT11() == cell) hits++;
                if (pm.getT12() != null && pm.getT12() == cell) hits++;
                if (pm.getT13() != null && pm.getT13() == cell) hits++;
                if (pm.getT14() != null && pm.getT14() == cell) hits++;
                if (pm.getT15() != null && pm.getT15() == cell) hits++;
                if (pm.getT16() != null && pm.getT16() == cell) hits++;
                break;
            case "p2":
                if (pm.getT1() != null && pm.getT1() == cell) hits++;
                if (pm.getT2() != null && pm.getT2() == cell) hits++;
                if (pm.getT3() != null && pm.getT3() == cell) hits++;
                if (pm.getT4() != null && pm.getT4() == cell) hits++;
                if (pm.getT9() != null && pm.getT9() == cell) hits++;
                if (pm.getT10() != null && pm.getT10() == cell) hits++;
                if (pm.getT11() != null && pm.getT11() == cell) hits++;
                if (pm.getT12() != null && pm.getT12() == cell) hits++;
                if (pm.getT13() != null && pm.getT13() == cell) hits++;
                if (pm.getT14() != null && pm.getT14() == cell) hits++;
                if (pm.getT15() != null && pm.getT15() == cell) hits++;
                if (pm.getT16() != null && pm.getT16() == cell) hits++;
                break;
            case "p3":
                if (pm.getT1() != null && pm.getT1() == cell) hits++;
                if (pm.getT2() != null && pm.getT2() == cell) hits++;
                if (pm.getT3() != null && pm.getT3() == cell) hits++;
                if (pm.getT4() != null && pm.getT4() == cell) hits++;

                if (pm.getT5() != null && pm.getT5() == cell) hits++;
                if (pm.getT6() != null && pm.getT6() == cell) hits++;
                if (pm.getT7() != null && pm.getT7() == cell) hits++;
                if (pm.getT8() != null && pm.getT8() == cell) hits++;
                if (pm.getT13() != null && pm.getT13() == cell) hits++;
                if (pm.getT14() != null && pm.getT14() == cell) hits++;
                if (pm.getT15() != null && pm.getT15() == cell) hits++;
                if (pm.getT16() != null && pm.getT16() == cell) hits++;
                break;
            case "p4":
                if (pm.getT1() != null && pm.getT1() == cell) hits++;
                if (pm.getT2() != null && pm.getT2() == cell) hits++;
                if (pm.getT3() != null && pm.getT3() == cell) hits++;
                if (pm.getT4() != null && pm.getT4() == cell) hits++;

                if (pm.getT5() != null && pm.getT5() == cell) hits++;
                if (pm.getT6() != null && pm.getT6() == cell) hits++;
                if (pm.getT7() != null && pm.getT7() == cell) hits++;
                if (pm.getT8() != null && pm.getT8() == cell) hits++;

                if (pm.getT9() != null && pm.getT9() == cell) hits++;
                if (pm.getT10() != null && pm.getT10() == cell) hits++;
                if (pm.getT11() != null && pm.getT11() == cell) hits++;
                if (pm.getT12() != null && pm.getT12() == cell) hits++;
                break;
        }

        // A single token of another group on the cell is enough for true.
        return hits > 0;
    }

    /**
     * Classifies the cell the token would reach: stepCount plus moveSteps is turned into a board
     * index by resolveIndex for this token, then looked up in BoardLayout. Example: stepCount 10
     * and moveSteps 3 give resolveIndex(13, p).
     */
    private boolean isOnSafeSpace(Token p) {
        int dir = p.stepCount + moveSteps;
        BoardSpace.SpaceType type = BoardLayout.getSpaceType(board.resolveIndex(dir, p));
        return type.equals(BoardSpace.SpaceType.SAFE);
    }

    /**
     * Faces 1 to 5 get weight 1 and face 6 gets weight 2, so a weighted roll gives six with
     * probability 2/7 instead of 1/6. Keys must run from 1 without gaps, because pickWeightedRoll
     * reads them in order starting at 1.
     */
    private Map buildDiceWeights() {
        Map<Integer, Integer> weights = new HashMap<>();
        Integer id;
        for (int i = 1; i < 7; i++) {
            id = i;
            if (i == 6) weights.put(id, 2);
            else weights.put(id, 1);
        }
        return weights;
    }

    /**
     * With newGame true, it creates one token for each set position, ids 1 to 16, and places each
     * through board.placeToken. Otherwise it copies each set position onto the existing token at
     * list index id minus 1 and recomputes its flags through updatePieceState. Colors come from
     * getColorAfterSteps with the same offset the token receives. The update path assumes the
     * new-game pass created every token, since a missing one shifts later list positions.
     */
    private void syncPieces(PM meta, boolean newGame) {
        Token p;
        if (meta.getT1() != null) {
            if (newGame) {
                p = new Token(1, getColorAfterSteps(0), 0);
                board.placeToken(p, meta.getT1());
                pieces.add(p);
            } else {
                p = pieces.get(0);
                p.setCurrentIndex(meta.getT1());
                updatePieceState(p);
            }
        }

        if (meta.getT2() != null) {
            if (newGame) {
                p = new Token(2, getColorAfterSteps(0), 0);
                board.placeToken(p, meta.getT2());
                pieces.add(p);
            } else {
                p = pieces.get(1);
                p.setCurrentIndex(meta.getT2());
                updatePieceState(p);
            }
        }

        if (meta.getT3() != null) {
            if (newGame) {
                p = new Token(3, getColorAfterSteps(0), 0);
                board.placeToken(p, meta.getT3());
                pieces.add(p);
            } else {
                p = pieces.get(2);
                p.setCurrentIndex(meta.getT3());
                updatePieceState(p);
            }
        }

        if (meta.getT4() != null) {
            if (newGame) {
                p = new Token(4, getColorAfterSteps(0), 0);
                board.placeToken(p, meta.getT4());
                pieces.add(p);
            } else {
                p = pieces.get(3);
                p.setCurrentIndex(meta.getT4());
                updatePieceState(p);
            }
        }

        if (meta.getT5() != null) {
            if (newGame) {
                // Tokens 5 to 8 use offset 2 in a two-player game and 1 otherwise, so the two
                // players sit at seats 0 and 2. getPlayerIndex and sendToBase follow the same
                // mapping.
                int offset = (playerCount == 2) ? 2 : 1;
                p = new Token(5, getColorAfterSteps(offset), offset);
                board.placeToken(p, meta.getT5());
                pieces.add(p);
            } else {
                p = pieces.get(4);
                p.setCurrentIndex(meta.getT5());
                updatePieceState(p);
            }
        }

        if (meta.getT6() != null) {
            if (newGame) {
                int offset = (playerCount == 2) ? 2 : 1;
                p = new Token(6, getColorAfterSteps(offset), offset);
                board.placeToken(p, meta.getT6());
                pieces.add(p);
            } else {
                p = pieces.get(5);
                p.setCurrentIndex(meta.getT6());
                updatePieceState(p);
            }
        }

        if (meta.getT7() != null) {
            if (newGame) {
                int offset = (playerCount == 2) ? 2 : 1;
                p = new Token(7, getColorAfterSteps(offset), offset);
                board.placeToken(p, meta.getT7());
                pieces.add(p);
            } else {
                p = pieces.get(6);
                p.setCurrentIndex(meta.getT7());
                updatePieceState(p);
            }
        }

        if (meta.getT8() != null) {
            if (newGame) {
                int offset = (playerCount == 2) ? 2 : 1;
                p = new Token(8, getColorAfterSteps(offset), offset);
                board.placeToken(p, meta.getT8());
                pieces.add(p);
            } else {
                p = pieces.get(7);
                p.setCurrentIndex(meta.getT8());
                updatePieceState(p);
            }
        }

        if (meta.getT9() != null) {
            if (newGame) {
                // Tokens 9 to 12 always use offset 2, the same seat tokens 5 to 8 take in a
                // two-player game.
                p = new Token(9, getColorAfterSteps(2), 2);
                board.placeToken(p, meta.getT9());
                pieces.add(p);
            } else {
                p = pieces.get(8);
                p.setCurrentIndex(meta.getT9());
                updatePieceState(p);
            }
        }

        if (meta.getT10() != null) {
            if (newGame) {
                p = new Token(10, getColorAfterSteps(2), 2);
                board.placeToken(p, meta.getT10());
                pieces.add(p);
            } else {
                p = pieces.get(9);
                p.setCurrentIndex(meta.getT10());
                updatePieceState(p);
            }
        }

        if (meta.getT11() != null) {
            if (newGame) {
                p = new Token(11, getColorAfterSteps(2), 2);
                board.placeToken(p, meta.getT11());
                pieces.add(p);
            } else {
                p = pieces.get(10);
                p.setCurrentIndex(meta.getT11());
                updatePieceState(p);
            }
        }

        if (meta.getT12() != null) {
            if (newGame) {
                p = new Token(12, getColorAfterSteps(2), 2);
                board.placeToken(p, meta.getT12());
                pieces.add(p);
            } else {
                p = pieces.get(11);
                p.setCurrentIndex(meta.getT12());
                updatePieceState(p);
            }
        }

        if (meta.getT13() != null) {
            if (newGame) {
                // Tokens 13 to 16 always use offset 3, the seat getPlayerIndex gives p4.
                p = new Token(13, getColorAfterSteps(3), 3);
                board.placeToken(p, meta.getT13());
                pieces.add(p);
            } else {
                p = pieces.get(12);
                p.setCurrentIndex(meta.getT13());
                updatePieceState(p);
            }
        }

        if (meta.getT14() != null) {
            if (newGame) {
                p = new Token(14, getColorAfterSteps(3), 3);
                board.placeToken(p, meta.getT14());
                pieces.add(p);
            } else {
                p = pieces.get(13);
                p.setCurrentIndex(meta.getT14());
                updatePieceState(p);
            }
        }

        if (meta.getT15() != null) {
            if (newGame) {
                p = new Token(15, getColorAfterSteps(3), 3);
                board.placeToken(p, meta.getT15());
                pieces.add(p);
            } else {
                p = pieces.get(14);
                p.setCurrentIndex(meta.getT15());
                updatePieceState(p);
            }
        }

        if (meta.getT16() != null) {
            if (newGame) {
                p = new Token(16, getColorAfterSteps(3), 3);
                board.placeToken(p, meta.getT16());
                pieces.add(p);
            } else {
                p = pieces.get(15);
                p.setCurrentIndex(meta.getT16());
                updatePieceState(p);
            }
        }
    }

    /**
     * Uses the same cell classification as completeMove, but stepCount is recomputed from the
     * index, so it also works for positions not reached through completeMove. Any type other than
     * base, safe or home locks the token. A null space leaves the token unchanged.
     */
    private void updatePieceState(Token p) {
        // The cell at the token's current index sets the flags; a null space leaves the token as
        // it was.
        BoardSpace bs = board.getSpace(p.getCurrentIndex());

        if (bs != null) {
            if (bs.getType().equals(BoardSpace.SpaceType.BASE)) {
                p.base = true;
                // A token at base restarts from zero. This matches toMove, which only moves base
                // tokens on a six and sends them to spawnIndex.
                p.stepCount = 0;
                p.selectable = false;
            } else if (bs.getType().equals(BoardSpace.SpaceType.SAFE)) {
                p.selectable = true;
                p.base = false;
                p.finished = false;
                // stepsToIndex turns the absolute index back into the per-token step count that
                // toMove and isOnBoard add moveSteps to.
                p.stepCount = board.stepsToIndex(p.getCurrentIndex(), p);
            } else if (bs.getType().equals(BoardSpace.SpaceType.HOME)) {
                p.selectable = false;
                p.base = false;
                p.finished = true;
                p.stepCount = board.stepsToIndex(p.getCurrentIndex(), p);
            } else {
                // Every cell type other than base, safe or home ends here.
                p.selectable = false;
                p.base = false;
                p.finished = false;
                p.locked = true;
                p.stepCount = board.stepsToIndex(p.getCurrentIndex(), p);
            }
        }
    }

    /**
     * Same target computation as isOnSafeSpace. It is true when the resolved cell is a HOME space,
     * and toMove makes that a HOME move unless canKill matched first.
     */
    private boolean landsOnHome(Token p) {
        int dir = p.stepCount + moveSteps;
        BoardSpace.SpaceType type = BoardLayout.getSpaceType(board.resolveIndex(dir, p));
        return type.equals(BoardSpace.SpaceType.HOME);
    }

    /**
     * A capture needs a target cell of any type but SAFE holding at least one token outside the
     * getCu() group. Example: a token reaching a non-safe cell shared with a token of another
     * group gives true; the same meeting on a SAFE cell gives false.
     */
    private boolean canKill(Token p) {
        int dir = p.stepCount + moveSteps;
        int i = board.resolveIndex(dir, p);

        BoardSpace.SpaceType type = BoardLayout.getSpaceType(i);
        if (type.equals(BoardSpace.SpaceType.SAFE)) return false;

        return occupiesCell(i, p);
    }

    private boolean isRisky(Token t) {
        return false;
    }

    /**
     * The step total must be strictly below the ring length chosen by offset: offset 0 uses
     * movedSpaceIds[3], 1 uses movedSpaceIds[0], 2 uses movedSpaceIds[1] and 3 uses movedSpaceIds[2]. Any other offset returns
     * false, which makes the token UNMOVABLE in toMove.
     */
    private boolean isOnBoard(Token p) {
        // Example: offset 3 with stepCount 40 and moveSteps 5 gives next 45, which passes only if
        // movedSpaceIds[2] holds more than 45 entries.
        int next = p.stepCount + moveSteps;
        switch (p.offset) {
            case 0:
                if (next < BoardLayout.movedSpaceIds[3].length) return true;
                break;
            case 1:
                if (next < BoardLayout.movedSpaceIds[0].length) return true;
                break;
            case 2:
                if (next < BoardLayout.movedSpaceIds[1].length) return true;
                break;
            case 3:
                if (next < BoardLayout.movedSpaceIds[2].length) return true;
                break;
        }
        return false;
    }

    /**
     * Returns a captured token to a free base slot of its own group. It scans the tokens outside
     * playerId's group, in id order, for one at destIndex, so a mover of that group already
     * written to destIndex by playMove is not picked. op is the victim group's seat offset, using
     * the same mapping as syncPieces. Nothing changes when no such token sits on destIndex,
     * leaving op at -1.
     */
    private void sendToBase(int destIndex) {
        if (getState() == null) return;
        getState().getCu();

        int killedTokenId = -1;
        int op = -1;
        List<Integer> baseSlots = new ArrayList(4);
        Integer[] exitSlots;

        // looked up by this controller's own player id
        switch (playerId) {
            case "p1":
                if (getState().getT5() != null && getState().getT5() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 5;
                } else if (getState().getT6() != null && getState().getT6() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 6;
                } else if (getState().getT7() != null && getState().getT7() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 7;
                } else if (getState().getT8() != null && getState().getT8() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 8;
                } else if (getState().getT9() != null && getState().getT9() == destIndex) {
                    op = 2;
                    killedTokenId = 9;
                } else if (getState().getT10() != null && getState().getT10() == destIndex) {
                    op = 2;
                    killedTokenId = 10;
                } else if (getState().getT11() != null && getState().getT11() == destIndex) {
                    op = 2;
                    killedTokenId = 11;
                } else if (getState().getT12() != null && getState().getT12() == destIndex) {
                    op = 2;
                    killedTokenId = 12;
                } else if (getState().getT13() != null && getState().getT13() == destIndex) {
                    op = 3;
                    killedTokenId = 13;
                } else if (getState().getT14() != null && getState().getT14() == destIndex) {
                    op = 3;
                    killedTokenId = 14;
                } else if (getState().getT15() != null && getState().getT15() == destIndex) {
                    op = 3;
                    killedTokenId = 15;
                } else if (getState().getT16() != null && getState().getT16() == destIndex) {
                    op = 3;
                    killedTokenId = 16;
                }
                break;
            case "p2":
                if (getState().getT1() != null && getState().getT1() == destIndex) {
                    op = 0;
                    killedTokenId = 1;
                } else if (getState().getT2() != null && getState().getT2() == destIndex) {
                    op = 0;
                    killedTokenId = 2;
                } else if (getState().getT3() != null && getState().getT3() == destIndex) {
                    op = 0;
                    killedTokenId = 3;
                } else if (getState().getT4() != null && getState().getT4() == destIndex) {
                    op = 0;
                    killedTokenId = 4;
                } else if (getState().getT9() != null && getState().getT9() == destIndex) {
                    op = 2;
                    killedTokenId = 9;
                } else if (getState().getT10() != null && getState().getT10() == destIndex) {
                    op = 2;
                    killedTokenId = 10;
                } else if (getState().getT11() != null && getState().getT11() == destIndex) {
                    op = 2;
                    killedTokenId = 11;
                } else if (getState().getT12() != null && getState().getT12() == destIndex) {
                    op = 2;
                    killedTokenId = 12;
                } else if (getState().getT13() != null && getState().getT13() == destIndex) {
                    op = 3;
                    killedTokenId = 13;
                } else if (getState().getT14() != null && getState().getT14() == destIndex) {
                    op = 3;
                    killedTokenId = 14;
                } else if (getState().getT15() != null && getState().getT15() == destIndex) {
                    op = 3;
                    killedTokenId = 15;
                } else if (getState().getT16() != null && getState().getT16() == destIndex) {
                    op = 3;
                    killedTokenId = 16;
                }
                break;
            case "p3":
                if (getState().getT1() != null && getState().getT1() == destIndex) {
                    op = 0;
                    killedTokenId = 1;
                } else if (getState().getT2() != null && getState().getT2() == destIndex) {
                    op = 0;
                    killedTokenId = 2;
                } else if (getState().getT3() != null && getState().getT3() == destIndex) {
                    op = 0;
                    killedTokenId = 3;
                } else if (getState().getT4() != null && getState().getT4() == destIndex) {
                    op = 0;
                    killedTokenId = 4;
                } else if (getState().getT5() != null && getState().getT5() == destIndex) {
                    op = 1;
                    killedTokenId = 5;
                } else if (getState().getT6() != null && getState().getT6() == destIndex) {
                    op = 1;
                    killedTokenId = 6;
                } else if (getState().getT7() != null && getState().getT7() == destIndex) {
                    op = 1;
                    killedTokenId = 7;
                } else if (getState().getT8() != null && getState().getT8() == destIndex) {
                    op = 1;
                    killedTokenId = 8;
                } else if (getState().getT13() != null && getState().getT13() == destIndex) {
                    op = 3;
                    killedTokenId = 13;
                } else if (getState().getT14() != null && getState().getT14() == destIndex) {
                    op = 3;
                    killedTokenId = 14;
                } else if (getState().getT15() != null && getState().getT15() == destIndex) {
                    op = 3;
                    killedTokenId = 15;
                } else if (getState().getT16() != null && getState().getT16() == destIndex) {
                    op = 3;
                    killedTokenId = 16;
                }
                break;
            case "p4":
                if (getState().getT1() != null && getState().getT1() == destIndex) {
                    op = 0;
                    killedTokenId = 1;
                } else if (getState().getT2() != null && getState().getT2() == destIndex) {
                    op = 0;
                    killedTokenId = 2;
                } else if (getState().getT3() != null && getState().getT3() == destIndex) {
                    op = 0;
                    killedTokenId = 3;
                } else if (getState().getT4() != null && getState().getT4() == destIndex) {
                    op = 0;
                    killedTokenId = 4;
                } else if (getState().getT5() != null && getState().getT5() == destIndex) {
                    op = 1;
                    killedTokenId = 5;
                } else if (getState().getT6() != null && getState().getT6() == destIndex) {
                    op = 1;
                    killedTokenId = 6;
                } else if (getState().getT7() != null && getState().getT7() == destIndex) {
                    op = 1;
                    killedTokenId = 7;
                } else if (getState().getT8() != null && getState().getT8() == destIndex) {
                    op = 1;
                    killedTokenId = 8;
                } else if (getState().getT9() != null && getState().getT9() == destIndex) {
                    op = 2;
                    killedTokenId = 9;
                } else if (getState().getT10() != null && getState().getT10() == destIndex) {
                    op = 2;
                    killedTokenId = 10;
                } else if (getState().getT11() != null && getState().getT11() == destIndex) {
                    op = 2;
                    killedTokenId = 11;
                } else if (getState().getT12() != null && getState().getT12() == destIndex) {
                    op = 2;
                    killedTokenId = 12;
                }
                break;
        }

        // Positions of the victim's whole group, so a slot already held by one of its tokens is
        // not chosen.
        switch (op) {
            case 0:
                baseSlots.add(getState().getT1());
                baseSlots.add(getState().getT2());
                baseSlots.add(getState().getT3());
                baseSlots.add(getState().getT4());
                break;
            case 1:
                baseSlots.add(getState().getT5());
                baseSlots.add(getState().getT6());
                baseSlots.add(getState().getT7());
                baseSlots.add(getState().getT8());
                break;
            case 2:
                // In a two-player game tokens 5 to 8 carry offset 2, so their positions are read
                // instead of those of tokens 9 to 12.
                if (playerCount == 2) {
                    baseSlots.add(getState().getT5());
                    baseSlots.add(getState().getT6());
                    baseSlots.add(getState().getT7());
                    baseSlots.add(getState().getT8());
                } else {
                    baseSlots.add(getState().getT9());
                    baseSlots.add(getState().getT10());
                    baseSlots.add(getState().getT11());
                    baseSlots.add(getState().getT12());
                }
                break;
            case 3:
                baseSlots.add(getState().getT13());
                baseSlots.add(getState().getT14());
                baseSlots.add(getState().getT15());
                baseSlots.add(getState().getT16());
                break;
        }

        // op above -1 means a victim was found and a slot must be chosen.
        if (op > -1) {
            //get the first available spot to set killed token back
            exitSlots = board.slotsFor(op);
            int nfs = exitSlots.length;
            int availableSlot = -1;
            // The loop takes the first slot from board.slotsFor(op) that no group token holds.
            // Example: slots 100, 101, 102, 103 with the group holding 100 stop at 101.
            for (int i=0;i<nfs;i++) {
                availableSlot = exitSlots[i];
                if (!baseSlots.contains(availableSlot)) {
                    break;
                }
            }
            if (availableSlot > -1) {
                // moveLog must already hold the move prefix that playMove or playAutoMove sets; on
                // a null moveLog the += would start the string with the text null.
                moveLog += "," + availableSlot + "," + killedTokenId;
                // Only the state is written; the victim's local Token is not touched here, and
                // syncTokens is the path in this class that copies the state back onto it.
                setPieceToken(killedTokenId, availableSlot);
            }
        }
    }

    // Writes a token's board index into the player meta
    private void setPieceToken(int tokenId, int index) {
        // Ids outside 1 to 16 reach default and change nothing. getState() must be non-null, as it
        // is dereferenced without a check.
        switch (tokenId) {
            case 1:
                getState().setT1(index);
                break;
            case 2:
                getState().setT2(index);
                break;
            case 3:
                getState().setT3(index);
                break;
            case 4:
                getState().setT4(index);
                break;
            case 5:
                getState().setT5(index);
                break;
            case 6:
                getState().setT6(index);
                break;
            case 7:
                getState().setT7(index);
                break;
            case 8:
                getState().setT8(index);
                break;
            case 9:
                getState().setT9(index);
                break;
            case 10:
                getState().setT10(index);
                break;
            case 11:
                getState().setT11(index);
                break;
            case 12:
                getState().setT12(index);
                break;
            case 13:
                getState().setT13(index);
                break;
            case 14:
                getState().setT14(index);
                break;
            case 15:
                getState().setT15(index);
                break;
            case 16:
                getState().setT16(index);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same victim search, slot choice and moveLog suffix as sendToBase, but the group
     * left out of the search is the one named by getCu() rather than playerId. It returns at once
     * when no state is set.
     */
    private void resetCapturedPiece(int destIndex) {
        if (getState() == null) return;

        int killedTokenId = -1;
        int op = -1;
        List<Integer> baseSlots = new ArrayList(4);
        Integer[] exitSlots;

        switch (getState().getCu()) {
            case "p1":
                if (getState().getT5() != null && getState().getT5() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 5;
                } else if (getState().getT6() != null && getState().getT6() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 6;
                } else if (getState().getT7() != null && getState().getT7() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 7;
                } else if (getState().getT8() != null && getState().getT8() == destIndex) {
                    op = (playerCount == 2) ? 2 : 1;
                    killedTokenId = 8;
                } else if (getState().getT9() != null && getState().getT9() == destIndex) {
                    op = 2;
                    killedTokenId = 9;
                } else if (getState().getT10() != null && getState().getT10() == destIndex) {
                    op = 2;
                    killedTokenId = 10;
                } else if (getState().getT11() != null && getState().getT11() == destIndex) {
                    op = 2;
                    killedTokenId = 11;
                } else if (getState().getT12() != null && getState().getT12() == destIndex) {
                    op = 2;
                    killedTokenId = 12;
                } else if (getState().getT13() != null && getState().getT13() == destIndex) {
                    op = 3;
                    killedTokenId = 13;
                } else if (getState().getT14() != null && getState().getT14() == destIndex) {
                    op = 3;
                    killedTokenId = 14;
                } else if (getState().getT15() != null && getState().getT15() == destIndex) {
                    op = 3;
                    killedTokenId = 15;
                } else if (getState().getT16() != null && getState().getT16() == destIndex) {
                    op = 3;
                    killedTokenId = 16;
                }
                break;
            case "p2":
                if (getState().getT1() != null && getState().getT1() == destIndex) {
                    op = 0;
                    killedTokenId = 1;
                } else if (getState().getT2() != null && getState().getT2() == destIndex) {
                    op = 0;
                    killedTokenId = 2;
                } else if (getState().getT3() != null && getState().getT3() == destIndex) {
                    op = 0;
                    killedTokenId = 3;
                } else if (getState().getT4() != null && getState().getT4() == destIndex) {
                    op = 0;
                    killedTokenId = 4;
                } else if (getState().getT9() != null && getState().getT9() == destIndex) {
                    op = 2;
                    killedTokenId = 9;
                } else if (getState().getT10() != null && getState().getT10() == destIndex) {
                    op = 2;
                    killedTokenId = 10;
                } else if (getState().getT11() != null && getState().getT11() == destIndex) {
                    op = 2;
                    killedTokenId = 11;
                } else if (getState().getT12() != null && getState().getT12() == destIndex) {
                    op = 2;
                    killedTokenId = 12;
                } else if (getState().getT13() != null && getState().getT13() == destIndex) {
                    op = 3;
                    killedTokenId = 13;
                } else if (getState().getT14() != null && getState().getT14() == destIndex) {
                    op = 3;
                    killedTokenId = 14;
                } else if (getState().getT15() != null && getState().getT15() == destIndex) {
                    op = 3;
                    killedTokenId = 15;
                } else if (getState().getT16() != null && getState().getT16() == destIndex) {
                    op = 3;
                    killedTokenId = 16;
                }
                break;
            case "p3":
                if (getState().getT1() != null && getState().getT1() == destIndex) {
                    op = 0;
                    killedTokenId = 1;
                } else if (getState().getT2() != null && getState().getT2() == destIndex) {
                    op = 0;
                    killedTokenId = 2;
                } else if (getState().getT3() != null && getState().getT3() == destIndex) {
                    op = 0;
                    killedTokenId = 3;
                } else if (getState().getT4() != null && getState().getT4() == destIndex) {
                    op = 0;
                    killedTokenId = 4;
                } else if (getState().getT5() != null && getState().getT5() == destIndex) {
                    op = 1;
                    killedTokenId = 5;
                } else if (getState().getT6() != null && getState().getT6() == destIndex) {
                    op = 1;
                    killedTokenId = 6;
                } else if (getState().getT7() != null && getState().getT7() == destIndex) {
                    op = 1;
                    killedTokenId = 7;
                } else if (getState().getT8() != null && getState().getT8() == destIndex) {
                    op = 1;
                    killedTokenId = 8;
                } else if (getState().getT13() != null && getState().getT13() == destIndex) {
                    op = 3;
                    killedTokenId = 13;
                } else if (getState().getT14() != null && getState().getT14() == destIndex) {
                    op = 3;
                    killedTokenId = 14;
                } else if (getState().getT15() != null && getState().getT15() == destIndex) {
                    op = 3;
                    killedTokenId = 15;
                } else if (getState().getT16() != null && getState().getT16() == destIndex) {
                    op = 3;
                    killedTokenId = 16;
                }
                break;
            case "p4":
                if (getState().getT1() != null && getState().getT1() == destIndex) {
                    op = 0;
                    killedTokenId = 1;
                } else if (getState().getT2() != null && getState().getT2() == destIndex) {
                    op = 0;
                    killedTokenId = 2;
                } else if (getState().getT3() != null && getState().getT3() == destIndex) {
                    op = 0;
                    killedTokenId = 3;
                } else if (getState().getT4() != null && getState().getT4() == destIndex) {
                    op = 0;
                    killedTokenId = 4;
                } else if (getState().getT5() != null && getState().getT5() == destIndex) {
                    op = 1;
                    killedTokenId = 5;
                } else if (getState().getT6() != null && getState().getT6() == destIndex) {
                    op = 1;
                    killedTokenId = 6;
                } else if (getState().getT7() != null && getState().getT7() == destIndex) {
                    op = 1;
                    killedTokenId = 7;
                } else if (getState().getT8() != null && getState().getT8() == destIndex) {
                    op = 1;
                    killedTokenId = 8;
                } else if (getState().getT9() != null && getState().getT9() == destIndex) {
                    op = 2;
                    killedTokenId = 9;
                } else if (getState().getT10() != null && getState().getT10() == destIndex) {
                    op = 2;
                    killedTokenId = 10;
                } else if (getState().getT11() != null && getState().getT11() == destIndex) {
                    op = 2;
                    killedTokenId = 11;
                } else if (getState().getT12() != null && getState().getT12() == destIndex) {
                    op = 2;
                    killedTokenId = 12;
                }
                break;
        }

        switch (op) {
            case 0:
                baseSlots.add(getState().getT1());
                baseSlots.add(getState().getT2());
                baseSlots.add(getState().getT3());
                baseSlots.add(getState().getT4());
                break;
            case 1:
                baseSlots.add(getState().getT5());
                baseSlots.add(getState().getT6());
                baseSlots.add(getState().getT7());
                baseSlots.add(getState().getT8());
                break;
            case 2:
                if (playerCount == 2) {
                    baseSlots.add(getState().getT5());
                    baseSlots.add(getState().getT6());
                    baseSlots.add(getState().getT7());
                    baseSlots.add(getState().getT8());
                } else {
                    baseSlots.add(getState().getT9());
                    baseSlots.add(getState().getT10());
                    baseSlots.add(getState().getT11());
                    baseSlots.add(getState().getT12());
                }
                break;
            case 3:
                baseSlots.add(getState().getT13());
                baseSlots.add(getState().getT14());
                baseSlots.add(getState().getT15());
                baseSlots.add(getState().getT16());
                break;
        }

        if (op > -1) {
            //get the first available spot to set killed token back
            exitSlots = board.slotsFor(op);
            int nfs = exitSlots.length;
            int availableSlot = -1;
            for (int i=0;i<nfs;i++) {
                availableSlot = exitSlots[i];
                if (!baseSlots.contains(availableSlot)) {
                    break;
                }
            }
            if (availableSlot > -1) {
                // The suffix stays in moveLog until markMoveSent stores it through setCm, from
                // where updateState can read it back through getCm() and parseMove.
                moveLog += "," + availableSlot + "," + killedTokenId;
                setPieceToken(killedTokenId, availableSlot);
            }
        }
    }

    /**
     * Counts pairs of adjacent sixes in rollHistory, restarting the count at any other roll, and
     * returns true at two pairs in a row. [6,6,6] has pairs at 0-1 and 1-2 and returns true, while
     * [6,6,3,6,6] returns false. equals compares the Integer values rather than references.
     */
    private boolean hasTripleSixRun() {
        int c = 0;
        for (int i = 0; i < rollHistory.size() - 1; i++) {
            if (rollHistory.get(i) == 6 && rollHistory.get(i).equals(rollHistory.get(i + 1))) {
                c++;
                if (c >= 2) {
                    return true;
                }
            } else {
                c = 0;
            }
        }
        return false;
    }

    // Weighted pick; the random threshold is drawn once per roll
    private int pickWeightedRoll(Map<Integer, Integer> weights) {
        int idx = 0;
        int i = 1;
        // r is uniform in 0 to total minus 1, so each face's chance is its weight over the total.
        int r = random.nextInt(totalWeight(weights));
        // The loop adds weights until the running total passes the draw and returns the last key
        // added. With weights 1,1,1,1,1,2 the draw is 0 to 6, and draws 5 and 6 give 6. The
        // total reaches 7 after key 6, so key 7 is never read.
        while (idx <= r) {
            idx += weights.get(i);
            i++;
        }
        return Math.max(1, i - 1);
    }

    /**
     * Reads the string built by playMove or playAutoMove: tokenId, steps, source, dest, then an
     * optional type code where 1 is KILL, 2 HOME, 3 SPAWN, 4 SAFE and anything else NORMAL. Fewer
     * than four fields, a token id with no local token, or any non-number field gives null.
     * Example: 6,3,20,23,4 gives token 6 moving 3 steps from 20 to 23 as SAFE.
     */
    private Move parseMove(String entry) {
        if (entry == null || entry.isEmpty()) return null;
        String[] parts = entry.split(",");
        // Four fields are the minimum; with exactly four, moveType is left as the Move object's
        // own default.
        if (parts.length > 3) {
            try {
                int pId = Integer.parseInt(parts[0]);
                int steps = Integer.parseInt(parts[1]);
                Token piece = findPiece(pId);
                if (piece == null) return null;
                Move tm = new Move();
                tm.tokenId = pId;
                // The color comes from the local token, not from the string.
                tm.color = piece.color;
                tm.steps = steps;
                tm.sourceIndex = Integer.parseInt(parts[2]);
                tm.destIndex = Integer.parseInt(parts[3]);
                if (parts.length >= 5) {
                    // parts[4] is parsed again in each branch; a non-number there makes the whole
                    // move null through the catch.
                    if (Integer.parseInt(parts[4]) == 1) {
                        // parts[5] is the slot sendToBase chose and parts[6] is the captured token
                        // id. completeMove later looks up lastDest as a token and sends it to
                        // lastSource.
                        if (parts.length > 5) tm.lastSource = Integer.parseInt(parts[5]);
                        if (parts.length > 6) tm.lastDest = Integer.parseInt(parts[6]);
                        // Clearing pendingKill here, and pendingHome below, stops a replayed move
                        // from making hasExtraTurn return true for this controller.
                        setPendingKill(false);
                        tm.moveType = MoveType.KILL;
                    } else if (Integer.parseInt(parts[4]) == 2) {
                        tm.moveType = MoveType.HOME;
                        setPendingHome(false);
                    } else if (Integer.parseInt(parts[4]) == 3) {
                        tm.moveType = MoveType.SPAWN;
                    } else if (Integer.parseInt(parts[4]) == 4) {
                        tm.moveType = MoveType.SAFE;
                    } else {
                        tm.moveType = MoveType.NORMAL;
                    }
                }
                return tm;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Type checks run kill, home, safe, risky, normal, so KILL takes precedence over every other
     * type. Tokens on a home cell are UNMOVABLE. Tokens at base move only on a 6, and they go to
     * spawnIndex. moveSteps must be set through setDiceResult before this runs.
     */
    private Move toMove(Token p) {
        Move tm = new Move();
        tm.sourceIndex = p.getCurrentIndex();
        tm.tokenId = p.id;
        tm.color = p.color;
        tm.steps = moveSteps;

        // The current cell chooses the path. HOME and BASE are handled before any step arithmetic,
        // so isOnBoard only decides for tokens on other cells or on a null space.
        BoardSpace bs = board.getSpace(p.getCurrentIndex());
        if (bs != null && bs.getType().equals(BoardSpace.SpaceType.HOME)) tm.moveType = MoveType.UNMOVABLE;
        else if (bs != null && bs.getType().equals(BoardSpace.SpaceType.BASE)) {
            if (moveSteps == 6) {
                tm.moveType = MoveType.SPAWN;
                // destIndex comes from spawnIndex, while steps still records the 6. completeMove
                // resets stepCount to 0 for SPAWN, so the 6 is not counted as progress.
                tm.destIndex = board.spawnIndex(p);
            } else tm.moveType = MoveType.UNMOVABLE;
        } else {
            if (isOnBoard(p)) {
                if (canKill(p)) tm.moveType = MoveType.KILL;
                else if (landsOnHome(p)) tm.moveType = MoveType.HOME;
                else if (isOnSafeSpace(p)) tm.moveType = MoveType.SAFE;
                else if (isRisky(p)) tm.moveType = MoveType.RISKY;
                else tm.moveType = MoveType.NORMAL;
                // Example: stepCount 12 and moveSteps 5 give dir 17, and destIndex becomes
                // resolveIndex(17, p). UNMOVABLE moves leave destIndex unset.
                int dir = p.stepCount + moveSteps;
                tm.destIndex = board.resolveIndex(dir, p);
            } else tm.moveType = MoveType.UNMOVABLE;
        }

        return tm;
    }

    /**
     * Maps a player id to its fixed block of four token ids: p1 to 1–4, p2 to 5–8, p3 to 9–12, p4
     * to 13–16. An unknown id gives an empty list. Before the tokens exist the list holds nulls,
     * so callers need updateState with newGame true first.
     */
    private List<Token> collectPlayerPieces(String pme) {
        List<Token> list = new ArrayList<>();
        if (pme.equals("p1")) {
            list.add(findPiece(1));
            list.add(findPiece(2));
            list.add(findPiece(3));
            list.add(findPiece(4));
        } else if (pme.equals("p2")) {
            list.add(findPiece(5));
            list.add(findPiece(6));
            list.add(findPiece(7));
            list.add(findPiece(8));
        } else if (pme.equals("p3")) {
            list.add(findPiece(9));
            list.add(findPiece(10));
            list.add(findPiece(11));
            list.add(findPiece(12));
        } else if (pme.equals("p4")) {
            list.add(findPiece(13));
            list.add(findPiece(14));
            list.add(findPiece(15));
            list.add(findPiece(16));
        }

        return list;
    }

    /**
     * Cycles RED, GREEN, YELLOW, BLUE and back to RED, one step per seat; getColorAfterSteps
     * advances it together with nextSeat. Any other constant gives null.
     */
    private PlayerColor nextColor(PlayerColor current) {
        switch (current) {
            case RED: return PlayerColor.GREEN;
            case GREEN: return PlayerColor.YELLOW;
            case YELLOW: return PlayerColor.BLUE;
            case BLUE: return PlayerColor.RED;
        }
        return null;
    }

    /**
     * Move types depend on moveSteps, so setDiceResult must be called first.
     */
    public List<Move> getMyMoves() {
        List<Move> list = new ArrayList<>();

        // One move per token of playerId's group, UNMOVABLE ones included; filterLegalMoves drops
        // those.
        List<Token> pl = collectPlayerPieces(playerId);
        for (Token p : pl) {
            Move tm = toMove(p);
            list.add(tm);
        }

        // Only the temporary token list is cleared; the tokens themselves stay in pieces.
        pl.clear();
        return list;
    }

    /**
     * Same as getMyMoves for any player id, still classified with this controller's moveSteps.
     */
    public List<Move> getMovesFor(String plyr) {
        List<Move> list = new ArrayList<>();

        List<Token> pl = collectPlayerPieces(plyr);
        for (Token p : pl) {
            Move tm = toMove(p);
            list.add(tm);
        }

        pl.clear();
        return list;
    }

    /**
     * Returns the seat offset syncPieces gives that group, so in a two-player game p2 shares
     * offset 2 with p3. An unknown id falls back to 0.
     */
    public int getPlayerIndex(String plyr) {
        if (plyr.equals("p1")) {
            return 0;
        } else if (plyr.equals("p2")) {
            return (playerCount == 2) ? 2 : 1;
        } else if (plyr.equals("p3")) {
            return 2;
        } else if (plyr.equals("p4")) {
            return 3;
        }

        return 0;
    }

    /**
     * Keeps the first move, then every move whose destIndex differs from those already kept.
     * Empty input gives an empty list.
     */
    public List<Move> getUniqueMoves(List<Move> allMoves) {
        List<Move> list = new ArrayList<>();
        for (Move tm : allMoves) {
            // After this first add, the noneMatch check below sees the move just added, so the
            // first move is not listed twice.
            if (list.size() == 0) list.add(tm);
            if (list.stream().noneMatch(m -> Objects.equals(m.destIndex, tm.destIndex))) {
                list.add(tm);
            }
        }

        return list;
    }

    /**
     * The home count is taken for the group that getCu() names; the won flag is a second route to
     * true.
     */
    public boolean hasFinished(String i) {
        if (countPiecesAtHome() >= 4) return true;
        return won;
    }

    /**
     * Applies the local bookkeeping after a move. It re-enables the dice, updates the token's
     * stepCount and flags from the cell at its current index, and fires onTokenSafe or
     * onTokenHome. When tm carries a capture, lastDest names the captured token and lastSource its
     * base slot as parseMove reads them, and a KILL move with sendBack set is returned for it.
     * Passing that move back here resets the captured token's stepCount to 0. Otherwise null is
     * returned.
     */
    public Move completeMove(Move tm) {
        capturedMove = null;
        Token p;
        setDiceRollAllowed(true);

        p = findPiece(tm.tokenId);

        // A sendBack KILL is the captured token's own return and a SPAWN starts the token afresh,
        // so both zero stepCount; any other move adds its steps. Example: stepCount 7 plus 4 steps
        // gives 11.
        if ((tm.moveType.equals(MoveType.KILL) && tm.sendBack) ||
                tm.moveType.equals(MoveType.SPAWN)) p.stepCount = 0;
        else p.stepCount += tm.steps;

        // The cell comes from the token's current index, which this method does not change, so the
        // position must already reflect the move. With no space there, flags stay as they were and
        // null is returned.
        BoardSpace bs = board.getSpace(p.getCurrentIndex());
        if (bs != null) {
            // When lastDest names no local token, findPiece gives null and no follow-up move is
            // built.
            Token pk = (tm.lastDest != -1 && tm.lastSource != -1) ? findPiece(tm.lastDest) : null;
            if (pk != null) {
                capturedMove = new Move();
                capturedMove.moveType = MoveType.KILL;
                capturedMove.tokenId = pk.id;
                capturedMove.color = pk.color;
                capturedMove.sourceIndex = pk.getCurrentIndex();
                capturedMove.destIndex = tm.lastSource;
                capturedMove.sendBack = true;
            }

            if (bs.getType().equals(BoardSpace.SpaceType.BASE)) {
                p.base = true;
                p.stepCount = 0;
                p.selectable = false;

            } else if (bs.getType().equals(BoardSpace.SpaceType.SAFE)) {

                p.selectable = true;
                p.base = false;
                p.finished = false;
                // The stepCount > 1 check keeps a spawn (stepCount 0) onto a safe cell from firing
                // onTokenSafe.
                if (listener != null && p.stepCount > 1) listener.onTokenSafe();

            } else if (bs.getType().equals(BoardSpace.SpaceType.HOME)) {
                p.selectable = false;
                p.base = false;
                p.finished = true;
                if (listener != null) listener.onTokenHome();
            } else {
                // Any other cell type locks the token, as updatePieceState does.
                p.selectable = false;
                p.base = false;
                p.finished = false;
                p.locked = true;
            }
        }

        return capturedMove;
    }

    /**
     * True when none of the getCu() group's four tokens is on the track: the home count plus the
     * base count is four, for example 1 at home and 3 at base.
     */
    private boolean isAllHomeOrBase() {
        return countPiecesAtHome() + countPiecesAtBase() == 4;
    }

    private void setRolledSix(boolean b) {
        rolledSix = b;
    }

    private void setPendingKill(boolean k) {
        pendingKill = k;
    }

    private void setPendingHome(boolean b) { pendingHome = b; }

    /**
     * Advances 0 to 1, 2 and 3, and wraps any result above 3 back to 0.
     */
    private int nextSeat(int seat) {
        seat++;
        if (seat > 3) return 0;
        return seat;
    }

    /**
     * moveLog is cleared so markMoveSent never writes back a move from an earlier state. Tokens are
     * created only for a new game; syncTokens updates them afterwards. A non-empty getCm() that
     * parses is passed to onMoveApplied.
     */
    public void updateState(PM pm, boolean newGame) {
        this.pm = pm;
        moveLog = null;

        // syncPieces runs before the move string is parsed, so on a new game findPiece can already
        // resolve its token id.
        if (newGame) syncPieces(pm, newGame);

        String cm = pm.getCm();
        if (cm != null && !cm.isEmpty()) {
            Move tm = parseMove(cm);
            if (listener != null && tm != null) listener.onMoveApplied(tm);
        }
    }

    /**
     * Clears every flag hasExtraTurn reads, turnBlocked included through setNoMove, so a new turn
     * carries no earlier reason for an extra roll. rollHistory is left alone here.
     */
    public void advanceTurn() {
        setPendingKill(false);
        setPendingHome(false);
        setRolledSix(false);
        setNoMove(false);
    }

    /**
     * Clears only the captured mark on every local token; positions, stepCount and other flags are
     * kept.
     */
    public void resetTurn() {
        for (Token p : pieces) {
            p.captured = false;
        }
    }

    /**
     * Roll order: a forced six once noMoveCount exceeds 2. Otherwise the weighted roll when
     * every token of getCu() is at home or base. Otherwise a uniform 1 to 6. pm must already be
     * set through updateState, because isAllHomeOrBase reads it.
     */
    public void rollDice() {
        if (getNoMoveCount() > 2) {
            rolledValue = 6;
        } else if (isAllHomeOrBase()) {
            rolledValue = pickWeightedRoll(diceWeights);
        } else {
            rolledValue = random.nextInt(6) + 1;
        }

        // The value is recorded before the run check, so the roll that completes three sixes in a
        // row is caught at once.
        rollHistory.add(rolledValue);

        // Example: history 6,6 plus a new 6 gives 6,6,6, so the history restarts with one value
        // from 1 to 5; nextInt(5)+1 never yields six. This also replaces a forced six.
        if (hasTripleSixRun()) {
            rollHistory.clear();
            rolledValue = random.nextInt(5) + 1;
            rollHistory.add(rolledValue);
        }

        // Logs through libGDX's Gdx.app, which is set inside a running libGDX application.
        Gdx.app.log("MultiController", "rolled:"+rolledValue);
    }

    /**
     * Publishes the last played move by copying moveLog into the state through setCm. It belongs
     * after playMove or playAutoMove, since updateState resets moveLog to null.
     */
    public void markMoveSent() {
        // Writes an empty string when no move has been applied since updateState.
        if (getState() != null) getState().setCm((moveLog == null) ? "" : moveLog);
    }

    /**
     * Sets rolledSix exactly when val is 6, overwriting any earlier value either way.
     */
    public void updateRolledSix(int val) {
        if (val == 6) setRolledSix(true);
        else setRolledSix(false);
    }

    /**
     * Decides whether the same player rolls again, and uses up the reason. A blocked turn or a
     * finished group gives false and clears rollHistory. Otherwise a six, a capture or a token
     * reaching home gives true and clears all three flags, but keeps rollHistory so
     * hasTripleSixRun can see sixes across the extra turns. Any other case clears rollHistory and
     * gives false.
     */
    public boolean hasExtraTurn(String pyId) {
        if (turnBlocked || hasFinished(pyId)) {
            rollHistory.clear();
            return false;
        }

        if (rolledSix || pendingKill || pendingHome) {
            setPendingKill(false);
            setRolledSix(false);
            setPendingHome(false);
            return true;
        }

        rollHistory.clear();
        return false;
    }

    /**
     * Applies one move to the state and builds moveLog. The mover's index is written first, then a
     * type code is added: 1 KILL, 2 HOME, 3 SPAWN, 4 SAFE, 5 anything else. For KILL, sendToBase
     * runs after the mover is written and appends the slot and id of the captured token. Example:
     * token 2 moving 5 steps from 30 to 35 as NORMAL gives 2,5,30,35,5.
     */
    public void playMove(Move tm) {
        // moveLog is rebuilt here, so only the latest move is ever stored by markMoveSent.
        moveLog = tm.tokenId+","+tm.steps+","+tm.sourceIndex+","+tm.destIndex;
        setPieceToken(tm.tokenId, tm.destIndex);

        if (tm.moveType.equals(MoveType.KILL)) {
            moveLog += ",1";
            sendToBase(tm.destIndex);
            setPendingKill(true);
        } else if(tm.moveType.equals(MoveType.HOME)) {
            moveLog += ",2";
            setPendingHome(true);
        } else if(tm.moveType.equals(MoveType.SAFE)) {
            moveLog += ",4";
        } else if(tm.moveType.equals(MoveType.SPAWN)) {
            moveLog += ",3";
        } else {
            moveLog += ",5";
        }
    }

    /**
     * Same encoding and flag handling as playMove, so parseMove reads both strings alike.
     */
    public void playAutoMove(Move tm) {
        moveLog = tm.tokenId+","+tm.steps+","+tm.sourceIndex+","+tm.destIndex;
        setPieceToken(tm.tokenId, tm.destIndex);

        if (tm.moveType.equals(MoveType.KILL)) {
            moveLog += ",1";
            // This is the same as playMove except that the captured token is searched by getCu()
            // instead of playerId.
            resetCapturedPiece(tm.destIndex);
            setPendingKill(true);
        } else if(tm.moveType.equals(MoveType.HOME)) {
            moveLog += ",2";
            setPendingHome(true);
        } else if(tm.moveType.equals(MoveType.SAFE)) {
            moveLog += ",4";
        } else if(tm.moveType.equals(MoveType.SPAWN)) {
            moveLog += ",3";
        } else {
            moveLog += ",5";
        }
    }

    /**
     * Returns the shared movableMoves list, not a copy, and clears it on the next call, so a
     * caller keeping the result across calls must copy it. Input order is kept, and an empty input
     * gives an empty list.
     */
    public List<Move> filterLegalMoves(List<Move> all) {
        movableMoves.clear();
        unmovableMoves.clear();
        for (Move tm : all) {
            if (!tm.moveType.equals(MoveType.UNMOVABLE)) movableMoves.add(tm);
        }
        return movableMoves;
    }

    /**
     * Fixes the step count used for move classification. If val differs from the rolled value, the
     * newest rollHistory entry is replaced so the six-run check judges the value actually played;
     * with an empty history val is added instead. Example: a roll of 4 replaced by 6 turns 6,6,4
     * into 6,6,6. rolledSix follows val.
     */
    public void setDiceResult(int val) {
        moveSteps = val;

        if (moveSteps != this.rolledValue) {
            int sz = rollHistory.size();
            if (sz == 0) rollHistory.add(moveSteps);
            else rollHistory.set(sz - 1, moveSteps);
        }

        updateRolledSix(moveSteps);
    }

    /**
     * Counts the getCu() group's tokens on BASE cells from their positions in the state, not from
     * the local tokens. A state must be set, and an unknown getCu() value gives 0.
     */
    public int countPiecesAtBase() {
        int count = 0;
        PM pm = getState();

        String cu = pm.getCu();
        if (cu.equals("p1")) {
            count = BoardLayout.getSpaceType(pm.getT1()).equals(BoardSpace.SpaceType.BASE) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT2()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT3()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT4()).equals(BoardSpace.SpaceType.BASE)) count++;
        } else if (cu.equals("p2")) {
            count = BoardLayout.getSpaceType(pm.getT5()).equals(BoardSpace.SpaceType.BASE) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT6()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT7()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT8()).equals(BoardSpace.SpaceType.BASE)) count++;
        } else if (cu.equals("p3")) {
            count = BoardLayout.getSpaceType(pm.getT9()).equals(BoardSpace.SpaceType.BASE) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT10()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT11()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT12()).equals(BoardSpace.SpaceType.BASE)) count++;
        } else if (cu.equals("p4")) {
            count = BoardLayout.getSpaceType(pm.getT13()).equals(BoardSpace.SpaceType.BASE) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT14()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT15()).equals(BoardSpace.SpaceType.BASE)) count++;
            if (BoardLayout.getSpaceType(pm.getT16()).equals(BoardSpace.SpaceType.BASE)) count++;
        } else return 0;

        return count;
    }

    /**
     * Shows or hides every token with the given offset. In a two-player game, tokens 5 to 8 and 9
     * to 12 both carry offset 2 and change together.
     */
    public void setPlayerActive(boolean v, int offset) {
        for (Token p : pieces) {
            if (p.offset == offset) p.visible = v;
        }
    }

    /**
     * Counts the group of getCu(). A count of 4 means all of its tokens are home, which hasFinished
     * treats as a win.
     */
    public int countPiecesAtHome() {
        int count = 0;
        // Positions come from the state, as in countPiecesAtBase, so writes by setPieceToken count
        // before any syncTokens.
        PM pm = getState();

        String cu = pm.getCu();
        if (cu.equals("p1")) {
            count = BoardLayout.getSpaceType(pm.getT1()).equals(BoardSpace.SpaceType.HOME) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT2()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT3()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT4()).equals(BoardSpace.SpaceType.HOME)) count++;
        } else if (cu.equals("p2")) {
            count = BoardLayout.getSpaceType(pm.getT5()).equals(BoardSpace.SpaceType.HOME) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT6()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT7()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT8()).equals(BoardSpace.SpaceType.HOME)) count++;
        } else if (cu.equals("p3")) {
            count = BoardLayout.getSpaceType(pm.getT9()).equals(BoardSpace.SpaceType.HOME) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT10()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT11()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT12()).equals(BoardSpace.SpaceType.HOME)) count++;
        } else if (cu.equals("p4")) {
            count = BoardLayout.getSpaceType(pm.getT13()).equals(BoardSpace.SpaceType.HOME) ? 1 : 0;
            if (BoardLayout.getSpaceType(pm.getT14()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT15()).equals(BoardSpace.SpaceType.HOME)) count++;
            if (BoardLayout.getSpaceType(pm.getT16()).equals(BoardSpace.SpaceType.HOME)) count++;
        } else return 0;

        return count;
    }

    /**
     * Copies every set position in the state onto the existing local tokens and refreshes their
     * flags; without a state it does nothing. updateState must already have created the tokens
     * with newGame true.
     */
    public void syncTokens() {
        PM pm = getState();
        if (pm == null) return;

        syncPieces(pm, false);
    }

    /**
     * Walks seat and color forward together from this client's startSeat and color until the seat
     * equals steps, giving that seat's color. Example: RED at start seat 1, asked for seat 0, goes
     * GREEN at 2, YELLOW at 3, BLUE at 0, so BLUE. steps must be 0 to 3, the only seats nextSeat
     * reaches.
     */
    public PlayerColor getColorAfterSteps(int steps) {
        PlayerColor col = color;
        int s = startSeat;
        while (steps != s) {
            col = nextColor(col);
            s = nextSeat(s);
        }
        return col;
    }

    /**
     * Reached only through the public constructor's this() call; it creates the Board and allows
     * dice rolls from the start.
     */
    private MultiController() {
        moveBuffer.clear();
        board = new Board();
        diceRollAllowed = true;
        rollHistory.clear();
    }


    /**
     * Builds a fresh list on each call, with the same lookup getMyMoves uses.
     */
    public List<Token> getPlayerTokens(String pid) {
        return collectPlayerPieces(pid);
    }

    /**
     * Returns moveSteps, the value set through setDiceResult, which can differ from
     * getRolledValue.
     */
    public int getDiceResult() {
        return moveSteps;
    }

    /**
     * Returns the live list, so changes by the caller affect this controller's own tokens.
     */
    public List<Token> getTokens() {
        return pieces;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public int getTotalPlayers() {
        return playerCount;
    }

    /**
     * Returns the value last stored by setTurnStartTime.
     */
    public long getTurnTimeMillis() {
        return elapsedTime;
    }

    /**
     * True after construction and after each completeMove; only setDiceRollAllowed can turn it
     * off.
     */
    public boolean isDiceAnimationAvailable() {
        return diceRollAllowed;
    }

    public boolean isDiceRolled() {
        return diceRolled;
    }

    public void setDiceRolled(boolean diceRolled) {
        this.diceRolled = diceRolled;
    }

    public void setDiceRollAllowed(boolean v) {
        diceRollAllowed = v;
    }

    public void setTurnNumber(int i) {
        turnIndex = i;
    }

    public void setTokenListener(TokenListener l) {
        listener = l;
    }

    /**
     * Writes turnBlocked, which makes hasExtraTurn return false until advanceTurn clears it.
     */
    public void setNoMove(boolean b) {
        this.turnBlocked = b;
    }

    /**
     * A value above 2 makes the next rollDice return six.
     */
    public void setNoMoveCount(int count) {
        this.noMoveCount = count;
    }

    public void setServerTime(long t) {
        this.timestamp = t;
    }

    public Board getBoard() {
        return board;
    }

    public String getMyPlayerId() {
        return playerId;
    }

    public int getTurnNumber() {
        return turnIndex;
    }

    public void setTurnStartTime(long val) {
        elapsedTime = val;
    }

    public int getRolledValue() {
        return rolledValue;
    }

    public int getNoMoveCount() {
        return noMoveCount;
    }

    /**
     * Null until the first updateState; most lookups in this class depend on it.
     */
    public PM getState() {
        return pm;
    }
}
