/*
 * Checks the Snakes and Ladders rules of BoardGame by moving one token per player by hand.
 * rollDice sets the dice, buildMoves and filterMovable give the legal moves, and play() applies
 * the chosen move and then every jump it lands on. rollTo places the token so that the coming roll
 * reaches a chosen square, which lets the tests hit ladder, snake and home squares directly. The
 * last test plays whole two-player games on every layout and passes the turn unless an extra turn
 * was granted.
 */
package game.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.board.Player.PlayerState;
import game.board.Player.PlayerType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import model.PlayerColor;
import org.junit.Test;

/**
 * Snakes & Ladders driven as SnakeGameScreen drives BoardGame: one token per player, starting on
 * square 1.
 */
public class BoardGameTest {
    private BoardGame game = new BoardGame();

    private Player player(PlayerType type, int seat) {
        Player player = new Player("p" + seat, "t", type, PlayerColor.values()[seat], seat + 1, false, seat, 1);
        // Only token 0 is placed on square 1; the tests move and check that token alone.
        player.getTokens()[0].setCurrentIndex(1);
        return player;
    }

    private List<Move> moves(Player player) {
        // Copied into an ArrayList so the game loop can sort it for bots without touching the
        // collection filterMovable returns.
        return new ArrayList<>(game.filterMovable(game.buildMoves(player)));
    }

    /** The token's walk, then onMoveResolved: home at 100, a snake head or a ladder foot moves on. */
    private void play(Token token, Move move) {
        token.base = false;
        token.setCurrentIndex(move.destIndex);
        // Loops because one jump can end on another special or spawn square; each pass reads the
        // square again and stops on the first plain one.
        while (true) {
            int square = token.getCurrentIndex();
            // Setting finished does not end the walk: square 100 still goes through the jump
            // checks before the method returns.
            if (square == 100) token.finished = true;
            if (game.isSpecialSquare(square)) token.setCurrentIndex(game.localizeSquare(square));
            else if (game.isSpawnSquare(square)) token.setCurrentIndex(game.normalizeSquare(square));
            else return;
        }
    }

    /** Rolls, then sets the token out on the board so that this roll reaches the square. */
    private Move rollTo(Player player, int square) {
        game.rollDice(player);
        Token token = player.getTokens()[0];
        token.base = false;
        // Worked case: with a roll of 4 toward square 12 the token is put on 8, so its forward
        // move ends on 12; toward 101 with a roll of 6 it starts on 95.
        token.setCurrentIndex(square - game.getDiceValue());
        List<Move> moves = moves(player);
        return moves.isEmpty() ? null : moves.get(0);
    }

    @Test
    public void aLadderLiftsAndASnakeDrops() {
        game.setBoardType(BoardGame.BoardLayout.Board1);
        Player player = player(PlayerType.HUMAN, 0);
        Token token = player.getTokens()[0];
        play(token, rollTo(player, 12));
        assertEquals(86, token.getCurrentIndex());
        play(token, rollTo(player, 36));
        assertEquals(19, token.getCurrentIndex());
    }

    @Test
    public void onlyAnExactRollReachesHundredAndWins() {
        Player player = player(PlayerType.HUMAN, 0);
        Token token = player.getTokens()[0];
        // No setBoardType call, so this runs on the default layout; a roll that would pass 100
        // yields no move and rollTo returns null.
        assertEquals(null, rollTo(player, 101));
        Move move = rollTo(player, 100);
        assertEquals(100, move.destIndex);
        play(token, move);
        assertEquals(1, player.countFinished());
    }

    @Test
    public void aGameOnEachBoardIsPlayedToAWinner() {
        for (BoardGame.BoardLayout layout : BoardGame.BoardLayout.values()) {
            game = new BoardGame();
            game.setBoardType(layout);
            List<Player> players = List.of(player(PlayerType.HUMAN, 0), player(PlayerType.BOTS, 2));
            int current = 0;
            // The loop stops once the two states differ, which happens when a player is set
            // COMPLETED; the 10000-turn cap stops a game that never ends.
            for (int turn = 0; turn < 10000 && players.get(0).getState() == players.get(1).getState(); turn++) {
                Player player = players.get(current);
                game.rollDice(player);
                List<Move> moves = moves(player);
                if (moves.isEmpty()) {
                    // The no-move counter grows only while a token is still at base; once the
                    // token is out it goes back to 0.
                    player.setNoMoveCount(player.countAtBase() >= 1 ? player.getNoMoveCount() + 1 : 0);
                } else {
                    player.setNoMoveCount(0);
                    // Comparator.comparing on an enum uses its declaration order, so a bot plays
                    // the move whose type is declared first.
                    if (player.getType() == PlayerType.BOTS) moves.sort(Comparator.comparing(move -> move.moveType));
                    play(player.getTokens()[0], moves.get(0));
                    if (player.countFinished() >= 1) player.setState(PlayerState.COMPLETED);
                }
                if (!player.getExtraTurn()) {
                    current = 1 - current;
                    // Roll history is cleared only when the turn passes, so it spans one player's
                    // run of extra turns.
                    game.clearRollHistory();
                }
                player.setExtraTurn(false);
            }
            Player winner = players.get(0).getState() == PlayerState.COMPLETED ? players.get(0) : players.get(1);
            assertEquals(PlayerState.COMPLETED, winner.getState());
            assertTrue(winner.getTokens()[0].finished);
            assertEquals(100, winner.getTokens()[0].getCurrentIndex());
        }
    }
}
