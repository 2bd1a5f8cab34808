/*
 * Runs a local snakes-and-ladders match on a libGDX Scene2D stage, either with one human against
 * bots or with every seat human. show builds the board and, for each seat, a profile, a dice
 * background and a dice image; these are found later by the names "playerbg", "player", "cdbg" and
 * "cd" plus the seat number, and relayout places them around the board. A roll, whether from a
 * dice click or a bot timer tick, passes through rollDiceOnClick, the dice animation,
 * checkAndProcessMoves and scheduleMoveAnimation to applyMove, which animates a DummyToken square
 * by square. onMoveResolved then either posts a follow-up snake or ladder move through the same
 * chain or ends the turn. The flags diceRollAvailable, botDiceReady and canEndTurn are all
 * restored by startNextTurn and keep each turn to one roll and one turn end, while
 * currentPlayerIndex names whose turn it is.
 */
package screens;

import app.common.GameAssets;
import app.common.GameConfig;
import app.common.Constants;
import app.common.ToastHelper;

import app.game.LudoGame;

import app.ui.dialog.ResultDialog;
import app.ui.dialog.LeaveDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.PlayerDetails;
import com.nortavo.multiplayer.game.core.models.SnakeStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import geometry.TokenPosition;

import model.MoveType;
import model.PlayerColor;

import game.board.BoardGame;
import game.board.BoardSpace;
import game.board.Move;
import game.board.Player;
import game.board.Token;

import multiplayer.control.SpecialBoardSpace;

import actors.SpinningToken;
import actors.DummyToken;
import actors.TokenFootprint;
import actors.SpriteImage;
import actors.TokenAssets;

import dice.RollingDiceActor;

import listeners.ActionClickListener;
import callbacks.ConfirmCallback;
import callbacks.GameCallbacks;

import types.DialogType;
import app.ads.AdPlacement;

import actions.ActionFactory;

/**
 * SnakeGameScreen is a libGDX UI screen (Stage + Scene2D) that renders and runs gameplay
 * for the snake-ladder style board game. It encapsulates UI elements, turn flow,
 * animations, bot logic and interaction with the BoardGame controller.
 */
public class SnakeGameScreen extends BaseScreen {
    /**
     * Log tag for this screen; a "test" suffix is appended when LudoGame.testMode is set, and show
     * passes the same string to analytics as the screen name.
     */
    private static final String TAG = "SnakeGameScreen" + (LudoGame.testMode ? "test" : "");

    // Session id used for analytics tracking of this game
    String sessionId;
    // Shown over the first player's dice once a human player has finished; tapping it ends the game
    Image leftOutImage;
    // Bottom-left corner of the playable board area
    float boardX;
    /**
     * Set together with boardX in relayout; getTokenPosition adds whole cell heights to it, with
     * row 0 being the bottom row of the grid.
     */
    float boardY;
    // Size of a single board cell
    float cellWidth;
    /**
     * cellWidth and cellHeight are one tenth of boardFrame's size because the board is a 10 by 10
     * grid; positionToken also uses cellWidth to spread stacked tokens across a cell.
     */
    float cellHeight;
    // Center of the playable board area
    float boardCenterX;
    float boardCenterY;
    // Whether the overall game has finished
    private boolean gameEnded;
    // Timer used for bot turns
    private Timer turnTimer;
    // True while a snake sends a token back; suppresses the per-step move sound
    boolean killMoveInProgress;
    // The last move applied on the board
    private Move lastMove;
    // Set when the screen restarts itself, so dice and sounds stay loaded
    private boolean restarting;

    /**
     * The result dialog that is currently open, kept so dismissResultDialog can close it before
     * showRestartDialog opens another; null when none is shown.
     */
    private ResultDialog resultDialog;
    // Visual board image (background)
    Image boardImage;
    // Hand pointer hinting at the human player's dice
    Image handImage;
    // Playable area inside the board border
    Actor boardFrame;
    // Core game controller handling rules, move generation and board state
    private BoardGame boardController;
    /**
     * Index into players of the seat whose turn it is; show picks it at random, and
     * advanceToNextPlayer moves it forward and wraps it at playerCount.
     */
    private int currentPlayerIndex = 0;
    // Prevents a bot from rolling more than once per turn
    private boolean botDiceReady = true;
    // True when the current player may roll the dice
    boolean diceRollAvailable = true;
    // Cached drawables for dice faces 1..6
    private final Drawable[] diceDrawables = new Drawable[6];
    // Prevent concurrent attempts to end the turn
    private boolean canEndTurn = true;
    // Tokens currently being animated
    private final List<Token> movingTokens = new ArrayList<>();
    // Delay between single-step token animation frames (seconds)
    float moveDelay = 0.01f;
    // Temporary grouping structure used when stacking multiple tokens on the same square
    private final List<SpecialBoardSpace> tokenGroups = new ArrayList<>(16);
    /**
     * Taken from Constants.maxPlayers; it sizes players, bounds the turn rotation and switches on
     * the two-player seat and layout rules.
     */
    private final int playerCount;
    private final List<Player> players;

    /**
     * Builds one Player per seat, with colours from Constants.getTurnOrder, which must return at
     * least playerCount colours. Seat numbers run 0, 1, 2, 3 for four players but step by two for
     * two players, giving seats 0 and 2 so the pair sit opposite each other; the wrap above 3
     * keeps every seat in 0..3. Each token limit starts at playerCount and is overwritten by
     * setPlayerWinPosition when that player finishes.
     */
    public SnakeGameScreen(LudoGame game, String text) {
        super(game, text);
        playerCount = Constants.maxPlayers;
        players = new ArrayList<>(playerCount);
        int seatPosition = 0;
        PlayerDetails.PlColor[] colors = Constants.getTurnOrder(Constants.maxPlayers, Constants.defaultColor);
        for (int i = 0; i < playerCount; i++) {
            // With vsComputer, index 0 is the human named "You" and every other seat is a bot
            // named by its 1-based number, for example "Computer 3" for index 2; otherwise every
            // seat is human.
            if (Constants.vsComputer) {
                // The first player is human, all others are bots
                Player player = new Player(i == 0 ? "You" : "Computer " + (i + 1), Constants.getTokenRegion(colors[i]), i == 0 ? Player.PlayerType.HUMAN : Player.PlayerType.BOTS,
                        Constants.toTokenColor(colors[i]), i + 1, false, seatPosition, 1);
                player.setTokenLimit(playerCount);
                players.add(player);
            } else {
                // Create player objects representing participants (tokens and seat info)
                Player player = new Player("Player " + (i + 1), Constants.getTokenRegion(colors[i]), Player.PlayerType.HUMAN, Constants.toTokenColor(colors[i]), i + 1, false, seatPosition, 1);
                player.setTokenLimit(playerCount);
                players.add(player);
            }
            seatPosition++;
            // With two players, the seats are opposite each other
            if (playerCount == 2) {
                seatPosition++;
            }
            if (seatPosition > 3) {
                seatPosition = 0;
            }
        }
    }

    /**
     * Runs 0.4 s after the dice face is restored (see scheduleRollFinish) and hands over to move
     * generation for the current player.
     */
    private void onDiceRollFinished() {
        Gdx.app.log(TAG, "rollingDiceAnimationCompleted:");
        checkAndProcessMoves();
    }

