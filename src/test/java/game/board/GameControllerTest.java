/*
 * Exercises GameController's Ludo rules with hand-placed tokens and then with whole games. start()
 * seats the players and hooks a sound player that counts safe and home events. rollDice,
 * buildMoves and filterMovableMoves give the legal moves, and play() does the board's part of a
 * move before applyMove, which may hand back a capture move that must be played next. putOn and
 * cellAt place a token at a given step of its own path, so a roll can be made to land on a chosen
 * cell, and endTurn then shows whether the move earned another turn.
 */
package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import callbacks.SoundEffects;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import game.board.Player.PlayerState;
import game.board.Player.PlayerType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import model.MoveType;
import model.PlayerColor;
import org.junit.BeforeClass;
import org.junit.Test;
import ui.board.BoardLayout;

/**
 * Offline Ludo driven as LudoGameScreen drives GameController; the token panel's part of a move
 * (source space to destination space) is done by play().
 */
public class GameControllerTest {
    private GameController controller;
    private List<Player> players;
    /**
     * Incremented by the sound player set in start(); JUnit 4 makes a new test instance for each
     * test, so every test counts from 0.
     */
    private int safeSounds;
    private int homeSounds;

    @BeforeClass
    public static void startGdx() {
        // Computer players read the difficulty through PreferenceHelper, which needs Gdx.app.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
    }

    /** Seats as LudoGameScreen hands them out: 1, 3 for two players, 1, 2, 3, 0 for four. */
    private void start(PlayerType... types) {
        players = new ArrayList<>();
        controller = new GameController();
        controller.setSoundPlayer(new SoundEffects() {
            public void onTokenSafe() { safeSounds++; }
            public void onTokenHome() { homeSounds++; }
        });
        int seat = 1;
        for (int i = 0; i < types.length; i++) {
            // The colour is taken from PlayerColor at the seat index, so colour and seat stay
            // paired.
            Player player = new Player("p" + i, "t", types[i], PlayerColor.values()[seat], i + 1, false, seat++);
            if (types.length == 2) seat++;
            if (seat > 3) seat = 0;
            // Starts as the player count; checkProgress overwrites it with
            // controller.nextTurnNumber() when the player completes, and assertWinner looks for
            // the value 1.
            player.setTokenLimit(types.length);
            players.add(player);
            controller.addPlayer(player);
        }
    }

    private List<Move> moves() {
        return new ArrayList<>(controller.filterMovableMoves(controller.buildMoves(controller.getCurrentPlayer())));
    }

    /** Rolls a fresh turn until the dice shows a six or, with six false, anything else. */
    private int rollUntil(boolean six) {
        do {
            // Cleared before each roll so every attempt starts as a fresh turn rather than as an
            // extra turn left by the previous attempt.
            controller.getCurrentPlayer().setExtraTurn(false);
            controller.rollDice();
        } while ((controller.getDiceValue() == 6) != six);
        return controller.getDiceValue();
    }

    /** TokenPanel's move, then onMoveFinished's applyMove; returns the capture to play next. */
    private Move play(Move move) {
        Token token = find(move.tokenId);
        ClassicBoardMapping board = controller.getBoardMapping();
        // The token id moves between boxes before applyMove runs, so applyMove sees the occupancy
        // as it is after the walk, which the capture and safe-square checks depend on.
        board.getBoxById(move.sourceIndex).removeToken(token.id);
        token.base = false;
        board.getBoxById(move.destIndex).addToken(token.id);
        token.setCurrentIndex(move.destIndex);
        // A non-null result is a sendBack move for the captured token, which the caller passes to
        // play() in turn; null means nothing was captured.
        return controller.applyMove(move);
    }

    private Token find(int id) {
        for (Player player : players) {
            for (Token token : player.getTokens()) if (token.id == id) return token;
        }
        return null;
    }

