/*
 * Runs a turn-based race game over a ClassicBoardMapping: it holds the players, rolls the dice,
 * classifies each token's move for the roll, applies moves and hands turns on. A turn follows the
 * order rollDice, then buildMoves and filterMovableMoves, which read the diceValue that roll left,
 * then applyMove, then endTurn. Extra turns pass through the player's extra-turn flag, set by a
 * six with a movable token, a capture or reaching home, and consumed by endTurn. applyMove returns
 * a second move that would send a captured token back to a free lane space.
 */
package game.board;

import app.common.PreferenceHelper;
import app.common.ToastHelper;
import app.game.LudoGame;
import com.badlogic.gdx.Gdx;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import model.MoveType;
import model.PlayerColor;
import callbacks.SoundEffects;
import ui.board.BoardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class GameController {
    private static final String TAG = "GameController" + (LudoGame.debugEnabled ? "test" : "");
    /**
     * Weight per face, from buildDiceWeights: faces 1 to 5 weigh 1 and 6 weighs 2.
     */
    private final Map<Integer, Integer> diceWeights;
    private final List<Player> players = new ArrayList<>();
    /**
     * Rolls made in the current player's turn; advanceTurn clears it and hasConsecutiveSixes scans
     * it.
     */
    private final List<Integer> diceHistory = new ArrayList<>();
    private final Random random = new Random();
    private final ClassicBoardMapping boardMapping;
    private int currentPlayerIndex;
    /**
     * Value of the last roll, which every move calculation here reads.
     */
    private int diceValue;
    private int turnCounter = 0;
    private boolean active;
    /**
     * Capture move built by the last applyMove, or null.
     */
    private Move pendingMove;
    /**
     * Written by hasEnemyOnSpace, read by adjustRollToSpareHuman.
     */
    private PlayerColor enemyColor = PlayerColor.RED;
    /**
     * Reused: each filterMovableMoves call clears and refills this list, so a list returned
     * earlier changes too.
     */
    private List<Move> movableMoves = new ArrayList<>();
    private List<Move> tempMoves = new ArrayList<>();
    private SoundEffects soundPlayer;

    public GameController() {
        this.players.clear();
        this.boardMapping = new ClassicBoardMapping();
        this.active = true;
        this.diceHistory.clear();
        diceWeights = buildDiceWeights();
    }

    /**
     * True when a token of another color stands on the target space. It also records that token's
     * color in enemyColor, which adjustRollToSpareHuman reads afterwards. An id not on the board, such
     * as -1, ends in the catch and counts as no enemy.
     */
    private boolean hasEnemyOnSpace(int targetIndex, Token currentToken) {
        if (currentToken == null) return false;

        try {
            BoardSpace targetSpace = boardMapping.getBoxById(targetIndex);
            for (int index = 0; index < targetSpace.getTokenCount(); index++) {
                Token enemyToken = findTokenById(targetSpace.getTokenAt(index));
                if (!currentToken.color.equals(enemyToken.color)) {
                    this.enemyColor = enemyToken.color;
                    return true;
                }
            }
        } catch (Exception ex) {
            ToastHelper.getInstance().showLongToast(TAG, "hasEnemyToken: " + ex.getMessage());
        }

        return false;
    }

    /**
     * True when all four of the current player's tokens are finished or at base, with four taken
     * as the total.
     */
    private boolean isAllHomeOrBase() {
        Player player = getCurrentPlayer();
        if (player != null) {
            return player.countFinished() + player.countAtBase() == 4;
        }
        return false;
    }

    private boolean hasBots() {
        List<Player> players = getPlayers();
        if (players != null) {
            for (Player player : players) {
                if (player.getType().equals(Player.PlayerType.BOTS)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A move is risky when an enemy stands on a space passed over and the landing space is not
     * SAFE. Only steps 1 to diceValue - 2 are checked, so a roll of 5 looks at steps +1, +2 and
     * +3, and a roll of 1 or 2 is never risky.
     */
    private boolean isRisky(Token token) {
        boolean enemyBlocks = false;

        for (int offset = 1; offset < diceValue - 1; offset++) {
            int offsetId = boardMapping.getBoxIdFromMovedSpace(token.stepCount + offset, token);
            if (hasEnemyOnSpace(offsetId, token)) {
                enemyBlocks = true;
                break;
            }
        }

        return !landsOnSafe(token) && enemyBlocks;
    }

    /**
     * Looks up the type of the landing space, stepCount plus diceValue steps along the token's
     * track.
     */
    private boolean landsOnSafe(Token token) {
        int targetTrackStep = token.stepCount + diceValue;
        int targetTrackId = boardMapping.getBoxIdFromMovedSpace(targetTrackStep, token);
        BoardSpace.SpaceType space = BoardLayout.getSpaceType(targetTrackId);
        return space.equals(BoardSpace.SpaceType.SAFE);
    }

    /**
     * Clears the outgoing player's extra turn, moves to the next index, wrapping to 0 after the
     * last, e.g. index 3 of four players becomes 0, and clears the roll history for the new
     * player.
     */
    private void advanceTurn() {
        Player player = getCurrentPlayer();
        if (player != null) player.setExtraTurn(false);

        currentPlayerIndex++;
        if (currentPlayerIndex == players.size()) currentPlayerIndex = 0;

        diceHistory.clear();
    }

    /**
     * Gives a six twice the weight of any other face, so rollWeightedDice returns 6 with
     * probability 2/7 and each other face 1/7.
     */
    private Map buildDiceWeights() {
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 1; i < 7; i++) {
            if (i == 6) {
                map.put(i, 2);
            } else {
                map.put(i, 1);
            }
        }
        return map;
    }

    /**
     * Counts neighbouring pairs of sixes in this turn's history, restarting at any other roll. Two
     * pairs in a row means three sixes in a row, e.g. [6, 6, 6], but not [6, 6, 3, 6, 6].
     */
    private boolean hasConsecutiveSixes() {
        int count = 0;
        for (int i = 0; i < diceHistory.size() - 1; i++) {
            if (diceHistory.get(i) == 6 && diceHistory.get(i) == diceHistory.get(i + 1)) {
                if (++count >= 2) return true;
            } else {
                count = 0;
            }
        }
        return false;
    }

    /**
     * dice is a draw from 0 to 9. In the first seven app opens the roll is always checked; after
     * that only draws 0 to 7 check it, eight times in ten.
     */
    private void maybeAdjustRollEasy(int dice) {
        if (PreferenceHelper.getInstance().getAppOpenCount() <= 7) {
            adjustRollToSpareHuman();
        } else if (dice < 8) {
            adjustRollToSpareHuman();
        }
    }

    /**
     * Builds the current player's moves with the present diceValue and, for the first capture move
     * that would hit a token of the human's color, shifts the roll: 6 becomes 5 and any other
     * value goes up by one, e.g. 3 becomes 4. The shifted value is not checked again.
     */
    private void adjustRollToSpareHuman() {
        Player human = getHumanPlayer();
        Player player = getCurrentPlayer();
        if (human == null || player == null) return;

        List<Move> moves = buildMoves(player);
        List<Move> moveList = filterMovableMoves(moves);

        // if the roll would let the bot capture the human player's token, change the roll
        for (Move move : moveList) {
            // hasEnemyOnSpace sets enemyColor to the enemy color on this move's destination.
            if (move.moveType.equals(MoveType.KILL) && hasEnemyOnSpace(move.destIndex, findTokenById(move.tokenId))
                    && human.getColor().equals(enemyColor)) {
                this.diceValue = this.diceValue == 6 ? 5 : this.diceValue + 1;
                break;
            }
        }

        // moveList is the shared movableMoves list, so clearing it empties it for any other holder
        // too.
        moves.clear();
        moveList.clear();
        System.gc();

    }

    /**
     * dice is a draw from 0 to 9, and the app open count decides how often the roll gets checked:
     * always up to 5 opens, nine in ten below 10, eight in ten below 70, seven in ten below 300,
     * five in ten below 500, and beyond that only on even counts, where the draw is ignored.
     */
    private void maybeAdjustRollNormal(int dice) {
        int count = PreferenceHelper.getInstance().getAppOpenCount();
        if (count <= 5) {
            adjustRollToSpareHuman();
        } else if (count < 10) {
            if (dice != 1) adjustRollToSpareHuman();
        } else if (count < 70) {
            if (dice < 8) adjustRollToSpareHuman();
        } else if (count < 300) {
            if (dice < 7) adjustRollToSpareHuman();
        } else if (count < 500) {
            if (dice < 5) adjustRollToSpareHuman();
        } else {
            if (count % 2 == 0) adjustRollToSpareHuman();
        }
    }

    /**
     * True when at least one unfinished token of the current player can make the rolled number of
     * steps.
     */
    private boolean hasMovableToken() {
        int count = 0;
        Player player = getCurrentPlayer();
        if (player != null) {
            for (Token token : player.getTokens()) {
                if (!token.finished && canMove(token)) count++;
            }
        }
        return count >= 1;
    }

    private boolean landsOnHome(Token token) {
        int steps = token.stepCount + diceValue;
        int homeId = boardMapping.getBoxIdFromMovedSpace(steps, token);
        BoardSpace.SpaceType type = BoardLayout.getSpaceType(homeId);
        return type.equals(BoardSpace.SpaceType.HOME);
    }

    /**
     * A capture needs an enemy on the landing space, and that space must not be SAFE;
     * hasEnemyOnSpace also records the enemy's color as a side effect.
     */
    private boolean landsOnEnemy(Token token) {
        int target = token.stepCount + diceValue;
        int id = boardMapping.getBoxIdFromMovedSpace(target, token);
        BoardSpace.SpaceType type = BoardLayout.getSpaceType(id);

        return (!type.equals(BoardSpace.SpaceType.SAFE)) && hasEnemyOnSpace(id, token);
    }

    /**
     * A token can move when stepCount plus diceValue is still an index inside its color's
     * movedSpaceIds row: GREEN row 0, YELLOW 1, BLUE 2, RED 3. With a row of length 10, a token at
     * step 8 can move 1 but not 2.
     */
    private boolean canMove(Token token) {
        int targetStep = token.stepCount + diceValue;

        switch (token.color) {
            case GREEN:
                if (targetStep < BoardLayout.movedSpaceIds[0].length)return true;
                break;
            case YELLOW:
                if (targetStep < BoardLayout.movedSpaceIds[1].length)return true;
                break;
            case BLUE:
                if (targetStep < BoardLayout.movedSpaceIds[2].length) return true;
                break;
            case RED:
                if (targetStep < BoardLayout.movedSpaceIds[3].length) return true;
                break;

        }
        return false;
    }

    private Player getHumanPlayer() {
        List<Player> players = getPlayers();
        if (players != null) {
            for (Player player : players) {
                if (player.getType().equals(Player.PlayerType.HUMAN)) return player;
            }
        }
        return null;
    }

    /**
     * Draws a threshold below the weight total and adds face weights from 1 upward until the sum
     * passes it, returning the face that crossed it. With weights 1,1,1,1,1,2 a threshold of 5
     * reaches sum 5 after face 5, adds face 6 to reach 7 and returns 6, while thresholds 0 to 4
     * return faces 1 to 5. Keys must run from 1 without gaps.
     */
    private int rollWeightedDice(Map<Integer, Integer> weights) {
        int sum = 0;
        int i = 1;
        int threshold = random.nextInt(sumWeights(weights));
        while (sum <= threshold) {
            sum += weights.get(i);
            i++;
        }
        return Math.max(1, i - 1);
    }

    /**
     * Classifies the token's move for the current roll, checking KILL, HOME, SAFE, RISKY and
     * NORMAL in that order, so the first match wins. A token at base moves only on a six, to its
     * start box; finished tokens and those that would overrun the track are UNMOVABLE and keep
     * destIndex at 0.
     */
    private Move createMove(Token token) {
        Move move = new Move();
        move.sourceIndex = token.getCurrentIndex();
        move.tokenId = token.id;
        move.color = token.color;
        move.steps = diceValue;

        if (token.finished) {
            move.moveType = MoveType.UNMOVABLE;
        } else if (token.base) {
            if (diceValue == 6) {
                move.moveType = MoveType.SPAWN;
                move.destIndex = boardMapping.getStartBoxId(token);
            } else {
                move.moveType = MoveType.UNMOVABLE;
            }
        } else {
            if (canMove(token)) {
                if (landsOnEnemy(token)) {
                    move.moveType = MoveType.KILL;
                } else if (landsOnHome(token)) {
                    move.moveType = MoveType.HOME;
                } else if (landsOnSafe(token)) {
                    move.moveType = MoveType.SAFE;
                } else if (isRisky(token)) {
                    move.moveType = MoveType.RISKY;
                } else {
                    move.moveType = MoveType.NORMAL;
                }
                int steps = token.stepCount + diceValue;
                move.destIndex = boardMapping.getBoxIdFromMovedSpace(steps, token);
            } else {
                move.moveType = MoveType.UNMOVABLE;
            }
        }
        return move;
    }

    /**
     * Scans every player's tokens; the break leaves only the inner loop, so a later player with
     * the same id would replace the match. Returns null when no token has the id.
     */
    private Token findTokenById(int id) {
        Token token = null;
        if (players != null) {
            for (Player player : players) {
                for (Token t : player.getTokens()) {
                    if (t.id == id) {
                        token = t;
                        break;
                    }
                }
            }
        }
        return token;
    }

    /**
     * Returns the first token on the actor's own space that has another id and another color, or
     * null.
     */
    private Token findEnemyOnSpace(Token actor) {
        BoardSpace space = boardMapping.getBoxById(actor.getCurrentIndex());
        for (int i = 0; i < space.getTokenCount(); i++) {
            Token t = findTokenById(space.getTokenAt(i));
            if (actor.id != t.id && !actor.color.equals(t.color)) {
                return t;
            }
        }
        return null;
    }

    private int sumWeights(Map<Integer, Integer> weights) {
        int sum = 0;
        for (Integer n : weights.keySet()) {
            sum += weights.get(n);
        }
        return sum;
    }

    /**
     * Updates the token's step count and flags after a move. A capture that sends back, or a
     * spawn, resets the count to 0; anything else adds move.steps. The space is found from the
     * token's recorded index, which this method does not change.
     */
    public Move applyMove(Move move) {
        pendingMove = null;
        if (move == null) return null;

        Token token = findTokenById(move.tokenId);
        if (token == null) return null;

        if (move.moveType.equals(MoveType.KILL) && move.sendBack) {
            token.stepCount = 0;
        } else if (move.moveType.equals(MoveType.SPAWN)) {
            token.stepCount = 0;
        } else {
            token.stepCount += move.steps;
        }

        BoardSpace space = boardMapping.getBoxById(token.getCurrentIndex());
        if (space != null && !space.isEmpty()) {
            // An enemy on a non-SAFE space is captured: the returned move sends it to the first
            // free space of its lane, and the mover gets an extra turn.
            if (!space.getType().equals(BoardSpace.SpaceType.SAFE) && hasEnemyOnSpace(token.getCurrentIndex(), token)) {
                Token enemy = findEnemyOnSpace(token);
                pendingMove = new Move();
                pendingMove.moveType = MoveType.KILL;
                pendingMove.tokenId = enemy.id;
                pendingMove.color = enemy.color;
                pendingMove.sourceIndex = space.getId();
                pendingMove.destIndex = boardMapping.getFreeSpaceId(enemy);
                pendingMove.sendBack = true;

                Player player = getCurrentPlayer();
                if (player != null) player.setExtraTurn(true);
            }
        }

        // The space type then sets the token's flags: BASE puts it back with 0 steps, and any type
        // other than BASE, SAFE or HOME locks the token. Reaching HOME also grants an extra turn.
        if (space != null && space.getType().equals(BoardSpace.SpaceType.BASE)) {
            token.base = true;
            token.stepCount = 0;
            token.selectable = false;
        } else if (space != null && space.getType().equals(BoardSpace.SpaceType.SAFE)) {
            token.selectable = true;
            token.base = false;
            token.finished = false;
            // The safe sound plays only once the token has more than one step.
            if (soundPlayer != null && token.stepCount > 1) soundPlayer.onTokenSafe();
        } else if (space != null && space.getType().equals(BoardSpace.SpaceType.HOME)) {
            token.selectable = false;
            token.base = false;
            token.finished = true;
            if (soundPlayer != null) soundPlayer.onTokenHome();

            Player player = getCurrentPlayer();
            if (player != null) player.setExtraTurn(true);
        } else {
            token.selectable = false;
            token.base = false;
            token.finished = false;
            token.locked = true;
        }
        return pendingMove;
    }

    /**
     * Takes each of the player's tokens off the board before removing the player from the list.
     */
    public boolean removePlayer(Player player) {

        for (Token token : player.getTokens()) {
            boardMapping.captureToken(token);
        }

        if (players != null) {
            return players.remove(player);
        }
        return false;
    }

    /**
     * The roll comes from one of three sources, checked in order: a forced six, the weighted die
     * while every token is finished or at base, else a uniform 1 to 6. A bot's roll may then be
     * shifted by difficulty, on EASY and NORMAL only.
     */
    public void rollDice() {
        Player player = getCurrentPlayer();
        // More than two turns without a move force a six.
        if (player != null && player.getNoMoveCount() > 2) {
            diceValue = 6;
        } else if (isAllHomeOrBase()) {
            diceValue = rollWeightedDice(diceWeights);
        } else {
            diceValue = 1 + random.nextInt(6);
        }


        // BOTS rolling
        if (hasBots() && player != null && Objects.equals(player.getType(), Player.PlayerType.BOTS)) {
            ComputerMode mode = PreferenceHelper.getInstance().getComputerMode();
            if (Objects.equals(mode.getDifficulty(), ComputerMode.Difficulty.EASY)) {
                maybeAdjustRollEasy(new Random().nextInt(10));
            } else if (Objects.equals(mode.getDifficulty(), ComputerMode.Difficulty.NORMAL)) {
                maybeAdjustRollNormal(new Random().nextInt(10));
            } else if(Objects.equals(mode.getDifficulty(), ComputerMode.Difficulty.HARD)){
            }
        }


        // Recording before the triple-six check lets the newest six count toward it.
        diceHistory.add(diceValue);

        // check for three consecutive six rolling
        if (hasConsecutiveSixes()) {
            diceHistory.clear();
            // A third six is replaced by 1 to 5 and the history restarts with that roll, so no six
            // can come out here.
            diceValue = 1 + random.nextInt(5);
            diceHistory.add(diceValue);
        }
        // a six with a movable token grants an extra turn
        if (diceValue == 6 && hasMovableToken()) {
            if (player != null) player.setExtraTurn(true);
        }
    }

    /**
     * Adds the player and places its tokens: an autoplay player's first token starts on its start
     * box, and every other token takes the next free lane space.
     */
    public void addPlayer(Player player) {
        players.add(player);
        int index = 0;
        for (Token token : player.getTokens()) {
            if (index == 0 && player.getAutoPlay()) {
                boardMapping.spawnToken(token);
            } else {
                boardMapping.moveToken(token);
            }
            index++;
        }
    }

    public void logTokens() {
        for (Player player : players) {
            for (Token token : player.getTokens()) {
                Gdx.app.log("Ludo", "TokenMulti=>id:" + token.id + " currentIndex:" + token.getCurrentIndex() + " Color:" + token.color);
            }
        }
    }

    /**
     * A pending extra turn is used up instead of passing the turn; either way the controller is
     * set active again.
     */
    public void endTurn() {
        Player player = getCurrentPlayer();
        if (player != null) {
            if (!player.getExtraTurn()) {
                advanceTurn();
            } else {
                player.setExtraTurn(false);
            }
        }
        setActive(true);
    }

    /**
     * Returns the shared movableMoves list holding every move that isn't UNMOVABLE, in input
     * order; the input list isn't changed.
     */
    public List<Move> filterMovableMoves(List<Move> moves) {
        movableMoves.clear();
        tempMoves.clear();

        for (int i = 0; i < moves.size() - 1; i++) {
            moves.get(i).moveType.equals(MoveType.UNMOVABLE);
        }

        for (Move move : moves) {
            if (!move.moveType.equals(MoveType.UNMOVABLE)) {
                movableMoves.add(move);
            }
        }

        return movableMoves;
    }

    /**
     * When the index is at or past the player count, the slot before it is used, e.g. index 4 with
     * four players gives players[3].
     */
    public Player getCurrentPlayer() {
        Player player = null;
        try {
            if (players.size() <= currentPlayerIndex) {
                player = players.get(currentPlayerIndex - 1);
            } else {
                player = players.get(currentPlayerIndex);
            }

        } catch (IndexOutOfBoundsException ex) {
            String msg = "getCurrentPlayer.IndexOutOfBoundsException: " + ex.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
            player = players.get(currentPlayerIndex - 1);
        } catch (Exception ex) {
            String msg = "getCurrentPlayer.Exception: " + ex.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
            player = players.get(0);
        }
        return player;
    }


    public Player getPlayerByColor(PlayerColor targetColor) {
        if (players != null) {
            for (Player player : players) {
                if (player.getColor().equals(targetColor)) return player;
            }
        }
        return null;
    }

    /**
     * Creates one move per token, in token order, UNMOVABLE ones included.
     */
    public List<Move> buildMoves(Player player) {
        List<Move> list = new ArrayList<>();
        for (Token token : player.getTokens()) {
            list.add(createMove(token));
        }
        return list;
    }

    /**
     * Keeps the first move plus every move whose destination differs from those already kept.
     */
    public List<Move> removeSameDestination(List<Move> moves) {
        List<Move> filteredMoves = new ArrayList<>();
        for (Move m : moves) {
            if (filteredMoves.size() == 0) {
                filteredMoves.add(m);
            }
            if (filteredMoves.stream().noneMatch(f -> Objects.equals(f.destIndex, m.destIndex))) {
                filteredMoves.add(m);
            }
        }

        return filteredMoves;
    }

    public boolean isActive() {
        return active;
    }

    public void setCurrentPlayerIndex(int currentPlayerIndex) {
        this.currentPlayerIndex = currentPlayerIndex;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSoundPlayer(SoundEffects soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    public ClassicBoardMapping getBoardMapping() {
        return boardMapping;
    }

    public int getCurrentPlayerIndex() {
        return currentPlayerIndex;
    }

    public List<Player> getPlayers() {
        return players;
    }

    /**
     * Pre-increments, so the first call returns 1.
     */
    public int nextTurnNumber() {
        return ++turnCounter;
    }

    public int getDiceValue() {
        return diceValue;
    }
}