    /**
     * Starts the visual token animation for a single move.
     *
     * @param move the move to animate
     */
    private void applyMove(Move move) {
        // Wraps the start of the animation so that an exception, for example from a token id that
        // findTokenById cannot resolve, becomes a long toast instead of escaping into the stage
        // action or posted runnable that called this method.
        try {
            List<Move> singleMoveList = new ArrayList<>();
            singleMoveList.add(move);
            // Kick off visual token movement animation for the move
            startTokenMove(findTokenById(move.tokenId), move);
        } catch (Exception e) {
            String msg = "setMove.post::" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Handles the on-screen back button. Delegates to handleBack and
     * tracks the event.
     */
    private void onBackPressed() {
        // handleBack returns false in every case, so its result is not used here; the analytics
        // event is sent whichever branch handleBack took.
        handleBack();
        game.analytics.trackEvent("back_button_snake");
    }

    /**
     * Callback of the HOME_SCREEN ad shown from show: a true result resets Constants.level to 0,
     * while a false one preloads the GAME_OVER ad instead.
     */
    private void handleHomeResult(Boolean loaded) {
        if (loaded) {
            Constants.level = 0;
        } else {
            game.getServices().loadAd(AdPlacement.GAME_OVER);
        }
    }

    /**
     * Resumes the active player's turn by showing dice and restarting
     * the bot timer.
     */
    private void resumeTurn() {
        // First runs 1 s after show. The bot timer is started in every game, including games
        // without bots, because onBotTimerTick is also what ends the turn of a seat that has
        // completed or left.
        showCurrentPlayerDice();
        startBotTimer();
    }

    /**
     * Callback of the GAME_OVER ad: only a true result resets Constants.level to 0; false leaves
     * it unchanged.
     */
    private static void resetAdCounter(Boolean result) {
        if (result) {
            Constants.level = 0;
        }
    }

    /**
     * Called from the leave dialog with the position the user picked; userNames and colors are the
     * parallel lists built in showLeaveDialog, so index selects the same player in both. The
     * leaving player is marked LEFT unless already COMPLETED, and its board tokens are removed.
     * otherPlayersCount counts the players other than the leaver that are neither COMPLETED nor
     * LEFT; with fewer than two, for example one opponent left in a three-player game, the match
     * ends. The turn is not moved here: if the leaver is current, onBotTimerTick ends that turn on
     * its next tick.
     */
    private void removePlayerAt(List<String> userNames, List<PlayerColor> colors, int index) {
        if (userNames.contains(userNames.get(index))) {
            Player currentPlayer = findPlayerByColor(colors.get(index));
            int otherPlayersCount = 0;
            if (currentPlayer != null) {
                // Count the other players still in the game
                for (Player player : players) {
                    if (!player.getColor().equals(currentPlayer.getColor()) && !player.getState().equals(Player.PlayerState.COMPLETED) && !player.getState().equals(Player.PlayerState.LEFT)) {
                        otherPlayersCount++;
                    }
                }
                if (!currentPlayer.getState().equals(Player.PlayerState.COMPLETED)) {
                    currentPlayer.setState(Player.PlayerState.LEFT);
                    hideDummyTokens(currentPlayer);
                }
            }
            // If no player matched the colour, otherPlayersCount stays 0 and the game ends.
            if (otherPlayersCount < 2) {
                endGame();
            }
        }
    }

    /**
     * Completes the roll animation for the RollingDiceActor, removes it from
     * the scene, restores the static dice image, and moves to the next stage.
     *
     * @param diceActor     the temporary animated dice actor
     * @param current_image the static dice image to restore
     */
    private void finishRollAnimation(RollingDiceActor diceActor, Image current_image) {
        // Removes the temporary rolling actor and shows the static image with the face of the
        // value BoardGame rolled in rollDiceOnClick; without a controller, the value -1 is clamped
        // to face 1 by getDiceDrawable.
        removeFromRoot(diceActor);
        diceActor.clearActions();

        current_image.setVisible(true);
        int val = boardController != null ? boardController.getDiceValue() : -1;
        current_image.setDrawable(getDiceDrawable(val));

        scheduleRollFinish(current_image);
    }

    /**
     * Chooses how the validated moves are applied. A single move runs after 0.4 s. For a bot,
     * moves are sorted by ascending MoveType ordinal and the first one is taken; Collections.sort
     * is stable, so moves of equal type keep the controller's order. For a human, moves are
     * applied only when dedupeByTarget reduces them to one target; with several distinct targets
     * nothing is scheduled here and no turn end is requested.
     */
    private void scheduleMoveAnimation(List<Move> validatedMoves, Player currentPlayer) {
        if (validatedMoves.size() == 1) {
            stage.addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(() -> processSingleMove(validatedMoves))));
        } else {
            if (currentPlayer.getType().equals(Player.PlayerType.BOTS)) {
                Collections.sort(validatedMoves, new Comparator<Move>() {
                    @Override
                    public int compare(Move move1, Move move2) {
                        if (move1.moveType.ordinal() < move2.moveType.ordinal()) {
                            return -1;
                        } else if (move1.moveType.ordinal() == move2.moveType.ordinal()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });

                // Bots take the first move after sorting by move type
                stage.addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(() -> processBotMoves(validatedMoves))));
            } else {
                // A human's moves are applied automatically only if they all lead to the same target
                if (boardController.dedupeByTarget(validatedMoves).size() == 1) {
                    stage.addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(() -> processHumanMoves(validatedMoves))));
                } else if (currentPlayer.getType().equals(Player.PlayerType.HUMAN)) {
                    // Several distinct moves: nothing is chosen automatically
                }
            }
        }
    }

    /**
     * Fills token.path before moveTokenAlongPath consumes it, and sets highlighted so that
     * positionToken draws the moving token at full size and centred in each cell rather than as
     * part of a stack.
     */
    private void startTokenMove(Token token, Move serverMove) {
        ToastHelper.getInstance().showShortToast(TAG, "moveToken:" + token.id + " MoveMulti:" + serverMove.toString());
        // Build a path (list of target indices) that the token will visually follow
        token.path = buildPathFromMove(serverMove);
        // Removed again in onTokenMoveFinished once the animation completes.
        movingTokens.add(token);
        // Move from base to start
        if (token.base) {
            token.base = false;
        }
        token.highlighted = true;
        moveTokenAlongPath(token, serverMove);
    }

    /**
     * Animates one step per path entry: the first index is applied at once, and each remaining
     * index gets its own delay(moveDelay) followed by a run, chained in one sequence so the steps
     * play one after another. For a normal 3-step move from square 5 the path is [6, 7, 8] with
     * moveDelay 0.2: square 6 is shown immediately, 7 and 8 follow 0.2 s apart, and after the last
     * step onTokenMoveCompleted reports the move. A null or empty path only logs, so no completion
     * and no turn end follow from this call.
     */
    private void moveTokenAlongPath(Token token, Move serverMove) {
        try {
            if (token.path != null && token.path.size() > 0) {
                // Sound choice: a snake move sets killMoveInProgress so that its steps stay
                // silent, a ladder move (highlighted) plays one sound, and a normal move also
                // plays the step sound for its first step.
                if (serverMove.moveType.equals(MoveType.KILL) && serverMove.sendBack) {
                    // Sent back by a snake: no per-step move sound
                    killMoveInProgress = true;
                } else if (serverMove.highlighted) {
                    GameAssets.SoundPlayer.playSound("tokenatsafe");
                    killMoveInProgress = false;
                } else {
                    killMoveInProgress = false;
                    GameAssets.SoundPlayer.playSound("token_move");
                }
                token.setCurrentIndex(token.path.remove(0));
                // Move the dummy token to the position of its new index
                positionToken(token, 0, 1);
                // Create a sequence of RunnableAction, one per remaining path step
                int size = token.path.size();
                // Actions.sequence() returns a SequenceAction, a subclass of ParallelAction, so
                // its children still run one after another.
                ParallelAction sequenceAction = Actions.sequence();

                for (int i = 0; i < size; i++) {
                    sequenceAction.addAction(Actions.sequence(Actions.delay(moveDelay), Actions.run(() -> {
                        try {
                            if (!killMoveInProgress) {
                                GameAssets.SoundPlayer.playSound("token_move");
                            }
                            // Guarded because the number of steps was fixed when the actions were
                            // built; if the path is already empty, the step only repositions the
                            // token.
                            if (token.path != null && token.path.size() > 0) {
                                token.setCurrentIndex(token.path.remove(0));
                            }
                            // Move the dummy token to the position of its new index
                            positionToken(token, 0, 1);
                        } catch (Exception e) {
                            String msg = "moveTokenRecursively.sequenceAction.Exce:" + e.getMessage();
                            ToastHelper.getInstance().showLongToast(TAG, msg);
                        }

                    })));
                }
                Gdx.app.log(TAG, "moveTokenRecursively:actionSize:" + sequenceAction.getActions().size);
                // Add the sequence to the stage
                stage.addAction(Actions.sequence(sequenceAction, Actions.run(() -> {
                    this.onTokenMoveCompleted(token, serverMove);
                })));

            } else {
                Gdx.app.log(TAG, "moveTokenRecursively:else:path:" + (token.path != null) + " and size:" + (token.path != null ? token.path.size() : 0));
            }
        } catch (Exception e) {
            String msg = "moveTokenRecursively:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Clears the ending player's extra turn and moves to the next seat, wrapping to 0: with four
     * players, index 3 goes to 0. Seats that completed or left are not skipped here;
     * showPlayerDice returns early for them and onBotTimerTick ends their turn on its next tick.
     * The controller's roll history is cleared for the incoming player.
     */
    private void advanceToNextPlayer() {
        // Reset the extra turn of the player whose turn ends
        Player player = players.get(currentPlayerIndex);
        if (player != null) {
            player.setExtraTurn(false);
        }
        currentPlayerIndex++;
        if (currentPlayerIndex == playerCount) {
            currentPlayerIndex = 0;
        }
        if (boardController != null) {
            boardController.clearRollHistory();
        }
    }

    /**
     * Shared by dice clicks and bot ticks; it always rolls for players.get(currentPlayerIndex),
     * whichever dice image was touched, and animates the image passed in. diceRollAvailable is
     * cleared first, so a second tap during the animation is ignored until advanceTurnIfNeeded
     * sets it again.
     */
    private void rollDiceOnClick(Image diceImage) {
        // Only allow rolling when the dice are available for this turn
        if (boardController != null && diceRollAvailable) {
            diceRollAvailable = false;
            boardController.rollDice(players.get(currentPlayerIndex));
            startDiceRoll(diceImage);
            GameAssets.SoundPlayer.playSound("rollingdice");
            // Hide the hand hint once the dice is rolled
            if (handImage != null) {
                handImage.clearActions();
                handImage.setVisible(false);
            }
        } else {
            Gdx.app.log(TAG, "onCurrentPlayerDiceClick:either ctrl is null or isDiceAnimationAvailable:" + diceRollAvailable);
        }
    }

    /**
     * Called after the last animation step; the token index is set to destIndex whatever square
     * the step path ended on, so the controller's destination is what counts.
     */
    private void onTokenMoveFinished(Token token, Move serverMove) {
        Gdx.app.log(TAG, "onMoveCompeletedAction:");
        try {
            movingTokens.remove(token);

            token.highlighted = false;
            token.setCurrentIndex(serverMove.destIndex);

            onMoveResolved(serverMove);
        } catch (Exception e) {
            String msg = "onMoveCompeletedAction:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Resolves where the token came to rest. The home check and the win check run first, then the
     * square is tested: a special square is treated as a snake and a spawn square as a ladder. In
     * either case the same Move object is rewritten as a follow-up from the current square and
     * posted, so it runs through applyMove and back into this method from its new square; only a
     * plain square restacks tokens and ends the turn.
     */
    private void onMoveResolved(Move serverMove) {
        this.lastMove = serverMove;
        // If this move placed a token into its home, make sure UI shows it as complete
        this.markTokenHomeFor(serverMove);
        // Now check whether the token landed on a snake or a ladder
        Token token = findTokenById(serverMove.tokenId);

        boolean isSnake = boardController.isSpecialSquare(token.getCurrentIndex());
        boolean isLadder = boardController.isSpawnSquare(token.getCurrentIndex());
        Gdx.app.log(TAG, "onMoveCompleted: isSnake:" + isSnake + " isLadder:" + isLadder);
        // Check the current player's winning condition after every move
        this.checkGameOver();

        if (isSnake) {
            if (this.hasBots()) {
                game.services.logKillEvent(true, "Snake");
            }
            // Chained assignment: sourceIndex takes the current square and startIndex copies it;
            // localizeSquare gives the square the snake sends the token to.
            int startIndex = serverMove.sourceIndex = token.getCurrentIndex();
            serverMove.destIndex = boardController.localizeSquare(startIndex);
            // KILL with sendBack makes buildPathFromMove ask targetsFor for the list of steps, use
            // 0.4 s per step, and keeps the step sound silent.
            serverMove.moveType = MoveType.KILL;
            serverMove.sendBack = true;
            GameAssets.SoundPlayer.playSound("token_kill");
            postMoveToGame(serverMove);
        } else if (isLadder) {
            if (this.hasBots()) {
                game.services.logLadder(true, "Snake");
            }
            // highlighted makes buildPathFromMove use the two-point ladder path with 0.8 s per
            // step, and moveTokenAlongPath play the safe-square sound.
            serverMove.moveType = MoveType.LADDER;
            serverMove.highlighted = true;
            int startIndex = serverMove.sourceIndex = token.getCurrentIndex();
            serverMove.destIndex = boardController.normalizeSquare(startIndex);
            postMoveToGame(serverMove);
        } else {
            // Restacks tokens that share squares and refreshes the draw order before the turn
            // ends.
            this.stackTokenPositions();
            this.reorderTokenZIndex();
            endPlayerTurnAfter(0.01f);
        }
    }

    /**
     * Schedules startNextTurn once: canEndTurn stays false until startNextTurn sets it again, so
     * the repeated calls from bot ticks on a finished seat, or any other request while a turn end
     * is pending, are only logged.
     */
    private void endPlayerTurnAfter(float seconds) {
        if (canEndTurn && stage != null) {
            canEndTurn = false;
            stage.addAction(Actions.sequence(Actions.delay(seconds), Actions.run(this::startNextTurn)));
        } else {
            Gdx.app.log(TAG, "onPlayerMoveEnded:checkPlayerTurnEnded:" + canEndTurn);
        }
    }

    /**
     * chatEnabled is consumed here: when it is set, it is cleared and the menu screen opens;
     * otherwise the selection screen opens.
     */
    private void openNextScreen() {
        if (Constants.chatEnabled) {
            Constants.chatEnabled = false;
            transitionTo(SnakeLadderMenuScreen.class);
        } else {
            transitionTo(SnakeGameSelectionScreen.class);
        }
    }

    /**
     * Removes every board token of a leaving player from the stage and clears locked, which also
     * keeps those tokens out of stackTokenPositions.
     */
    private void hideDummyTokens(Player currentPlayer) {
        if (currentPlayer != null) {
            for (Token token : currentPlayer.getTokens()) {
                if (token != null) {
                    token.locked = false;
                    DummyToken dummyToken = findActor("dummyToken" + token.id);
                    if (dummyToken != null) {
                        dummyToken.setVisible(false);
                        removeFromRoot(dummyToken);
                    }
                }
            }
        }
    }

    /**
     * Groups locked tokens by square and spreads each group across its cell. setFull(true) marks a
     * group as already being in tokenGroups, so a group found again by findOrCreateGroup gets the
     * new token but is not added twice. Each token is then placed using its position in the group
     * and the group size; three tokens on one square sit one quarter of a cell apart, at left,
     * centre and right.
     */
    private void stackTokenPositions() {
        // Clear previous token groups
        tokenGroups.clear();
        // Collect and group tokens by their position
        for (Token token : this.getAllTokens()) {
            if (token.locked) {
                SpecialBoardSpace grouped = this.findOrCreateGroup(tokenGroups, token.getCurrentIndex());
                grouped.addToken(token.id);
                if (!grouped.isFull()) {
                    grouped.setFull(true);
                    tokenGroups.add(grouped);
                }
            }
        }
        for (SpecialBoardSpace group : tokenGroups) {
            if (group != null) {
                int size = group.getTokenCount();
                for (int i = 0; i < group.getTokenCount(); i++) {
                    Token token = findTokenById(group.getTokenAt(i));
                    if (token != null) {
                        this.positionToken(token, i, size);
                    }
                }
            }
        }
    }

    /**
     * Promotes the current player to COMPLETED once countFinished reaches the number of tokens,
     * clearing the extra turn and recording the finish through setPlayerWinPosition; the state
     * checks stop this from running twice for the same player. The game then ends when fewer than
     * two players are still PLAYING, for example as soon as one player of a two-seat match
     * finishes.
     */
    private void checkGameOver() {
        Player currentPlayer = players.get(currentPlayerIndex);
        if (currentPlayer != null) {
            Player.PlayerState completed = Player.PlayerState.COMPLETED;
            // All tokens of the current player have reached home
            if (!Objects.equals(currentPlayer.getState(), completed) && !Objects.equals(currentPlayer.getState(), Player.PlayerState.LEFT) && currentPlayer.countFinished() >= currentPlayer.getTokens().length) {
                currentPlayer.setState(completed);
                currentPlayer.setExtraTurn(false);
                currentPlayer.setFinished(true);
                currentPlayer.setReady(true);
                setPlayerWinPosition(currentPlayer);
            }
        }
        if (this.countPlayingPlayers() < 2) {
            Gdx.app.log(TAG, "Game Over");
            this.endGame();
        }
    }

    /**
     * java.util.Timer.cancel stops future ticks; a runnable already posted to the render thread
     * can still run once afterwards.
     */
    private void cancelBotTimer() {
        if (turnTimer != null) {
            turnTimer.cancel();
        }
    }

    /**
     * Reorders the draw order of the DummyToken actors. Their current z-indices are collected and
     * sorted from highest to lowest, the tokens are sorted by ascending getTokenValue, and the
     * i-th token receives the i-th index. With z-indices 5, 9 and 12 and token values 1, 2 and 3,
     * the token of value 1 gets 12, value 2 gets 9 and value 3 gets 5. Any exception becomes a
     * long toast.
     */
    private void reorderTokenZIndex() {
        try {
            Array<Actor> array = stage.getRoot().getChildren();

            List<SpinningToken> diceActors = new ArrayList<>();
            List<TokenFootprint> progressionActors = new ArrayList<>();
            List<DummyToken> dummyTokens = new ArrayList<>();

            for (int i = 0; i < array.size; i++) {
                Actor actor = array.get(i);
                if (actor instanceof SpinningToken) {
                    diceActors.add(((SpinningToken) actor));
                } else if (actor instanceof TokenFootprint) {
                    progressionActors.add(((TokenFootprint) actor));
                } else if (actor instanceof DummyToken) {
                    DummyToken dummyToken = (DummyToken) actor;
                    dummyTokens.add(dummyToken);
                }
            }

            List<Integer> indexs = new ArrayList<>();
            for (DummyToken dummyToken : dummyTokens) {
                indexs.add(dummyToken.getZIndex());
            }
            // The existing z-indices are reassigned to the dummy tokens sorted by token count
            Collections.sort(indexs, (o1, o2) -> compareZIndexDesc(o1, o2));

            List<Actor> orderedActors = new ArrayList<>();

            if (!diceActors.isEmpty()) {
                orderedActors.addAll(diceActors);
            }

            if (!progressionActors.isEmpty()) {
                orderedActors.addAll(progressionActors);
            }

            dummyTokens = sortTokensByCount(dummyTokens);
            if (!dummyTokens.isEmpty()) {
                orderedActors.addAll(dummyTokens);
            }
            for (int i = 0; i < dummyTokens.size(); i++) {
                dummyTokens.get(i).setZIndex(indexs.get(i));
            }
            for (int i = 0; i < orderedActors.size(); i++) {
            }
        } catch (Exception e) {
            String msg = "changeZIndex.Snake.exception:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Called from show only in games with bots, so the score view is hidden there.
     */
    private void hideScoreBoard() {
        GameCallbacks services = game.services;
        if (services != null) {
            services.hideScore(true, "Snake", 0);
        }
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<DummyToken> sortTokensByCount(List<DummyToken> dummyTokens) {
        Collections.sort(dummyTokens, (o1, o2) -> compareByTokenCount(o1, o2));
        return dummyTokens;
    }

    /**
     * Ascending by token value: a negative result puts o1 first.
     */
    private static int compareByTokenCount(DummyToken o1, DummyToken o2) {
        return o1.getTokenValue() - o2.getTokenValue();
    }

    /**
     * Counts only PLAYING players, so LEFT, COMPLETED and any other state all count as out of the
     * game.
     */
    private int countPlayingPlayers() {
        int count = 0;
        for (Player player : players) {
            if (player.getState().equals(Player.PlayerState.PLAYING)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Win display with a final flag of true; showSnakeResult sends the same call with false, and
     * setPlayerWinPosition picks between the two.
     */
    private void showWinAnimation() {
        GameCallbacks services = game.services;
        if (services != null) {
            services.showWin(true, "Snake", 0, true);
        }
    }

    private void showSnakeResult() {
        GameCallbacks services = game.services;
        if (services != null) {
            services.showWin(true, "Snake", 0, false);
        }
    }

    /**
     * Posted from the java.util.Timer thread every 30 ms and run on the render thread. During a
     * human turn a tick does nothing. botDiceReady limits a bot to one roll per turn. A completed
     * or left current player has its turn ended here; the repeated ticks are absorbed by canEndTurn.
     */
    private void onBotTimerTick() {
        Player currentPlayer = players.get(currentPlayerIndex);
        if (currentPlayer != null && !currentPlayer.getState().equals(Player.PlayerState.COMPLETED) && !currentPlayer.getState().equals(Player.PlayerState.LEFT)) {
            if (currentPlayer.getType().equals(Player.PlayerType.BOTS) && botDiceReady) {
                botDiceReady = false;
                // The bot rolls through the same path as a click on its seat's dice image;
                // botDiceReady is cleared first, so the following 30 ms ticks do nothing until
                // startNextTurn sets it again.
                Image current_image = findActor("cd" + currentPlayer.getSeat());
                rollDiceOnClick(current_image);
            }
        } else {
            this.endPlayerTurnAfter(0.1f);
        }
    }

    /**
     * Shows this seat's dice background and dice with the face of the last rolled value, or face 1
     * without a controller. Only a human seat gets the hand pointer next to its dice.
     */
    private void showPlayerDiceUi(Player currentPlayer) {
        Image dice_bg = findActor("cdbg" + currentPlayer.getSeat());
        if (dice_bg != null) {
            dice_bg.setVisible(true);
        }

        Image current_image = findActor("cd" + currentPlayer.getSeat());
        if (current_image != null) {
            current_image.setVisible(true);
            int val = boardController != null ? boardController.getDiceValue() : 1;
            current_image.setDrawable(getDiceDrawable(val));
        }

        if (Objects.equals(currentPlayer.getType(), Player.PlayerType.HUMAN)) {
            if (boardImage != null && boardController != null && currentPlayerIndex == 1) {
                players.size();
            }
            positionHandPointer(current_image);
        }
    }

    /**
     * Shows the GAME_OVER ad when services exist; a successful result resets the level counter
     * through resetAdCounter.
     */
    private void showGameOverAd() {
        if (game.getServices() != null) {
            game.getServices().showAd(AdPlacement.GAME_OVER,
                    success -> {
                        resetAdCounter(success);
                    });
        }
    }

    /*Display dice for current user*/
    private void showPlayerDice(Player currentPlayer) {
        // Nothing changes for a null, completed or left player, so the previous dice stay on
        // screen until the turn moves on.
        if (currentPlayer == null) {
            ToastHelper.getInstance().showLongToast(TAG, "showPlayerDice:but player is now null");
            return;
        }
        if (currentPlayer.getState().equals(Player.PlayerState.COMPLETED) || currentPlayer.getState().equals(Player.PlayerState.LEFT)) {
            Gdx.app.log(TAG, "showPlayerDice: player state is completed or left");
            return;
        }
        // All dice are hidden first, so only this seat's dice remain visible; hidden actors
        // receive no touches in Scene2D.
        hideAllDiceViews();
        showPlayerDiceUi(currentPlayer);
    }

    /**
     * Places the token's DummyToken in the cell of its current index, creating the actor and
     * adding it to the stage on first use. The base size is stored once, so each call scales from
     * it and repeated calls never shrink the token further. In a group of size greater than 1, the
     * token is shifted along x and drawn at 60% size; highlighted (moving) or selectable tokens
     * stay centred at full size. Example: size 2 with cellWidth 60 gives spaces of 20, with
     * centres 10 left and 10 right of the cell centre.
     */
    private void positionToken(Token token, int index, int size) {
        try {
            // Get the board position of the token's current index
            TokenPosition tokenPosition = getTokenPosition(token.getCurrentIndex());
            float posX = tokenPosition.x;
            DummyToken dummyToken = findActor("dummyToken" + token.id);
            if (dummyToken == null) {
                dummyToken = new DummyToken(token, "default");
                token.setActor(dummyToken);
                // Returning true from touchDown makes this listener receive the rest of that
                // touch, such as touchUp and drags.
                dummyToken.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }
                });
                dummyToken.setBaseWidth(dummyToken.getWidth());
                dummyToken.setBaseHeight(dummyToken.getHeight());
                stage.addActor(dummyToken);
            }

            float tw = dummyToken.getBaseWidth();
            float th = dummyToken.getBaseHeight();
            float px_pos = posX + cellWidth / 2f;
            // Based on its index among grouped tokens, shift and shrink the token
            if (size > 1 && !token.highlighted && !token.selectable) {
                float spaces = cellWidth / (size + 1);

                px_pos = px_pos - (size - 1) * spaces / 2f + index * spaces;
                th *= 0.6f;
                tw *= 0.6f;
            }
            dummyToken.setSize(tw, th);
            // y is the cell's bottom edge from getTokenPosition, and x centres the possibly
            // shrunken actor on px_pos.
            dummyToken.setPosition(px_pos + (-dummyToken.getWidth() / 2), tokenPosition.y);
        } catch (Exception e) {
            String msg = "determineTokenPosition: " + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * The lists hold only players that are neither COMPLETED nor LEFT, in seat order, and the
     * dialog's selected position indexes both of them; removePlayerAt relies on that alignment.
     */
    private void showLeaveDialog() {
        // Show a leave dialog when user attempts to exit mid-game
        LeaveDialog dialog = openPanel(LeaveDialog.class);
        List<String> userNames = new ArrayList<>();
        List<PlayerColor> color = new ArrayList<>();
        // Populate player names and colors so the dialog can list them
        for (Player player : players) {
            if (!player.getState().equals(Player.PlayerState.COMPLETED) && !player.getState().equals(Player.PlayerState.LEFT)) {
                userNames.add(player.getName());
                color.add(player.getColor());
            }
        }
        dialog.setPlayerNames(userNames);
        dialog.setOnPlayerSelected(modelPosition -> removePlayerAt(userNames, color, modelPosition));
    }

    private void showCurrentPlayerDice() {
        // Show dice for the current active player
        showPlayerDice(players.get(currentPlayerIndex));
    }

    /**
     * Ends the match: logs the end of the session, blocks further rolls, stops the bot timer and
     * opens the result dialog. It is reached from checkGameOver, from removePlayerAt or from a tap
     * on leftOutImage.
     */
    private void endGame() {
        game.analytics.trackSession(Constants.vsComputer ? "Computer_Snake" : "Local_Snake", sessionId, true);
        gameEnded = true;
        diceRollAvailable = false;
        this.cancelBotTimer();
        showRestartDialog();
    }


    /**
     * Places the pulsing hand beside the dice. For dice on the left half of the screen it sits to
     * the right, pointing as drawn; otherwise it sits to the left, rotated 180 degrees around its
     * centre, with a wider 60-unit gap.
     */
    private void positionHandPointer(Image current_image) {
        if (current_image == null || handImage == null)
            return;
        handImage.clearActions();
        boolean isLeft = current_image.getX() < GameConfig.scaleX / 2f;
        handImage.setSize(handImage.getWidth(), handImage.getHeight());
        handImage.setOrigin(Align.center);
        if (isLeft) {
            handImage.setPosition(current_image.getX(Align.right) + 10, current_image.getY(Align.center) - handImage.getHeight() / 2f);
            handImage.setRotation(0);
        } else {
            handImage.setPosition(current_image.getX(Align.left) - (handImage.getWidth() + 60), current_image.getY(Align.center) - handImage.getHeight() / 2f);
            handImage.setRotation(180);
        }
        handImage.setVisible(true);
        handImage.addAction(ActionFactory.pulse(50f));
    }

    /**
     * Linear search by square id; a new group is returned without being added to the list, because
     * stackTokenPositions adds it.
     */
    private SpecialBoardSpace findOrCreateGroup(List<SpecialBoardSpace> tokenGroups, int pos) {
        SpecialBoardSpace grouped = null;
        for (SpecialBoardSpace group : tokenGroups) {
            if (group.getId() == pos) {
                grouped = group;
                break;
            }
        }
        if (grouped == null) {
            grouped = new SpecialBoardSpace(pos, BoardSpace.SpaceType.NORMAL);
        }
        return grouped;
    }

    /**
     * Any previous result dialog is closed first, and Constants.defaultPlayerCount receives the
     * seat count. Restart reloads this screen with restarting set, so onBeforeSwitch keeps dice
     * and sounds loaded; Home goes through openNextScreen, and closing the dialog shows the
     * GAME_OVER ad.
     */
    private void showRestartDialog() {
        dismissResultDialog();
        List<Player> updatedPlayers = players;
        if (updatedPlayers == null || updatedPlayers.size() == 0) {
            Gdx.app.log(TAG, "Player size is 0");
            return;
        }
        Constants.defaultPlayerCount = updatedPlayers.size();
        resultDialog = (ResultDialog) openPanel(ResultDialog.class);
        resultDialog.setWinner(true);
        resultDialog.setPlayers(updatedPlayers, false);
        resultDialog.setListener(new ResultDialog.Listener() {
            @Override
            public void onRestart() {
                restarting = true;
                transitionTo(SnakeGameScreen.class);
                game.analytics.trackEvent((Constants.vsComputer ? "Computer_Snake_" : "Local_Snake_") + "Restart");
            }

            @Override
            public void onHome() {
                openNextScreen();
            }

            @Override
            public void onClosed() {
                showGameOverAd();
            }
        });
    }

    /**
     * Also sets moveDelay for moveTokenAlongPath, so it must run before that method builds its
     * delay actions.
     */
    private List<Integer> buildPathFromMove(Move serverMove) {
        // Produce a list of target indices that the token should visit to reach
        // the final destination. This function handles three cases:
        List<Integer> pathList = new ArrayList<>();
        Token token = findTokenById(serverMove.tokenId);
        if (serverMove.moveType.equals(MoveType.KILL) && serverMove.sendBack) {
            // 1) snake case: ask the board controller for the
            //    full list of target indices the token should step through.
            pathList.addAll(boardController.targetsFor(token));
            moveDelay = 0.4f;
        } else if (serverMove.highlighted) {
            // 2) ladder case: a two-step display (source -> ladder destination).
            pathList.add(serverMove.sourceIndex);
            // The token is still on sourceIndex at this point, so the path is the ladder foot
            // followed by the square normalizeSquare returns for it.
            pathList.add(boardController.normalizeSquare(token.getCurrentIndex()));
            moveDelay = 0.8f;
        } else {
            // 3) normal case: simple forward stepping from the token's current
            //    index to currentIndex + steps.
            moveDelay = 0.2f;
            for (int i = 1; i <= serverMove.steps; i++) {
                // Example: current square 10 and 4 steps give [11, 12, 13, 14]; moveTokenAlongPath
                // applies 11 at once.
                pathList.add(token.getCurrentIndex() + i);
            }
        }
        Gdx.app.log(TAG, "getPathFromMove:pathSize:" + pathList.size());
        return pathList;
    }

    /**
     * Linear search by colour; returns null when no seat has that colour, which removePlayerAt
     * handles.
     */
    private Player findPlayerByColor(PlayerColor color) {
        if (players != null) {
            for (Player player : players) {
                if (player.getColor().equals(color)) {
                    return player;
                }
            }
        }
        return null;
    }

    /**
     * Applies only the first move of the list, since the callers order or reduce the list
     * beforehand; an empty list does nothing.
     */
    private void processMoves(List moves) {
        if (moves.size() > 0) {
            applyMoveFromList(moves, (Move) moves.get(0));
        }
    }

    /**
     * Starts the visual rolling animation for the dice image and schedules
     * the final move processing once animation completes.
     *
     * @param current_image the static dice image control that will be temporarily hidden
     */
    private void startDiceRoll(Image current_image) {
        // Hides the static dice and shows a rolling actor over it for 0.4 s, scaling up to 1.3
        // over 0.2 s and back over 0.2 s, after which finishRollAnimation restores the static
        // image.
        try {
            current_image.setVisible(false);
            // Create a rolling actor from the "untitled" region of the dice atlas.
            RollingDiceActor diceActor = new RollingDiceActor(GameAssets.instance.diceAtlas.findRegions("untitled"));
            diceActor.setSize(current_image.getWidth(), current_image.getHeight());
            diceActor.setOrigin(diceActor.getWidth() / 2f, diceActor.getHeight() / 2f);
            diceActor.setPosition(current_image.getX(), current_image.getY());

            stage.addActor(diceActor);
            // Animate scale then call finishRollAnimation()
            // so the static dice is restored and the move processing checks start.
            RunnableAction completeAction = Actions.run(() -> finishRollAnimation(diceActor, current_image));
            diceActor.addAction(Actions.sequence(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1.0f, 1.0f, 0.2f)), completeAction));
        } catch (Exception e) {
            String msg = "startRollingDice.exception:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Must run after boardController exists, because boards 1 to 3 also set the matching layout on
     * it; the number comes from Constants.snakeBoardNumber.
     */
    private Image createBoardImage(int levelNum) {
        switch (levelNum) {
            case 1:
                boardController.setBoardType(BoardGame.BoardLayout.Board1);
                return new Image(GameAssets.instance.snakeBoardAtlas.findRegion("snakeladder_board1"));
            case 2:
                boardController.setBoardType(BoardGame.BoardLayout.Board2);
                return new Image(GameAssets.instance.snakeBoardAtlas.findRegion("snakeladder_board2"));
            case 3:
                boardController.setBoardType(BoardGame.BoardLayout.Board3);
                return new Image(GameAssets.instance.snakeBoardAtlas.findRegion("snakeladder_board3"));
            default:
                return new Image(GameAssets.instance.snakeBoardAtlas.findRegion("snakeladder_board1"));
        }
    }

    // -------------------------
// Bot Play Functions
// -------------------------
    private void startBotTimer() {

        // Replaces any running timer, since a cancelled java.util.Timer cannot be scheduled again.
        // Ticks start after 1000 ms and repeat every 30 ms on the timer's own thread, and each one
        // posts onBotTimerTick so the tick logic runs on the render thread. No timer is started
        // once the game has ended.
        cancelBotTimer();

        if (gameEnded) {
            Gdx.app.log(TAG, "Game has been ended!!!");
            return;
        }
        turnTimer = new Timer();
        turnTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                Gdx.app.postRunnable(() -> onBotTimerTick());
            }
        }, 1000, 30);
    }

    /**
     * Linear search over a fresh list of all tokens; returns null for an unknown id.
     */
    private Token findTokenById(int id) {
        if (players != null) {
            for (Token token : this.getAllTokens()) {
                if (token.id == id) {
                    return token;
                }
            }
        }
        return null;
    }

    private void markTokenHomeFor(Move move) {
        this.markTokenAtHome(findTokenById(move.tokenId));
    }

    // -------------------------
// Game Logic / Controller
// -------------------------
    private List<Token> getAllTokens() {
        // Builds a new list on each call, in seat order, so callers may keep it or sort it.
        List<Token> tokens = new ArrayList<>();
        for (Player p : players) {
            tokens.addAll(Arrays.asList(p.getTokens()));
        }
        return tokens;
    }

    /**
     * Square 100 is the last square of the 10 by 10 board; reaching it marks the token finished
     * and plays the home sound.
     */
    private void markTokenAtHome(Token token) {
        if (token != null && token.getCurrentIndex() == 100) {
            token.finished = true;
            GameAssets.SoundPlayer.playSound("tokeninhome");
        }
    }

    /**
     * Expects the "cdbg" and "cd" actors that show creates for every seat.
     */
    private void hideAllDiceViews() {
        for (Player player : players) {
            Image dice_bg = findActor("cdbg" + player.getSeat());
            Image current_image = findActor("cd" + player.getSeat());
            dice_bg.setVisible(false);
            current_image.setVisible(false);
        }
    }

    /**
     * A possible move resets the no-move counter before the animation is scheduled.
     */
    private void endRollAndProcess(Player p, List moves) {
        p.setNoMoveCount(0);
        this.scheduleMoveAnimation(moves, p);
    }


    /**
     * Does nothing after endGame. advanceTurnIfNeeded also sets diceRollAvailable, and resetting
     * botDiceReady and canEndTurn lets the next bot roll once and the next turn end once.
     */
    private void startNextTurn() {
        if (gameEnded) {
            return;
        }
        this.advanceTurnIfNeeded();
        this.refreshCurrentPlayerDice();
        this.botDiceReady = true;
        this.canEndTurn = true;
    }

    /**
     * Stores the value from boardController.nextTurn as the player's token limit. In bot games, a
     * human finisher also sees leftOutImage over their dice, which ends the game when tapped, and
     * gets the win display when the value is 1 or less, otherwise the result display. The score
     * text becomes wins/total from the stored snake stats, is "0/0" if those stats are missing,
     * and stays unset when there are no statistics at all.
     */
    void setPlayerWinPosition(Player player) {
        if (boardController != null && player != null) {
            int nextIndexPosition = boardController.nextTurn();
            player.setTokenLimit(nextIndexPosition);
            if (this.hasBots() && player.getType().equals(Player.PlayerType.HUMAN)) {
                if (player.getState().equals(Player.PlayerState.COMPLETED)) {
                    if (leftOutImage != null) {
                        leftOutImage.setVisible(true);
                    }
                }
                if (nextIndexPosition <= 1) {
                    showWinAnimation();
                } else {
                    showSnakeResult();
                }

                String winText = "0/0";
                LudoStatisticsFirestore statistics = Constants.statistics;
                if (statistics != null) {
                    SnakeStats snakeStats = statistics.s;
                    if (snakeStats != null) {
                        winText = snakeStats.w + "/" + snakeStats.t;
                    }
                    player.setScoreText(winText);
                } else {
                    Gdx.app.log(TAG, "userStats is null");
                }
                Gdx.app.log(TAG, "setPlayerWinPosition:" + winText);
            }
        }
    }

    /**
     * An extra turn is consumed: the same player keeps the turn once and the flag is cleared;
     * otherwise the next seat follows. Rolling is enabled again in both cases.
     */
    public void advanceTurnIfNeeded() {
        Player currentPlayer = players.get(currentPlayerIndex);
        // Keep the turn on an extra turn, otherwise advance to the next player.
        if (currentPlayer != null) {
            Gdx.app.log(TAG, "checkConditionForNextPlayerTurn:" + currentPlayer.getExtraTurn());
            if (!currentPlayer.getExtraTurn()) {
                advanceToNextPlayer();
            } else {
                currentPlayer.setExtraTurn(false);
            }
        }
        diceRollAvailable = true;
    }

    public void dismissResultDialog() {
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

    /**
     * Maps a square number 1..100 to the bottom-left corner of its cell. Rows run bottom to top
     * and alternate direction. Square 1 is bottom-left. Square 15 gives index 14, row 1 and col 4;
     * on that odd row displayCol is 9 - 4 = 5, so it sits in the sixth cell from the left on the
     * second row. Square 100 lands in the top-left cell.
     */
    public TokenPosition getTokenPosition(int currentIndex) {
        // Target index is 1..100, convert to 0-based
        int index = currentIndex - 1;
        int row = index / 10;
        int col = index % 10;

        // Rows alternate direction on the board
        boolean evenRow = (row % 2) == 0;
        int displayCol = evenRow ? col : (9 - col);
        float px = boardX + displayCol * cellWidth;
        float py = boardY + row * cellHeight;
        return new TokenPosition(px, py);
    }

    @Override
    public void relayout() {
        super.relayout();

        Constants.scaleByHeight(150);
        float bottomOffset = Constants.scaleByHeight(90);
        ImageButton exitButton = findActor("backButton");
        exitButton.setPosition(Constants.scaleByHeight(30), (GameConfig.scaleY - (exitButton.getHeight() / 2f + bottomOffset)));
        ImageButton leaveButton = findActor("leftButton");
        if (leaveButton != null) {
            leaveButton.setPosition(GameConfig.scaleX - (leaveButton.getWidth() + Constants.scaleByHeight(30)), (GameConfig.scaleY - (bottomOffset + leaveButton.getHeight() / 2f)));
        }

        float size = Math.min(Math.min(GameConfig.scaleX, GameConfig.scaleY), 1080f) * .98f;
        boardImage.setSize(size, size);
        boardImage.setPosition(GameConfig.scaleX / 2f - boardImage.getWidth() / 2f, GameConfig.scaleY / 2f - boardImage.getHeight() / 2f);

        float borderSize = Constants.scaleByHeight(17);
        boardFrame.setSize(boardImage.getWidth() - borderSize * 2, boardImage.getHeight() - borderSize * 2);
        boardFrame.setPosition(boardImage.getX(Align.center) - boardFrame.getWidth() / 2f, boardImage.getY(Align.center) - boardFrame.getHeight() / 2f);

        cellWidth = boardFrame.getWidth() / 10f;
        cellHeight = boardFrame.getHeight() / 10f;
        boardX = boardFrame.getX(Align.left);
        boardY = boardFrame.getY(Align.bottom);
        boardCenterX = boardFrame.getX(Align.center);
        boardCenterY = boardFrame.getY(Align.center);
        // Needs the named actors created in show for every seat.
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            Image player_bg = findActor("playerbg" + player.getSeat());

            float scale = Constants.getTokenScale();
            player_bg.setSize(scale, scale);
            Image player_img = findActor("player" + player.getSeat());

            Image dice_bg = findActor("cdbg" + player.getSeat());
            Image current_image = findActor("cd" + player.getSeat());

            // The dice image is a square 90% of its background's height.
            float dice_bg_size = dice_bg.getHeight()*.9f;
            current_image.setSize(dice_bg_size, dice_bg_size);

            float xPosition = 0;
            float yPosition = 0;
            // With two players the second one takes the opposite corner
            if (playerCount == 2 && i == 1) {
                // With two players the second seat uses the i == 2 corner; bumping the loop
                // variable also ends the loop, since the next i is 3.
                i++;
            }
            // Corner per layout slot: 0 is bottom-left, 1 top-left, 2 top-right and 3
            // bottom-right. In landscape the profile sits beside the board with a rotated dice
            // background; in portrait it sits below the board (slots 0 and 3) or above it (slots 1
            // and 2).
            if (i == 0) {
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    xPosition = boardImage.getX(Align.left);
                    yPosition = boardImage.getY(Align.bottom);

                    xPosition -= player_bg.getWidth() + 15;
                    dice_bg.setPosition(xPosition - 10, yPosition + player_bg.getHeight());
                    dice_bg.setOrigin(Align.center);
                    dice_bg.setRotation(90);

                    float xPos = (dice_bg.getX(Align.center) - (current_image.getWidth() / 2f));
                    float yPos = (dice_bg.getY(Align.center) + 30 - (current_image.getHeight() / 2f));
                    current_image.setPosition(xPos, yPos);

                } else {

                    xPosition = boardImage.getX();
                    yPosition = boardImage.getY() - (player_bg.getHeight() + 20);

                    dice_bg.setPosition(xPosition + player_bg.getWidth() + 10, yPosition);
                    float xPos = (dice_bg.getX(Align.topRight) - (current_image.getWidth() + Constants.scaleByHeight(10)));
                    float yPos = (dice_bg.getY(Align.center) - (current_image.getHeight() / 2f));
                    current_image.setPosition(xPos, yPos);
                }
            } else if (i == 1) {
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    xPosition = boardImage.getX(Align.left);
                    yPosition = boardImage.getY(Align.topLeft) - player_bg.getHeight();

                    xPosition -= player_bg.getWidth() + 15;
                    dice_bg.setPosition(xPosition, yPosition - 0, Align.top);
                    dice_bg.setOrigin(Align.center);
                    dice_bg.setRotation(-90);

                    float xPos = (dice_bg.getX(Align.center) - (current_image.getWidth() / 2f));
                    float yPos = (dice_bg.getY(Align.center) - (current_image.getHeight() / 2f + 30));
                    current_image.setPosition(xPos, yPos);
                } else {

                    xPosition = boardImage.getX();
                    yPosition = boardImage.getY() + boardImage.getWidth() + 20;

                    dice_bg.setPosition(xPosition + player_bg.getWidth() + 10, yPosition);

                    float xPos = (dice_bg.getX(Align.topRight) - (current_image.getWidth() + Constants.scaleByHeight(10)));
                    float yPos = (dice_bg.getY(Align.center) - (current_image.getHeight() / 2f));
                    current_image.setPosition(xPos, yPos);
                }
            } else if (i == 2) {
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    xPosition = boardImage.getX(Align.right);
                    yPosition = boardImage.getY(Align.topRight) - player_bg.getHeight();
                    xPosition += 20;

                    dice_bg.setPosition(15 + xPosition, yPosition - 0, Align.top);
                    dice_bg.setOrigin(Align.center);
                    dice_bg.setRotation(90);

                    float xPos = (dice_bg.getX(Align.center) - (current_image.getWidth() / 2f));
                    float yPos = (dice_bg.getY(Align.center) - (current_image.getHeight() / 2f + 30));
                    current_image.setPosition(xPos, yPos);
                } else {

                    xPosition = boardImage.getX() + boardImage.getWidth() - player_bg.getWidth();
                    yPosition = boardImage.getY() + boardImage.getWidth() + 20;
                    dice_bg.setPosition(xPosition - (dice_bg.getWidth() + 5), yPosition);
                    float xPos = (dice_bg.getX(Align.left) + Constants.scaleByHeight(8));
                    float yPos = (dice_bg.getY(Align.center) - (current_image.getHeight() / 2f));
                    current_image.setPosition(xPos, yPos);
                }
            } else if (i == 3) {
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    xPosition = boardImage.getX(Align.right);
                    yPosition = boardImage.getY(Align.bottom);

                    xPosition += 20;

                    dice_bg.setPosition(xPosition, yPosition + player_bg.getHeight());
                    dice_bg.setOrigin(Align.center);
                    dice_bg.setRotation(-90);

                    float xPos = (dice_bg.getX(Align.center) - (current_image.getWidth() / 2f));
                    float yPos = (dice_bg.getY(Align.center) + 30 - (current_image.getHeight() / 2f));
                    current_image.setPosition(xPos, yPos);
                } else {

                    xPosition = boardImage.getX() + boardImage.getWidth() - player_bg.getWidth();
                    yPosition = boardImage.getY() - (player_bg.getHeight() + 20);

                    dice_bg.setPosition(xPosition - (dice_bg.getWidth() + 5), yPosition);
                    float xPos = (dice_bg.getX(Align.left) + Constants.scaleByHeight(8));
                    float yPos = (dice_bg.getY(Align.center) - (current_image.getHeight() / 2f));
                    current_image.setPosition(xPos, yPos);
                }
            }
            player_bg.setPosition(xPosition, yPosition);
            player_img.setPosition(xPosition + player_bg.getWidth() / 2f, yPosition + player_bg.getHeight() / 2f, Align.center);
        }
        // The cell size may have changed, so stacked tokens are placed again.
        stackTokenPositions();
        if (leftOutImage != null) {
            Image dice = findActor("cd" + players.get(0).getSeat());
            leftOutImage.setPosition(dice.getX(Align.center) - (leftOutImage.getWidth() / 2), dice.getY(Align.center) - (leftOutImage.getHeight() / 2));
        }
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            if (gameEnded) {
                showRestartDialog();
            } else {
                game.services.onBackPressed(DialogType.BACK_PRESSED, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        cancelBotTimer();
                        openNextScreen();
                        showGameOverAd();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
        return false;
    }


    @Override
    protected void onBeforeSwitch() {
        // The bot timer is stopped so that no new tick is posted after the screen is left; dice
        // and sound assets are unloaded unless the screen is restarting itself.
        super.onBeforeSwitch();
        this.cancelBotTimer();
        if (!restarting) {
            GameAssets.instance.unloadDice();
        }
        if (!restarting) {
            GameAssets.instance.unloadGameSounds();
        }

    }

    /**
     * True as soon as any seat is a bot, which the constructor only creates in vsComputer games.
     */
    boolean hasBots() {
        if (players != null) {
            for (Player player : players) {
                if (player.getType().equals(Player.PlayerType.BOTS)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void show() {
        // Builds the screen in order: ads first, then the controller, whose layout
        // createBoardImage may change, then the board image and frame, the per-seat actors named
        // with their seat number, every token on square 1, the hand pointer, and either
        // leftOutImage in bot games or the leave button. The dice drawables are loaded before the
        // first turn, which starts 1 s later through resumeTurn, and the session id is the current
        // time in milliseconds.
        super.show();
        game.analytics.logScreen(TAG);
        stage.addActor(Constants.loadOptionalBackground());
        ImageButton back = new ImageButton(Constants.createBackButton().getDrawable());
        back.setName("backButton");
        back.setSize(back.getWidth(), back.getHeight());
        back.setOrigin(Align.center);
        back.setTransform(true);
        stage.addActor(back);
        back.addListener(new ActionClickListener(back, SnakeGameScreen.this::onBackPressed));
        if (game.getServices() != null && Constants.isLevelThreeOrMore()) {
            game.getServices().showAd(AdPlacement.HOME_SCREEN,
                    success -> {
                        handleHomeResult(success);
                    });
        } else {
            game.getServices().loadAd(AdPlacement.GAME_OVER);
        }
        // Initialise controller and select player randomly who will initiate first turn
        boardController = new BoardGame();
        // Default layout; createBoardImage overrides it for boards 1 to 3.
        boardController.setBoardType(BoardGame.BoardLayout.Board2);
        // The starting seat is random; every later turn follows seat order from it.
        currentPlayerIndex = new Random().nextInt(players.size());
        boardImage = createBoardImage(Constants.snakeBoardNumber);
        stage.addActor(boardImage);
        boardFrame = new Actor();
        stage.addActor(boardFrame);
        int i = 0;
        for (Player player : players) {
            // Profile background, player image, dice background and dice for each player
            SpriteImage profileBackground = new SpriteImage(TokenAssets.getProfileBackground(player.getColor()));
            profileBackground.setName("playerbg" + player.getSeat());
            stage.addActor(profileBackground);

            String dicColor = TokenAssets.getSelectColor(player.getColor());
            SpriteImage playerImage = new SpriteImage(dicColor);
            playerImage.setName("player" + player.getSeat());
            playerImage.setSize(profileBackground.getWidth() - 10, profileBackground.getHeight() - 10);
            stage.addActor(playerImage);

            // The dice background is chosen by list position and player count, not by seat number.
            String dnb = TokenAssets.getDiceBackground(i, playerCount);
            SpriteImage diceBackground = new SpriteImage(dnb);
            diceBackground.setName("cdbg" + player.getSeat());
            diceBackground.setColor(Constants.getColorWithAlpha(player.getColor(), 1.0f));
            stage.addActor(diceBackground);

            Image diceImage = new Image(GameAssets.instance.diceAtlas.createSprite("d1"));
            diceImage.setName("cd" + player.getSeat());
            stage.addActor(diceImage);
            diceImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // The listener actor is the dice image this listener is attached to.
                    rollDiceOnClick((Image) event.getListenerActor());
                }
            });
            i++;
        }

        for (Token token : this.getAllTokens()) {
            token.setCurrentIndex(1);
        }
        handImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("hand"));
        handImage.setVisible(false);
        stage.addActor(handImage);

        if (this.hasBots()) {
            hideScoreBoard();
            leftOutImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("leftoutgame"));
            // Needs the "cd" actor added above for the first seat, which is the human seat in bot
            // games.
            Actor dice = (Image) findActor("cd" + players.get(0).getSeat());
            leftOutImage.setSize(leftOutImage.getWidth() * .5f, leftOutImage.getHeight() * .5f);
            leftOutImage.setPosition(dice.getX(Align.center) - (leftOutImage.getWidth() / 2), dice.getY(Align.center) - (leftOutImage.getHeight() / 2));
            stage.addActor(leftOutImage);
            leftOutImage.addListener(new ActionClickListener(leftOutImage, SnakeGameScreen.this::endGame));
            leftOutImage.setVisible(false);
        } else {
            ImageButton leftGame = new ImageButton(new Image(GameAssets.instance.ludoUiAtlas.createSprite("leftgame_white")).getDrawable());
            leftGame.setName("leftButton");
            leftGame.setSize(leftGame.getWidth(), leftGame.getHeight());
            leftGame.setOrigin(Align.center);
            leftGame.setTransform(true);
            leftGame.addListener(new ActionClickListener(leftGame, SnakeGameScreen.this::showLeaveDialog));
            stage.addActor(leftGame);
        }
        loadDiceDrawables();
        stage.addAction(Actions.sequence(Actions.delay(1f), Actions.run(SnakeGameScreen.this::resumeTurn)));
        sessionId = String.valueOf(System.currentTimeMillis());
        game.analytics.trackSession(Constants.vsComputer ? "Computer_Snake" : "Local_Snake", sessionId, false);
    }

    /**
     * Caches faces "d1" to "d6" at indices 0 to 5; getDiceDrawable reads them, so this must run
     * before the first dice face is shown.
     */
    private void loadDiceDrawables() {
        for (int i = 1; i <= 6; i++) {
            Image img = new Image(GameAssets.instance.diceAtlas.findRegion("d" + i));
            diceDrawables[i - 1] = img.getDrawable();
        }
    }

    /**
     * Clamps to a valid face: -1 maps to index 0 (face 1) and 7 maps to index 5 (face 6).
     */
    private Drawable getDiceDrawable(int value) {
        int idx = Math.max(0, Math.min(value - 1, 5));
        return diceDrawables[idx];
    }

    /**
     * The delay action sits on the dice image itself, so clearing that image's actions before it
     * fires would also drop the move processing.
     */
    private void scheduleRollFinish(Image current_image) {
        // Give actions a tiny delay for visual feedback before processing moves
        current_image.addAction(
                Actions.sequence(
                        Actions.delay(0.4f),
                        Actions.run(() -> onDiceRollFinished())
                )
        );
    }

    private static int compareZIndexDesc(Integer o1, Integer o2) {
        return Integer.compare(o2, o1); // Sort in descending order
    }

    private void applyMoveFromList(List moves, Move serverMove) {
        this.applyMove(serverMove);
    }

    /**
     * processSingleMove, processBotMoves and processHumanMoves all apply the first move of the
     * list; they differ only in how scheduleMoveAnimation prepared that list.
     */
    private void processSingleMove(List validatedMoves) {
        this.processMoves(validatedMoves);
    }

    private void processBotMoves(List validatedMoves) {
        this.processMoves(validatedMoves);
    }

    private void processHumanMoves(List validatedMoves) {
        this.processMoves(validatedMoves);
    }

    private void onTokenMoveCompleted(Token token, Move serverMove) {
        this.onTokenMoveFinished(token, serverMove);
    }

    private void refreshCurrentPlayerDice() {
        this.showCurrentPlayerDice();
    }

    /**
     * Posted with Gdx.app.postRunnable, so the follow-up snake or ladder move starts on a later
     * frame, after the current stage action has returned.
     */
    public void postMoveToGame(Move move) {
        Gdx.app.postRunnable(() -> this.applyMove(move));
    }

    /**
     * With no valid move, noMoveCount grows only while the player has a token at base, and
     * the turn ends. Otherwise the moves are processed on the next action step, where
     * noMoveCount is reset to 0.
     */
    private void checkAndProcessMoves() {
        // Determines the available moves of the current player after a roll
        if (boardController == null) {
            ToastHelper.getInstance().showLongToast(TAG, "checkMoveAndProcess: ctrl is null");
            return;
        }
        Player currentPlayer = players.get(currentPlayerIndex);
        if (currentPlayer != null) {
            // buildMoves lists the candidate moves for the roll, and filterMovable narrows them to
            // the list used below.
            List<Move> moves = boardController.buildMoves(currentPlayer);
            List<Move> validatedMoves = boardController.filterMovable(moves);
            if (validatedMoves.size() == 0) {
                // Count turns in which no move was possible
                if (currentPlayer.countAtBase() >= 1) {
                    currentPlayer.setNoMoveCount(currentPlayer.getNoMoveCount() + 1);
                } else {
                    currentPlayer.setNoMoveCount(0);
                }
                endPlayerTurnAfter(0.01f);
            } else {
                // The moves are handed to endRollAndProcess one action step later, not inside this
                // call.
                stage.addAction(Actions.sequence(Actions.delay(0.01f), Actions.run(() -> this.endRollAndProcess(currentPlayer, validatedMoves))));
            }
        }
    }
}