    /** Sets a token out on its path at the step that reaches this cell. */
    private void putOn(Token token, int cellId) {
        // The index of cellId in this path becomes the token's stepCount; a cell that is not on
        // the path runs the loop past the array's end and throws.
        int[] path = BoardLayout.movedSpaceIds[(token.offset + 3) % 4];
        int step = 0;
        while (path[step] != cellId) step++;
        ClassicBoardMapping board = controller.getBoardMapping();
        // Taken out of its current box first so only the new box holds the token's id.
        board.getBoxById(token.getCurrentIndex()).removeToken(token.id);
        board.getBoxById(cellId).addToken(token.id);
        token.setCurrentIndex(cellId);
        token.base = false;
        token.stepCount = step;
    }

    private int cellAt(Token token, int step) {
        return controller.getBoardMapping().getBoxIdFromMovedSpace(step, token);
    }

    @Test
    public void aTokenLeavesBaseOnlyOnASixAndASixGivesAnotherTurn() {
        start(PlayerType.HUMAN, PlayerType.HUMAN);
        rollUntil(false);
        // With all four tokens at base, a roll other than six offers no move.
        assertTrue(moves().isEmpty());
        controller.endTurn();
        Player blue = players.get(1);
        assertSame(blue, controller.getCurrentPlayer());

        rollUntil(true);
        List<Move> moves = moves();
        assertEquals(4, moves.size());
        for (Move move : moves) {
            assertEquals(MoveType.SPAWN, move.moveType);
            assertEquals(controller.getBoardMapping().getStartBoxId(blue.getTokens()[0]), move.destIndex);
        }
        assertNull(play(moves.get(0)));
        Token token = blue.getTokens()[0];
        assertFalse(token.base);
        assertEquals(0, token.stepCount);
        controller.endTurn();
        assertSame(blue, controller.getCurrentPlayer());
    }

    @Test
    public void aCaptureSendsTheTokenToBaseAndGivesAnotherTurn() {
        start(PlayerType.HUMAN, PlayerType.HUMAN);
        Token green = players.get(0).getTokens()[0];
        Token blue = players.get(1).getTokens()[0];
        putOn(green, cellAt(green, 1));
        int dice = rollUntil(false);
        // Blue stands on green's path exactly dice steps ahead of green, so the capture is green's
        // one legal move; green's other tokens stay at base because the roll is not a six.
        putOn(blue, cellAt(green, 1 + dice));

        List<Move> moves = moves();
        assertEquals(1, moves.size());
        assertEquals(MoveType.KILL, moves.get(0).moveType);
        Move back = play(moves.get(0));
        assertNotNull(back);
        assertTrue(back.sendBack);
        // Playing the sendBack move puts blue at its base and yields no further capture.
        assertNull(play(back));
        assertTrue(blue.base);
        assertEquals(0, blue.stepCount);
        assertEquals(BoardLayout.lanes[2][0], blue.getCurrentIndex());
        assertEquals(1, controller.getBoardMapping().getBoxById(green.getCurrentIndex()).getTokenCount());
        controller.endTurn();
        // The capture gives green another turn, so endTurn keeps the same player.
        assertSame(players.get(0), controller.getCurrentPlayer());
    }

    @Test
    public void aSafeSquareBlocksACapture() {
        start(PlayerType.HUMAN, PlayerType.HUMAN);
        Token green = players.get(0).getTokens()[0];
        Token blue = players.get(1).getTokens()[0];
        int dice = rollUntil(false);
        // step 8 is the star square of every path
        putOn(green, cellAt(green, 8 - dice));
        // Blue waits on the star square green's roll reaches; the move comes back as SAFE rather
        // than a capture, and both tokens share the box.
        putOn(blue, cellAt(green, 8));

        List<Move> moves = moves();
        assertEquals(MoveType.SAFE, moves.get(0).moveType);
        assertNull(play(moves.get(0)));
        assertFalse(blue.base);
        assertEquals(2, controller.getBoardMapping().getBoxById(blue.getCurrentIndex()).getTokenCount());
        assertEquals(1, safeSounds);
        controller.endTurn();
        assertSame(players.get(1), controller.getCurrentPlayer());
    }

    @Test
    public void anExactRollIsNeededToReachHomeAndHomeGivesAnotherTurn() {
        start(PlayerType.HUMAN, PlayerType.HUMAN);
        Token[] tokens = players.get(0).getTokens();
        int dice = rollUntil(false);
        putOn(tokens[0], cellAt(tokens[0], 56 - dice));
        // Worked case with a roll of 4: token 0 sits at step 52 and reaches step 56 exactly, while
        // token 1 at step 53 would need step 57, so only token 0's move is offered.
        putOn(tokens[1], cellAt(tokens[1], 57 - dice));

        List<Move> moves = moves();
        assertEquals(1, moves.size());
        assertEquals(tokens[0].id, moves.get(0).tokenId);
        assertEquals(MoveType.HOME, moves.get(0).moveType);
        play(moves.get(0));
        assertTrue(tokens[0].finished);
        assertEquals(1, homeSounds);
        controller.endTurn();
        // Reaching home gives another turn even though the roll was not a six.
        assertSame(players.get(0), controller.getCurrentPlayer());
    }

    @Test
    public void twoAndFourPlayerGamesArePlayedToAWinner() {
        assertWinner(PlayerType.HUMAN, PlayerType.BOTS);
        assertWinner(PlayerType.BOTS, PlayerType.BOTS, PlayerType.BOTS, PlayerType.BOTS);
    }

    /** The game loop of LudoGameScreen: roll, pick, move, check progress, end the turn. */
    private void assertWinner(PlayerType... types) {
        start(types);
        // The first player is random, so repeated runs start from different seats.
        controller.setCurrentPlayerIndex(new Random().nextInt(players.size()));
        for (int turn = 0; turn < 20000 && playing() >= 2; turn++) {
            Player player = controller.getCurrentPlayer();
            // Players who have completed are skipped, but endTurn still runs so the turn moves
            // past them.
            if (player.getState() == PlayerState.PLAYING) takeTurn(player);
            controller.endTurn();
        }
        // The loop must end with exactly one player still playing; reaching the 20000-turn cap
        // instead fails here.
        assertEquals(1, playing());
        for (Player player : players) {
            if (player.getState() != PlayerState.COMPLETED) continue;
            for (Token token : player.getTokens()) {
                assertEquals(BoardSpace.SpaceType.HOME, BoardLayout.getSpaceType(token.getCurrentIndex()));
            }
            // A completed player whose limit is 1 was ranked first in checkProgress; finding one
            // ends the check successfully.
            if (player.getTokenLimit() == 1) return;
        }
        throw new AssertionError("no player ranked first");
    }

    private void takeTurn(Player player) {
        controller.rollDice();
        List<Move> moves = moves();
        if (moves.isEmpty()) {
            // The no-move counter grows only while at least one token is at base; otherwise it
            // resets to 0.
            player.setNoMoveCount(player.countAtBase() >= 1 ? player.getNoMoveCount() + 1 : 0);
            return;
        }
        player.setNoMoveCount(0);
        // Bots take the move whose type comes first in MoveType's declaration order.
        if (player.getType() == PlayerType.BOTS) moves.sort(Comparator.comparing(move -> move.moveType));
        Move back = play(moves.get(0));
        // Progress is checked before the capture is played back, since the capture moves the other
        // player's token, not this player's.
        checkProgress(player);
        if (back != null) play(back);
    }

    private void checkProgress(Player player) {
        if (player.getState() == PlayerState.PLAYING && player.countFinished() >= 4) {
            player.setState(PlayerState.COMPLETED);
            // The extra turn is cleared so endTurn passes on from a player who has just completed.
            player.setExtraTurn(false);
            // The value stored here is what assertWinner reads as the finishing rank, looking for
            // 1.
            player.setTokenLimit(controller.nextTurnNumber());
        }
    }

    private int playing() {
        int count = 0;
        for (Player player : players) if (player.getState() == PlayerState.PLAYING) count++;
        return count;
    }
}
