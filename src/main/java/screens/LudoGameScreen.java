/*
 * Runs one offline Ludo match on a libGDX stage: it builds the board, score panel, trophy panel
 * and one profile and dice group per player, then drives turns until fewer than two players are
 * still playing. A turn flows from a dice click, or a timer tick for a bot, to
 * GameController.rollDice, a short roll animation, move building in checkMoveAndProcess, move
 * choice in onMovesReady, and TokenPanel callbacks that apply the move and either replay a capture
 * or schedule the next turn. Turn order is guarded by shared flags: the controller's active flag
 * blocks a second roll, botTurnPending lets the timer roll once per bot turn, and canEndTurn
 * allows one queued turn change at a time. When the match ends, gameEnded stops the timer and turn
 * changes and a result dialog offers restart or home; leaving the screen unloads dice, sounds and
 * board assets unless it is restarting itself.
 */
package screens;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.PreferenceHelper;
import app.common.ToastHelper;
import app.game.LudoGame;
import app.ui.dialog.LeaveDialog;
import app.ui.dialog.ResultDialog;

import actors.SpriteImage;
import actors.TokenAssets;

import ui.BoardImage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.PlayerDetails;

import game.board.GameController;
import game.board.Move;
import game.board.Player;
import game.board.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import ui.board.BoardLayout;
import ui.board.PlayerTrophyPanel;
import ui.board.TokenPanel;

import model.PlayerColor;

import types.DialogType;
import app.ads.AdPlacement;

import listeners.ActionClickListener;
import callbacks.ConfirmCallback;
import callbacks.GameCallbacks;
import callbacks.SoundEffects;

import dice.RollingDiceActor;

import actions.ActionFactory;

public class LudoGameScreen extends BaseScreen {
    /**
     * Used as the log tag, as the toast tag and as the screen name sent to analytics; the "test"
     * suffix marks debug builds.
     */
    private static final String TAG = "LudoGameScreen" + (LudoGame.debugEnabled ? "test" : "");
    // ==================== Constants ====================
    private static final float DELAY_BEFORE_MOVES = 0.4f;
    /**
     * The roll animation scales up to ANIM_SCALE over ANIM_DURATION and back down over the same
     * time, so the rolling dice is shown for 0.4 s before the face appears.
     */
    private static final float ANIM_SCALE = 1.3f;
    private static final float ANIM_DURATION = 0.2f;
    /**
     * Delay before layoutAll runs when the screen is built from the home-screen ad callback.
     */
    private static final float DIALOG_DELAY = 0.1f;
    private static final int DICE_FACES = 6;
    /**
     * The dice face is sized to 90% of its background's height in layoutAll.
     */
    private static final float DICE_RATIO = 0.9f;
    private static final float OFFSET = 10.0f;
    private static final float DICE_OFFSET = 60.0f;
    private static final float LABEL_OFFSET = 20.0f;
    /**
     * Wait after setupScreen before the first dice is shown and the bot timer starts.
     */
    private static final float HUMAN_PLAYER_DELAY = 0.5f;
    /**
     * Used both after a roll finishes before moves are built and before a single move is queued.
     */
    private static final float PARTLY_DELAY = 0.4f;

    // ==================== Fields ====================

    private final int playerCount;
    /**
     * Built in the constructor in seat order; index 0 is always the first player from
     * PlayerDetails and sets startColor.
     */
    private final List<Player> players;
    /**
     * Created in setupScreen; stays null until then, which is why several methods check it.
     */
    TokenPanel board;
    private GameController gameController;
    /**
     * Colour of players.get(0); it orients the score panel and board and decides which trophy slot
     * each colour gets.
     */
    private PlayerColor startColor;
    BoardImage scorePanel;
    /**
     * Set at the start of setupScreen so relayout only calls layoutAll once the actors it looks up
     * exist.
     */
    private boolean gameSetUp;
    /**
     * Only created in games with a bot; shown over the first player's dice once the human
     * finishes, and clicking it ends the game.
     */
    private Image leftOutImage;
    private Timer rollTimer;
    /**
     * Millisecond timestamp set in setupScreen; the same id goes to analytics at game start and in
     * endGame.
     */
    String gameId = "";
    private ResultDialog dialog;
    /**
     * Once true, nextTurn and startTimer return at once, and back presses reopen the result
     * dialog.
     */
    private boolean gameEnded = false;
    /**
     * Allows a single queued turn change; scheduleNextTurn clears it and nextTurn sets it again.
     */
    private boolean canEndTurn = true;
    /**
     * Lets the timer roll only once per bot turn; cleared in onTimerTick and set again in
     * nextTurn.
     */
    private boolean botTurnPending = true;
    private Image handImage;
    /**
     * True only between a restart request and the next show; while true, onBeforeSwitch keeps the
     * shared assets loaded for the new screen.
     */
    private boolean restarting;
    /**
     * Index i holds face i+1; filled by loadDiceDrawables and read through getDiceDrawable, which
     * clamps the index.
     */
    private final Drawable[] diceDrawables = new Drawable[DICE_FACES];
    /**
     * Taken from the first player's details only; when true the home-screen ad is skipped in show.
     */
    private final boolean oneTokenOut;

    // ==================== Constructor ====================

    public LudoGameScreen(LudoGame game, String screenId, PlayerDetails[] playerDetails) {
        // Creates one Player per PlayerDetails and gives each a seat. Seats run 1, 2, 3 and then
        // wrap to 0; with two players a seat is skipped. Trace for 4 players: seats 1, 2, 3, 0.
        // For 2 players: i=0 gets seat 1, the counter moves to 2 then 3; i=1 gets seat 3, so the
        // two players sit opposite each other.
        super(game, screenId);
        playerCount = playerDetails.length;
        // Throws if playerDetails is empty, since index 0 is read before any length check.
        oneTokenOut = playerDetails[0].oneTokenOut;
        players = new ArrayList<>(playerCount);
        int playerSeat = 1;
        for (int i = 0; i < playerCount; i++) {
            PlayerDetails detail = playerDetails[i];
            // The fifth argument is the 1-based join order, separate from the seat assigned by
            // playerSeat.
            players.add(new Player(
                    detail.playerName,
                    detail.pp,
                    Constants.playerKind(detail),
                    Constants.getTokenColor(detail),
                    i + 1,
                    detail.oneTokenOut,
                    playerSeat++
            ));
            // The extra increment leaves seat 2 empty in a two-player game.
            if (playerCount == 2) {
                playerSeat++;
            }
            // Wraps the seat counter so the fourth player of a four-player game gets seat 0.
            if (playerSeat > 3) {
                playerSeat = 0;
            }
            // Starts as the player count; updateWinnerPosition overwrites it with the finishing
            // rank, which the trophy panel then receives.
            players.get(i).setTokenLimit(playerCount);
        }
    }

    // ===========game flow ======


    private void openMenu() {
        // Clears the chat flag when leaving, so the next game starts with it off.
        if (Constants.chatEnabled) {
            Constants.chatEnabled = false;
            transitionTo(MenuScreen.class);
        } else {
            transitionTo(SelectOfflineScreen.class);
        }
    }

    // ==================== Gameplay Methods ====================
    private void showFirstTrophy(Player player) {
        // Trophy lookups go by actor name and do nothing if setupScreen has not added the panel
        // yet; the player's token limit holds the rank set by updateWinnerPosition.
        PlayerTrophyPanel trophyPanel = findActor("playerTrophyPanel");
        if (trophyPanel != null) trophyPanel.showFirst(true, player.getTokenLimit());
    }

    private void showSecondTrophy(Player player) {
        PlayerTrophyPanel trophyPanel = findActor("playerTrophyPanel");
        if (trophyPanel != null) trophyPanel.showSecond(true, player.getTokenLimit());
    }

    private void showThirdTrophy(Player player) {
        PlayerTrophyPanel trophyPanel = findActor("playerTrophyPanel");
        if (trophyPanel != null) trophyPanel.showThird(true, player.getTokenLimit());
    }

    private void showFourthTrophy(Player player) {
        PlayerTrophyPanel trophyPanel = findActor("playerTrophyPanel");
        if (trophyPanel != null) trophyPanel.showFourth(true, player.getTokenLimit());
    }

    /**
     * Reports a finished game with a bot to the platform services under the current difficulty
     * name; it differs from showDifficultyResult only in its last argument, false here. Nothing is
     * reported when services is null.
     */
    private void showDifficultyPopup() {
        PreferenceHelper preferencesHelper = PreferenceHelper.getInstance();
        ComputerMode computerMode = preferencesHelper.getComputerMode();
        GameCallbacks availableServices = game.services;
        if (availableServices != null) {
            availableServices.reportGameEnd(
                    true,
                    computerMode.getDifficulty().name(),
                    0,
                    false
            );
        }
    }

    /**
     * Called after every applied move. A player with 4 or more finished tokens is marked COMPLETED
     * once: later calls skip COMPLETED and LEFT players, so rank and trophy are not assigned
     * twice.
     */
    private void checkGameProgress() {
        Player currentPlayer = gameController.getCurrentPlayer();
        if (currentPlayer != null) {
            if (!Objects.equals(currentPlayer.getState(), Player.PlayerState.COMPLETED) &&
                    !Objects.equals(currentPlayer.getState(), Player.PlayerState.LEFT)) {
                // Rank must be set by updateWinnerPosition before showTrophyForPlayer, because the
                // trophy panel is given the rank stored in the token limit.
                if (currentPlayer.countFinished() >= 4) {
                    currentPlayer.setState(Player.PlayerState.COMPLETED);
                    currentPlayer.setExtraTurn(false);
                    currentPlayer.setFinished(true);
                    currentPlayer.setReady(true);
                    updateWinnerPosition(currentPlayer);
                    showTrophyForPlayer(currentPlayer);
                }
            }
        }
        if (LudoGame.debugEnabled) {
            hasBots();
        }
        // Only PLAYING players count, so the game ends as soon as one or no player remains in that
        // state, whether the others finished or left.
        if (countPlayingPlayers() < 2) {
            endGame();
        }
    }

    /**
     * Reports the start of a game with a bot and its difficulty name to the services, if any are
     * attached.
     */
    private void showDifficultyBanner() {
        PreferenceHelper preferencesHelper = PreferenceHelper.getInstance();
        ComputerMode computerMode = preferencesHelper.getComputerMode();
        GameCallbacks availableServices = game.services;
        if (availableServices != null) {
            availableServices.reportGameStart(true, computerMode.getDifficulty().name(), 0);
        }
    }

    /**
     * Same report as showDifficultyPopup with true as the last argument; updateWinnerPosition
     * picks it when the human's rank is 1 or less.
     */
    private void showDifficultyResult() {
        PreferenceHelper preferencesHelper = PreferenceHelper.getInstance();
        ComputerMode computerMode = preferencesHelper.getComputerMode();
        GameCallbacks availableServices = game.services;
        if (availableServices != null) {
            availableServices.reportGameEnd(
                    true,
                    computerMode.getDifficulty().name(),
                    0,
                    true
            );
        }
    }

    /**
     * Shows the dice background and dice of the player's seat with the controller's last dice
     * value, or face 1 before a controller exists. Bots stop there; humans also get the
     * score-panel mask and the pointing hand.
     */
    private void highlightPlayerDice(Player player) {
        Image diceBg = findActor("cdbg" + player.getSeat());
        if (diceBg != null) {
            diceBg.setVisible(true);
        }
        Image diceImage = findActor("cd" + player.getSeat());
        if (diceImage != null) {
            diceImage.setVisible(true);
            diceImage.setDrawable(getDiceDrawable(gameController != null ? gameController.getDiceValue() : 1));
        }

        // Bot turns get no mask or hand, since the timer rolls for them.
        if (!Objects.equals(player.getType(), Player.PlayerType.HUMAN)) {
            return;
        }
        if (scorePanel != null && gameController != null) {
            // The mask slot comes from the controller's current index, not from the player passed
            // in; for two players index 1 maps to slot 2 to match the opposite seat.
            int playerSeatIndex = gameController.getCurrentPlayerIndex();
            // two-player games use the opposite seat of the score panel
            if (playerSeatIndex == 1 && players.size() == 2) {
                playerSeatIndex++;
            }
            scorePanel.showMask(playerSeatIndex, true);
        }
        positionHand(diceImage);
    }

    /**
     * The GAME_OVER ad callback resets the level counter when it reports true.
     */
    private void showGameOverAd() {
        if (game.getServices() != null) {
            game.getServices().showAd(AdPlacement.GAME_OVER, LudoGameScreen::resetGameCount);
        }
    }

    /**
     * Static so it can be passed as a method reference to showAd.
     */
    private static void resetGameCount(Boolean result) {
        if (result) Constants.level = 0;
    }

    /**
     * A null player is reported by toast and ignored. COMPLETED or LEFT players return before
     * anything is hidden, so the previous dice stays on screen.
     */
    private void showPlayerDice(Player player) {
        if (player == null) {
            ToastHelper.getInstance().showLongToast(TAG, "showPlayerDice:but player is now null");
            return;
        }
        if (player.getState().equals(Player.PlayerState.COMPLETED) || player.getState().equals(Player.PlayerState.LEFT)) return;
        // Hiding every dice first leaves only the active player's dice visible.
        hideAllDice();
        highlightPlayerDice(player);
    }

    /**
     * Builds parallel name and colour lists of players not yet COMPLETED or LEFT, so the index
     * chosen in the dialog maps to the same position in both lists.
     */
    private void showLeaveDialog() {
        LeaveDialog leaveDialog = openPanel(LeaveDialog.class);
        List<String> playerNames = new ArrayList<>();
        List<PlayerColor> playerColors = new ArrayList<>();
        for (Player player : gameController.getPlayers()) {
            if (!player.getState().equals(Player.PlayerState.COMPLETED) && !player.getState().equals(Player.PlayerState.LEFT)) {
                playerNames.add(player.getName());
                playerColors.add(player.getColor());
            }
        }
        leaveDialog.setPlayerNames(playerNames);
        // Both lists are captured by the lambda; the dialog's index is resolved against them in
        // processLeaveRequest.
        leaveDialog.setOnPlayerSelected(index -> processLeaveRequest(playerNames, playerColors, index));
    }

    /**
     * Maps the finisher's colour to a trophy slot by its distance from startColor in the cycle
     * GREEN, YELLOW, BLUE, RED. For example, with startColor BLUE: BLUE gets the first slot, RED
     * the second, GREEN the third and YELLOW the fourth. Only COMPLETED players reach the switch.
     */
    private void showTrophyForPlayer(Player player) {
        if (player != null) {
            if (player.getState().equals(Player.PlayerState.COMPLETED) && !player.getState().equals(Player.PlayerState.LEFT)) {
                // A colour outside the four cases matches no branch and shows no trophy.
                switch (startColor) {
                    case GREEN:
                        switch (player.getColor()) {
                            case GREEN:
                                showFirstTrophy(player);
                                break;
                            case YELLOW:
                                showSecondTrophy(player);
                                break;
                            case BLUE:
                                showThirdTrophy(player);
                                break;
                            case RED:
                                showFourthTrophy(player);
                                break;
                        }
                        break;
                    case YELLOW:
                        switch (player.getColor()) {
                            case GREEN:
                                showFourthTrophy(player);
                                break;
                            case YELLOW:
                                showFirstTrophy(player);
                                break;
                            case BLUE:
                                showSecondTrophy(player);
                                break;
                            case RED:
                                showThirdTrophy(player);
                                break;
                        }
                        break;
                    case BLUE:
                        switch (player.getColor()) {
                            case GREEN:
                                showThirdTrophy(player);
                                break;
                            case YELLOW:
                                showFourthTrophy(player);
                                break;
                            case BLUE:
                                showFirstTrophy(player);
                                break;
                            case RED:
                                showSecondTrophy(player);
                                break;
                        }
                        break;
                    case RED:
                        switch (player.getColor()) {
                            case GREEN:
                                showSecondTrophy(player);
                                break;
                            case YELLOW:
                                showThirdTrophy(player);
                                break;
                            case BLUE:
                                showFourthTrophy(player);
                                break;
                            case RED:
                                showFirstTrophy(player);
                                break;
                        }
                        break;
                }

            }
        }
    }

    /**
     * Does nothing before setupScreen has created the controller.
     */
    private void showCurrentPlayerDice() {
        if (gameController != null) showPlayerDice(gameController.getCurrentPlayer());
    }

    /**
     * Places the hand beside the given dice and starts a pulsing action; clearActions first drops
     * any pulse from an earlier placement.
     */
    private void positionHand(Image dice) {
        if (dice == null || handImage == null) return;
        handImage.clearActions();

        // The side is chosen by whether the dice lies in the left half of the virtual width
        // GameConfig.scaleX.
        boolean leftSide = dice.getX() < GameConfig.scaleX / 2f;
        handImage.setSize(handImage.getWidth(), handImage.getHeight());
        handImage.setOrigin(Align.center);

        // On the left, the hand sits OFFSET to the right of the dice, unrotated; on the right, it
        // sits left of the dice with an extra DICE_OFFSET gap and is rotated 180 degrees to point
        // back at it.
        if (leftSide) {
            handImage.setPosition(dice.getX(Align.right) + OFFSET, dice.getY(Align.center) - handImage.getHeight() / 2);
            handImage.setRotation(0f);
        } else {
            handImage.setPosition(dice.getX(Align.left) - (handImage.getWidth() + DICE_OFFSET), dice.getY(Align.center) - handImage.getHeight() / 2);
            handImage.setRotation(180f);
        }

        handImage.setVisible(true);
        // The pulse runs until the next positionHand or a dice click clears it.
        handImage.addAction(ActionFactory.pulse(50f));
    }

    /**
     * Dismisses any earlier result dialog first, so at most one is open. With no players it only
     * logs and returns.
     */
    private void showRestartDialog() {
        disposeDialog();
        List<Player> players = gameController.getPlayers();
        if (players == null || players.size() == 0) {
            Gdx.app.log(TAG, "Player size is 0");
            return;
        }
        // Remembers this match's player count in the shared Constants for the next game setup.
        Constants.defaultPlayerCount = players.size();
        dialog = (ResultDialog) openPanel(ResultDialog.class);
        dialog.setModal(true);
        dialog.setPlayers(players, false);
        // Restart keeps the assets by setting restarting before switching to a new instance of
        // this screen; home goes through openMenu; closing shows the GAME_OVER ad.
        dialog.setListener(new ResultDialog.Listener() {
            @Override
            public void onRestart() {
                // Must be set before transitionTo, because onBeforeSwitch reads it during the
                // switch.
                restarting = true;
                transitionTo(LudoGameScreen.class);
                String state = Constants.vsComputer ? "Computer_" : "Local_";
                game.analytics.logEvent(state + "Restart");
            }

            @Override
            public void onHome() {
                openMenu();
            }

            @Override
            public void onClosed() {
                showGameOverAd();
            }
        });
    }

    /**
     * Queues the list with its first element as the move to play; an empty list or a missing board
     * does nothing. For bots, the list was sorted beforehand so this first element is chosen on
     * purpose.
     */
    private void highlightMovableTokens(List<Move> moves) {
        if (board != null && moves.size() > 0) {
            Move firstMove = moves.get(0);
            board.queueMove(moves, firstMove);
        }
    }

    /**
     * Runs as the last step of the roll animation: removes the rolling actor, reveals the static
     * dice with the rolled face, then waits PARTLY_DELAY before building moves.
     */
    private void onRollFinished(RollingDiceActor rollingAnim, Image dice) {
        removeFromRoot(rollingAnim);
        dice.setVisible(true);
        // The -1 fallback is clamped by getDiceDrawable to face 1.
        dice.setDrawable(getDiceDrawable(gameController != null ? gameController.getDiceValue() : -1));
        onRollAnimationDone(dice);
    }

    /**
     * Hides the static dice and plays an animated dice of the same size and position on top of it.
     * Any exception is reported as a toast instead of being thrown.
     */
    private void startRollingDice(Image dice) {
        try {
            dice.setVisible(false);
            RollingDiceActor rollingAnim = new RollingDiceActor(GameAssets.instance.diceAtlas.findRegions("untitled"));
            rollingAnim.setSize(dice.getWidth(), dice.getHeight());
            rollingAnim.setOrigin(rollingAnim.getWidth() / 2, rollingAnim.getHeight() / 2);
            rollingAnim.setPosition(dice.getX(), dice.getY());
            stage.addActor(rollingAnim);
            // The completion step closes over both actors so the animation can be removed and the
            // real dice shown again.
            RunnableAction rollDone = Actions.run(() -> onRollFinished(rollingAnim, dice));
            rollingAnim.addAction(
                    Actions.sequence(
                            Actions.sequence(
                                    Actions.scaleTo(ANIM_SCALE, ANIM_SCALE, ANIM_DURATION),
                                    Actions.scaleTo(1, 1, ANIM_DURATION)
                            ),
                            rollDone
                    )
            );
        } catch (Exception e) {
            String errorMsg = "startRollingDice.exception:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, errorMsg);
        }
    }

    /**
     * Cancels any earlier timer before creating a new one, so only one timer ticks at a time;
     * after endGame no timer is started.
     */
    private void startTimer() {
        stopTimer();
        if (gameEnded) {
            Gdx.app.log(TAG, "Game has been ended!!!");
            return;
        }
        // A java.util.Timer cannot be reused after cancel, so each start creates a new instance.
        rollTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(() -> onTimerTick());
            }
        };
        // The first tick comes after 1000 ms, then one every 30 ms. The java.util.Timer thread
        // posts each tick to the render thread.
        // Each tick checks state; botTurnPending and canEndTurn stop repeated ticks from acting
        // twice.
        rollTimer.scheduleAtFixedRate(task, 1000, 30);
    }

    /**
     * Progress is the sum of stepCount + 1 over tokens that have left base, divided by tokens
     * times path length. Example with an assumed 57-space path: 4 tokens, two out at stepCount 9
     * and 19, give (10 + 20) / 228, about 0.13. Exceptions only show a toast.
     */
    private void updatePlayerCompletionProgress(Player player) {
        try {
            if (player == null || gameController == null) return;

            int completedSteps = 0;
            for (Token token : player.getTokens()) {
                // The +1 means a token that has just left base already counts as one step.
                completedSteps += token.base ? 0 : token.stepCount + 1;
            }
            // The path length is taken from the first row of BoardLayout.movedSpaceIds, so every
            // player is measured against the same length.
            float percent = (float) completedSteps / (player.getTokens().length * BoardLayout.movedSpaceIds[0].length);
            // The slot comes from the controller's current index, so callers pass the current
            // player, as scheduleNextTurn does; two-player index 1 maps to slot 2.
            int playerSeatIndex = gameController.getCurrentPlayerIndex();
            if (playerSeatIndex == 1 && players.size() == 2) {
                playerSeatIndex += 1;
            }
            if (scorePanel != null) {
                scorePanel.setPercent(playerSeatIndex, percent);
            }
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "updatePlayerCompletionProgress");
        }
    }

    /**
     * Cancel stops future ticks; a tick already posted to the render thread can still run once.
     */
    private void stopTimer() {
        if (rollTimer != null) rollTimer.cancel();
    }

    /**
     * Requires the controller; counts only players in the PLAYING state.
     */
    private int countPlayingPlayers() {
        int count = 0;
        for (Player player : gameController.getPlayers()) {
            if (player.getState().equals(Player.PlayerState.PLAYING)) count++;
        }
        return count;
    }

    /**
     * Runs on the render thread every 30 ms. It rolls for a bot only while botTurnPending is set,
     * so one bot turn causes one roll.
     */
    private void onTimerTick() {
        if (gameController != null) {
            Player currentPlayer = gameController.getCurrentPlayer();
            // A current player that is null, COMPLETED or LEFT is skipped by asking for a turn
            // change; canEndTurn makes the repeated ticks queue only one.
            if (currentPlayer != null && !currentPlayer.getState().equals(Player.PlayerState.COMPLETED) && !currentPlayer.getState().equals(Player.PlayerState.LEFT)) {
                // Human players are ignored here; their dice listener calls onDiceClicked.
                if (currentPlayer.getType().equals(Player.PlayerType.BOTS) && botTurnPending) {
                    botTurnPending = false;
                    // The bot's dice actor is found by seat name and passed in as if it had been
                    // clicked.
                    onDiceClicked((Image) findActor("cd" + currentPlayer.getSeat()));
                }
            } else {
                // A null current player also reaches this branch; updatePlayerCompletionProgress
                // returns early for null.
                scheduleNextTurn(0.1f);
            }
        }
    }


    /**
     * Runs after the roll delay. It builds every move for the current player, keeps the ones that
     * can be played and either passes the turn when none remain or, one frame later, disables
     * board clicks and hands the moves to onMovesReady.
     */
    private void checkMoveAndProcess() {
        if (gameController == null) {
            ToastHelper.getInstance().showLongToast(TAG, "checkMoveAndProcess: ctrl is null");
            return;
        }

        Player currentPlayer = gameController.getCurrentPlayer();
        if (currentPlayer != null) {
            // The dice value is not passed here; buildMoves reads it from the controller after
            // rollDice.
            List<Move> allMoves = gameController.buildMoves(currentPlayer);
            List<Move> validMoves = gameController.filterMovableMoves(allMoves);

            if (validMoves.size() == 0) {
                // The no-move counter grows only while at least one token is still at base; with
                // every token out it resets to 0.
                if (currentPlayer.countAtBase() >= 1) {
                    currentPlayer.setNoMoveCount(currentPlayer.getNoMoveCount() + 1);
                } else {
                    currentPlayer.setNoMoveCount(0);
                }
                scheduleNextTurn(0.01f);
            } else {
                // The tiny delay runs the follow-up as a stage action on a later frame, not inside
                // the roll callback.
                stage.addAction(Actions.sequence(
                        Actions.delay(0.01f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Clicks stay off until onMovesReady decides a human must choose
                                // between several destinations.
                                board.setClickEnabled(false);
                                currentPlayer.setNoMoveCount(0);
                                onMovesReady(validMoves, currentPlayer);
                            }
                        })
                ));
            }
        }
    }


    /**
     * Logs the match as finished under the same gameId logged at start, marks it ended, stops the
     * bot timer and shows the result dialog.
     */
    private void endGame() {
        game.analytics.logGame(Constants.vsComputer ? "Computer" : "Local", gameId, true);
        // Must be set before showRestartDialog so later nextTurn or startTimer calls return.
        gameEnded = true;
        stopTimer();
        showRestartDialog();
    }

    /**
     * Relies on every seat's dice and background existing from setupScreen; a missing actor would
     * throw on the cast.
     */
    private void hideAllDice() {
        for (Player player : players) {
            ((Image) findActor("cdbg" + player.getSeat())).setVisible(false);
            ((Image) findActor("cd" + player.getSeat())).setVisible(false);
        }
    }

    /**
     * Loads regions "d1" to "d6" into indices 0 to 5; setupScreen calls it before the game loop
     * first reads a face.
     */
    private void loadDiceDrawables() {
        for (int i = 1; i <= DICE_FACES; i++) {
            diceDrawables[i - 1] = new Image(GameAssets.instance.diceAtlas.findRegion("d" + i)).getDrawable();
        }
    }

    /**
     * Single-move, bot and forced cases all queue the first move of the list; they differ only in
     * which branch of onMovesReady calls them.
     */
    private void onSingleMove(List<Move> moves) {
        highlightMovableTokens(moves);
    }

    private void onBotMove(List<Move> moves) {
        highlightMovableTokens(moves);
    }

    private void onForcedMove(List<Move> moves) {
        highlightMovableTokens(moves);
    }

    /**
     * Advances the controller to the next player, shows that player's dice and re-arms both turn
     * flags; after endGame it does nothing.
     */
    private void nextTurn() {
        if (gameEnded) {
            return;
        }
        gameController.endTurn();
        refreshDice();
        // Re-arming botTurnPending lets the timer roll once if the new current player is a bot.
        botTurnPending = true;
        canEndTurn = true;
    }

    /**
     * Passed to the controller in setupScreen so game rules can trigger the safe-square and home
     * sounds.
     */
    private final SoundEffects soundEffects = new SoundEffects() {
        @Override
        public void onTokenSafe() {
            GameAssets.SoundPlayer.playSound("tokenatsafe");
        }

        @Override
        public void onTokenHome() {
            GameAssets.SoundPlayer.playSound("tokeninhome");
        }
    };

    /**
     * The result of handleBack is ignored; the analytics event is logged on every back-button
     * click.
     */
    private void onBackClicked() {
        handleBack();
        game.analytics.logEvent("LudoGameOffline.back");
    }

    /**
     * Scheduled from setupScreen after HUMAN_PLAYER_DELAY; the first turn starts with the randomly
     * chosen player.
     */
    private void startGameLoop() {
        showCurrentPlayerDice();
        startTimer();
    }

    private void runLayout() {
        layoutAll();
    }

    /**
     * Builds the stage, then waits DIALOG_DELAY before laying it out.
     */
    private void showGameScreen() {
        setupScreen();
        stage.addAction(Actions.sequence(Actions.delay(DIALOG_DELAY), Actions.run(() -> runLayout())));
    }

    /**
     * Callback of the home-screen ad: true resets the level counter, false preloads the game-over
     * ad instead.
     */
    private void onHomeScreenShown(Boolean result) {
        if (result) {
            Constants.level = 0;
        } else {
            game.getServices().loadAd(AdPlacement.GAME_OVER);
        }
        // postRunnable builds the screen on the render thread whatever thread delivered the ad
        // result.
        Gdx.app.postRunnable(() -> showGameScreen());
    }

    /**
     * Links the TokenPanel to the game: the panel reads tokens from here and reports selected and
     * finished moves back.
     */
    private final TokenPanel.TokenPanelListener boardListener = new TokenPanel.TokenPanelListener() {
        @Override
        public List<Token> getTokens() {
            // Tokens of every player the controller still lists are collected in player order into
            // a new list on each call.
            List<Token> tokens = new ArrayList<>();
            for (Player player : gameController.getPlayers()) {
                tokens.addAll(Arrays.asList(player.getTokens()));
            }
            return tokens;
        }

        @Override
        public void onMoveFinished(Move move) {
            // applyMove returns a second move when the token landed on an opponent; the turn only
            // advances through scheduleNextTurn when it returns null.
            Move capturedMove = gameController.applyMove(move);
            board.updateTokenGroups();
            // Checked before the capture is animated, so a player who just finished is ranked
            // first.
            checkGameProgress();
            if (capturedMove != null) {
                GameAssets.SoundPlayer.playSound("token_kill");
                if (board != null) {
                    board.postMove(capturedMove);
                }
            } else {
                // With a capture the turn is not passed here, since only the null branch calls
                // scheduleNextTurn.
                scheduleNextTurn(0.01f);
            }
        }

        @Override
        public void onMoveSelected(Move move) {
            // A null move or missing board is ignored; otherwise selection ends and the chosen
            // move is played.
            if (move != null && board != null) {
                board.stopMoveSelection(null);
                board.postMove(move);
            }
        }
    };

    /**
     * index refers to the names and colors lists built by showLeaveDialog, not to
     * gameController.getPlayers().
     */
    private void processLeaveRequest(List<String> names, List<PlayerColor> colors, int index) {
        if (names.contains(names.get(index))) {
            // The player is found by colour, since colours are unique among players.
            Player leavingPlayer = gameController.getPlayerByColor(colors.get(index));
            // Counts the other players still in the game, leaver excluded. Example: three active
            // players, one leaves, count is 2 and play goes on; two active, one leaves, count is 1
            // and the game ends.
            int winnersCount = 0;
            if (leavingPlayer != null) {
                // Counted before removal, but the colour check already excludes the leaver.
                for (Player player : gameController.getPlayers()) {
                    if (!player.getColor().equals(leavingPlayer.getColor()) && !player.getState().equals(Player.PlayerState.COMPLETED) && !player.getState().equals(Player.PlayerState.LEFT)) {
                        winnersCount++;
                    }
                }
                // A player who already finished keeps COMPLETED and its tokens stay on the board.
                if (!leavingPlayer.getState().equals(Player.PlayerState.COMPLETED)) {
                    leavingPlayer.setState(Player.PlayerState.LEFT);
                    this.gameController.removePlayer(leavingPlayer);
                    if (board != null) {
                        board.removeTokenActors(Arrays.asList(leavingPlayer.getTokens()));
                    }
                }
            }
            // Also ends the game when the colour lookup returned null, since the count stays 0.
            if (winnersCount < 2) {
                endGame();
            }
        }
    }

    /**
     * Marks the moves on the board, then picks how one is chosen: a single move plays after
     * PARTLY_DELAY, a bot plays the best-sorted move, a human with one destination plays it
     * automatically, and a human with several destinations must click.
     */
    private void onMovesReady(List<Move> moves, Player player) {
        board.showPendingMoves(moves);
        if (moves.size() == 1) {
            stage.addAction(Actions.sequence(Actions.delay(PARTLY_DELAY), Actions.run(() -> onSingleMove(moves))));
        } else {
            if (player.getType().equals(Player.PlayerType.BOTS)) {
                // Sorts by moveType ordinal ascending, so the bot always plays the move whose type
                // comes first in that enum; Collections.sort is stable, so equal types keep the
                // controller's order.
                Collections.sort(moves, new Comparator<Move>() {
                    @Override
                    public int compare(Move a, Move b) {
                        if (a.moveType.ordinal() < b.moveType.ordinal()) return -1;
                        if (a.moveType.ordinal() == b.moveType.ordinal()) return 0;
                        return 1;
                    }
                });
                stage.addAction(Actions.sequence(Actions.delay(DELAY_BEFORE_MOVES), Actions.run(() -> onBotMove(moves))));
            } else {
                // Moves ending on the same space count as one choice; two tokens stacked together
                // with the same roll are not a real choice.
                List<Move> uniqueMoves = gameController.removeSameDestination(moves);
                if (uniqueMoves.size() == 1) {
                    // The original list is queued, not uniqueMoves, so its first element is
                    // played.
                    stage.addAction(Actions.sequence(Actions.delay(DELAY_BEFORE_MOVES), Actions.run(() -> onForcedMove(moves))));
                } else if (player.getType().equals(Player.PlayerType.HUMAN)) {
                    // The only path that enables clicks; the human's choice returns through
                    // boardListener.onMoveSelected.
                    board.setClickEnabled(true);
                }
            }
        }
    }

    /**
     * Shared by human clicks and bot ticks. The controller's active flag blocks a second roll: it
     * is cleared before rolling, so a double click or a tick during the animation returns at once.
     */
    private void onDiceClicked(Image dice) {
        if (gameController == null || !gameController.isActive()) return;
        // This class only ever clears the flag; it must be set again through the controller before
        // the next roll.
        gameController.setActive(false);
        gameController.rollDice();
        startRollingDice(dice);
        GameAssets.SoundPlayer.playSound("rollingdice");
        // The turn mask and hand are removed as soon as the roll starts.
        if (scorePanel != null) scorePanel.hideMask();
        if (handImage != null) {
            handImage.clearActions();
            handImage.setVisible(false);
        }
    }

    private void scheduleNextTurn(float delaySeconds) {
        // canEndTurn allows one pending turn change at a time. It is set back to true only when
        // nextTurn runs, after the delay.
        if (!canEndTurn || stage == null) return;
        canEndTurn = false;
        // Progress is updated for the player whose turn is ending, before nextTurn moves the
        // current index.
        updatePlayerCompletionProgress(gameController.getCurrentPlayer());
        stage.addAction(Actions.sequence(Actions.delay(delaySeconds), Actions.run(() -> nextTurn())));
    }

    /**
     * Adds every actor in draw order, creates the controller with all players, picks a random
     * first player and schedules the game loop. Named actors ("cd"/"cdbg"/"player"/"playerbg" plus
     * seat, "playerTrophyPanel") are how other methods find them later.
     */
    private void setupScreen() {
        // Set first so a relayout during setup goes through layoutAll.
        gameSetUp = true;
        stage.addActor(Constants.createBackgroundImage());
        Gdx.app.log(TAG, "showcalled1");

        // Back Button
        ImageButton backBtn = new ImageButton(Constants.createBackButton().getDrawable());
        backBtn.setName("backButton");
        backBtn.setPosition(LABEL_OFFSET, GameConfig.scaleY - (backBtn.getHeight() + LABEL_OFFSET));
        backBtn.setSize(backBtn.getWidth(), backBtn.getHeight());
        backBtn.setOrigin(Align.center);
        backBtn.setTransform(true);
        stage.addActor(backBtn);
        backBtn.addListener(new ActionClickListener(backBtn, this::onBackClicked));
        Gdx.app.log(TAG, "showcalled2");

        // The first player's colour orients both the score panel and the board.
        startColor = players.get(0).getColor();
        // Score Panel
        scorePanel = new BoardImage(startColor);
        scorePanel.layout();
        stage.addActor(scorePanel);
        Gdx.app.log(TAG, "showcalled3");

        // Player Trophy Panel
        PlayerTrophyPanel trophyPanel = new PlayerTrophyPanel();
        trophyPanel.setName("playerTrophyPanel");
        stage.addActor(trophyPanel);
        Gdx.app.log(TAG, "showcalled4");

        // Game Board
        board = new TokenPanel(startColor);
        // The board is always drawn from seat position 1.
        board.setPlayerPos(1);
        board.setDataSource(boardListener);
        stage.addActor(board);
        Gdx.app.log(TAG, "showcalled5");

        // Players Setup
        int diceSeatOrder = 0;
        // Each player gets a profile background, an avatar, a dice background tinted with the
        // player's colour at full alpha, and a clickable dice, all named by seat.
        for (Player player : players) {
            Actor profileBg = new SpriteImage(TokenAssets.getProfileBackground(player.getColor()));
            profileBg.setName("playerbg" + player.getSeat());
            stage.addActor(profileBg);

            String playerAvatarPath = TokenAssets.getSelectColor(player.getColor());
            Actor avatar = new SpriteImage(playerAvatarPath);
            avatar.setName("player" + player.getSeat());
            avatar.setSize(profileBg.getWidth() - OFFSET, profileBg.getHeight() - OFFSET);
            stage.addActor(avatar);

            // The dice background is chosen by the order in this loop and the player count, not by
            // seat.
            Actor diceBg = new SpriteImage(TokenAssets.getDiceBackground(diceSeatOrder, playerCount));
            diceBg.setName("cdbg" + player.getSeat());
            diceBg.setColor(Constants.getColorWithAlpha(player.getColor(), 1.0f));
            stage.addActor(diceBg);

            Image diceImage = new Image(GameAssets.instance.diceAtlas.createSprite("d1"));
            // Starts on face "d1"; the real face is set when the dice is shown or rolled.
            diceImage.setName("cd" + player.getSeat());
            stage.addActor(diceImage);

            // Bot dice get this listener as well; the controller's active flag blocks clicks that
            // come outside a ready turn.
            diceImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onDiceClicked((Image) event.getListenerActor());
                }
            });
            diceSeatOrder++;
        }

        // Game Controller Setup
        gameController = new GameController();
        // The controller must exist before hasBots below, which returns false while it is null.
        gameController.setSoundPlayer(soundEffects);
        for (Player player : players) {
            gameController.addPlayer(player);
        }
        // Only logs; board rules are read from the controller's mapping after all players are
        // added.
        gameController.logTokens();
        board.setRules(gameController.getBoardMapping());
        // Picks a random first player among all added players.
        gameController.setCurrentPlayerIndex(new Random().nextInt(players.size()));

        // Handle AI vs Human Mode
        if (hasBots()) {
            // Games with a bot get the difficulty report and the hidden left-out marker; games
            // without one get a leave button that opens the leave dialog.
            showDifficultyBanner();
            leftOutImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("leftoutgame"));
            // The marker is half size and centered over the first player's dice; layoutAll
            // recenters it after the dice move.
            Image diceRef = findActor("cd" + players.get(0).getSeat());
            leftOutImage.setSize(leftOutImage.getWidth() * 0.5f, leftOutImage.getHeight() * 0.5f);
            leftOutImage.setPosition(
                    diceRef.getX(Align.center) - leftOutImage.getWidth() / 2,
                    diceRef.getY(Align.center) - leftOutImage.getHeight() / 2
            );
            stage.addActor(leftOutImage);
            // Clicking the marker ends the match.
            leftOutImage.addListener(new ActionClickListener(leftOutImage, this::endGame));
            // Stays hidden until updateWinnerPosition shows it after the human finishes.
            leftOutImage.setVisible(false);
        } else {
            // Without bots, any active player can be removed through the leave dialog.
            ImageButton leftGameBtn = new ImageButton(new Image(GameAssets.instance.ludoUiAtlas.createSprite("leftgame_white")).getDrawable());
            leftGameBtn.setName("leftButton");
            leftGameBtn.setPosition(GameConfig.scaleX - (leftGameBtn.getWidth() + LABEL_OFFSET), GameConfig.scaleY - (leftGameBtn.getHeight() + LABEL_OFFSET));
            leftGameBtn.setSize(leftGameBtn.getWidth(), leftGameBtn.getHeight());
            leftGameBtn.setOrigin(Align.center);
            leftGameBtn.setTransform(true);
            leftGameBtn.addListener(new ActionClickListener(leftGameBtn, this::showLeaveDialog));
            stage.addActor(leftGameBtn);
        }

        // Hand cursor setup
        handImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("hand"));
        // The hand stays hidden until a human's turn in highlightPlayerDice.
        handImage.setVisible(false);
        stage.addActor(handImage);
        // Drawables must be loaded before startGameLoop reads a dice face.
        loadDiceDrawables();
        stage.addAction(Actions.sequence(Actions.delay(HUMAN_PLAYER_DELAY), Actions.run(() -> startGameLoop())));
        // The millisecond id is set after the delayed loop is queued but before that delay
        // expires, and is reused by endGame.
        gameId = String.valueOf(System.currentTimeMillis());
        game.analytics.logGame(Constants.vsComputer ? "Computer" : "Local", gameId, false);
    }

    /**
     * Stores the finishing rank from the controller in the player's token limit. In games with a
     * bot, a finishing human also shows the left-out marker, reports a win or loss and sets a
     * score text.
     */
    void updateWinnerPosition(Player player) {
        if (gameController != null && player != null) {
            // The rank comes from the controller's counter; a value of 1 or less is reported as a
            // win.
            int playerRank = gameController.nextTurnNumber();
            player.setTokenLimit(playerRank);
            // Bots and every player of a game without bots only get the rank.
            if (!hasBots() || !player.getType().equals(Player.PlayerType.HUMAN)) {
                return;
            }
            // The caller sets COMPLETED before calling, so in that path the marker is always
            // shown.
            if (player.getState().equals(Player.PlayerState.COMPLETED)) {
                if (leftOutImage != null) {
                    leftOutImage.setVisible(true);
                }
            }
            if (playerRank <= 1) {
                showDifficultyResult();
            } else {
                showDifficultyPopup();
            }
            PreferenceHelper preferencesHelper = PreferenceHelper.getInstance();
            ComputerMode computerMode = preferencesHelper.getComputerMode();
            // Falls back to "0/0" when no difficulty branch matches; with no statistics at all,
            // the text is not set and only a log is written.
            String winLossDisplay = "0/0";
            if (Constants.statistics != null) {
                if (computerMode.getDifficulty().name().equals(ComputerMode.Difficulty.EASY.name())) {
                    winLossDisplay = Constants.statistics.getE().getWi() + "/" + Constants.statistics.getE().getT();
                } else if (computerMode.getDifficulty().name().equals(ComputerMode.Difficulty.NORMAL.name())) {
                    winLossDisplay = Constants.statistics.getN().getWi() + "/" + Constants.statistics.getN().getT();
                } else if (computerMode.getDifficulty().name().equals(ComputerMode.Difficulty.HARD.name())) {
                    winLossDisplay = Constants.statistics.getH().getWi() + "/" + Constants.statistics.getH().getT();
                }
                player.setScoreText(winLossDisplay);
            } else {
                Gdx.app.log(TAG, "userStats is null");
            }
            Gdx.app.log(TAG, "setPlayerWinPosition:" + winLossDisplay);
        }
    }

    /**
     * Dismisses and forgets the result dialog so a later showRestartDialog opens a fresh one.
     */
    public void disposeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Reads players from the controller, so it returns false before setupScreen creates it.
     */
    boolean hasBots() {
        if (gameController != null) {
            List<Player> players = gameController.getPlayers();
            for (Player player : players) {
                if (player.getType().equals(Player.PlayerType.BOTS)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skips layout until setupScreen has created the actors layoutAll looks up.
     */
    @Override
    public void relayout() {
        super.relayout();
        if (gameSetUp) {
            layoutAll();
        }
    }

    /**
     * When the base class accepts the back press: an ended game reopens the result dialog; a
     * running game asks the platform to confirm, and confirming stops the timer, returns to the
     * menu and shows the game-over ad. Cancel does nothing.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            if (gameEnded) {
                showRestartDialog();
            } else {
                game.services.handleEvent(DialogType.BACK_PRESSED, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        stopTimer();
                        openMenu();
                        showGameOverAd();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
        // Always returns false whatever branch ran.
        return false;
    }

    /**
     * Stops the bot timer on every switch. Dice, sounds and board are unloaded only when not
     * restarting, since a restart builds this screen again with the same assets.
     */
    @Override
    protected void onBeforeSwitch() {
        super.onBeforeSwitch();
        stopTimer();
        // Each unload has its own try so a failure in one still lets the next run; errors are only
        // logged.
        try {
            if (!restarting) {
                GameAssets.instance.unloadDice();
                GameAssets.instance.diceAtlas.dispose();
            }
        } catch (Exception e) {
            Gdx.app.log(TAG, "onScreenDie.unloadDice:" + e.getMessage());
        }
        try {
            if (!restarting) {
                GameAssets.instance.unloadGameSounds();
            }
        } catch (Exception e) {
            Gdx.app.log(TAG, "onScreenDie.unloadGameSound:" + e.getMessage());
        }
        try {
            if (!restarting) GameAssets.instance.unloadDefaultBoard();
        } catch (Exception ignore) {
        }

    }

    /**
     * Clears restarting for this new instance. From level three upward, and unless the first
     * player has oneTokenOut, the screen is built only after the home-screen ad callback;
     * otherwise the game-over ad is preloaded and the screen is built at once.
     */
    @Override
    public void show() {
        super.show();
        game.analytics.logScreen(TAG);
        restarting = false;
        if (game.getServices() != null && Constants.isLevelThreeOrMore() && !oneTokenOut) {
            game.getServices().showAd(AdPlacement.HOME_SCREEN, result -> onHomeScreenShown(result));
        } else {
            if (game.getServices() != null) {
                game.getServices().loadAd(AdPlacement.GAME_OVER);
            }
            // This path builds the stage without the delayed layout used after the ad; layout then
            // depends on relayout.
            setupScreen();
        }
    }

    /**
     * Lays out score panel, board and trophy panel, then places each player's profile and dice
     * around the board. Players map to slots 0 to 3 clockwise from bottom-left (bottom-left,
     * top-left, top-right, bottom-right); with two players the second uses slot 2, diagonally
     * opposite.
     */
    public void layoutAll() {
        if (scorePanel != null) scorePanel.layout();
        // Resets every slot's progress to 0; for two players, i jumps from 1 to 2 so slots 0 and 2
        // are cleared.
        for (int i = 0; i < players.size(); i++) {
            if (i == 1 && players.size() == 2) {
                i += 1;
            }
            if (scorePanel != null) scorePanel.setPercent(i, 0);
        }
        // The name is read before the index shift, so the second of two players is named in slot
        // 2.
        for (int i = 0; i < players.size(); i++) {
            String playerName = players.get(i).getName();
            if (i == 1 && players.size() == 2) {
                i += 1;
            }
            if (scorePanel != null) scorePanel.setPlayerName(i, playerName);
        }
        if (board != null) board.layout();

        PlayerTrophyPanel trophyPanel = findActor("playerTrophyPanel");
        if (trophyPanel != null) trophyPanel.layout();

        Image board2D = findActor("boardImage");
        // Landscape (scaleX > scaleY) puts slots 0 and 1 left of the board and 2 and 3 right of
        // it, with the dice background rotated 90 or -90 degrees; portrait puts slots 0 and 3
        // below the board and 1 and 2 above it.
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            Image playerBg = findActor("playerbg" + player.getSeat());
            float tokenScale = Constants.getTokenScale();
            playerBg.setSize(tokenScale, tokenScale);
            Image player2DProfile = findActor("player" + player.getSeat());
            Image diceBg2D = findActor("cdbg" + player.getSeat());
            Image dice2D = findActor("cd" + player.getSeat());
            // Dice size follows the background height, so the background must be sized before this
            // point.
            float diceSize = diceBg2D.getHeight() * DICE_RATIO;
            dice2D.setSize(diceSize, diceSize);
            // The player is read before this shift, so the second of two players is drawn in slot
            // 2; the shift also ends the loop.
            if (playerCount == 2 && i == 1) i++;
            float tx = 0;
            float ty = 0;
            board2D.getWidth();

            // Slot 0 is bottom-left: left of the board in landscape, below it in portrait.
            if (i == 0) {
                // In landscape the dice sits 30 units above the rotated background's center; slot
                // 3 does the same and slots 1 and 2 sit 30 units below.
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    tx = this.board.getX(Align.left) - (playerBg.getWidth() + 15f);
                    ty = this.board.getY(Align.bottom);
                    diceBg2D.setPosition(tx - OFFSET, playerBg.getHeight() + ty);
                    diceBg2D.setOrigin(Align.center);
                    diceBg2D.setRotation(90);
                    dice2D.setPosition(diceBg2D.getX(Align.center) - dice2D.getWidth() / 2, diceBg2D.getY(Align.center) + 30f - dice2D.getHeight() / 2);
                } else {
                    // Portrait dice backgrounds sit beside the profile, right of it on the
                    // left-hand slots and left of it on the right-hand slots.
                    tx = this.board.getX();
                    ty = this.board.getY() - (playerBg.getHeight() + LABEL_OFFSET);
                    diceBg2D.setPosition(playerBg.getWidth() + tx + OFFSET, ty);
                    dice2D.setPosition(diceBg2D.getX(Align.right) - (dice2D.getWidth() + Constants.scaleByHeight(LABEL_OFFSET - OFFSET)), diceBg2D.getY(Align.center) - dice2D.getHeight() / 2);
                }
            } else if (i == 1) {
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    tx = this.board.getX(Align.left) - (playerBg.getWidth() + 15f);
                    ty = this.board.getY(Align.top) - playerBg.getHeight();
                    diceBg2D.setPosition(tx, ty - 0, Align.top);
                    diceBg2D.setOrigin(Align.center);
                    diceBg2D.setRotation(-90);
                    dice2D.setPosition(diceBg2D.getX(Align.center) - dice2D.getWidth() / 2, diceBg2D.getY(Align.center) - (dice2D.getHeight() / 2 + 30f));
                } else {
                    // The top row uses the board's width as its height, so the board is treated as
                    // square.
                    tx = this.board.getX();
                    ty = this.board.getY() + this.board.getWidth() + LABEL_OFFSET;
                    diceBg2D.setPosition(playerBg.getWidth() + tx + OFFSET, ty);
                    dice2D.setPosition(diceBg2D.getX(Align.right) - (dice2D.getWidth() + Constants.scaleByHeight(LABEL_OFFSET - OFFSET)), diceBg2D.getY(Align.center) - dice2D.getHeight() / 2);
                }
            } else if (i == 2) {
                // Slot 2 is top-right: right of the board in landscape, above it in portrait.
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    tx = this.board.getX(Align.right) + LABEL_OFFSET;
                    ty = this.board.getY(Align.top) - playerBg.getHeight();
                    diceBg2D.setPosition(15f + tx, ty - 0, Align.top);
                    diceBg2D.setOrigin(Align.center);
                    diceBg2D.setRotation(90);
                    dice2D.setPosition(diceBg2D.getX(Align.center) - dice2D.getWidth() / 2, diceBg2D.getY(Align.center) - (dice2D.getHeight() / 2 + 30f));
                } else {
                    // Right-hand profiles are aligned to the board's right edge minus the profile
                    // width.
                    tx = this.board.getX() + this.board.getWidth() - playerBg.getWidth();
                    ty = this.board.getY() + this.board.getWidth() + LABEL_OFFSET;
                    diceBg2D.setPosition(tx - (diceBg2D.getWidth() + 5f), ty);
                    dice2D.setPosition(diceBg2D.getX(Align.left) + Constants.scaleByHeight(8f), diceBg2D.getY(Align.center) - dice2D.getHeight() / 2);
                }
            } else if (i == 3) {
                // Slot 3 is bottom-right: right of the board in landscape, below it in portrait.
                if (GameConfig.scaleX > GameConfig.scaleY) {
                    tx = this.board.getX(Align.right) + LABEL_OFFSET;
                    ty = this.board.getY(Align.bottom);
                    diceBg2D.setPosition(tx, playerBg.getHeight() + ty);
                    diceBg2D.setOrigin(Align.center);
                    diceBg2D.setRotation(-90);
                    dice2D.setPosition(diceBg2D.getX(Align.center) - dice2D.getWidth() / 2, diceBg2D.getY(Align.center) + 30f - dice2D.getHeight() / 2);
                } else {
                    // Matches slot 2 horizontally and slot 0 vertically.
                    tx = this.board.getX() + this.board.getWidth() - playerBg.getWidth();
                    ty = this.board.getY() - (playerBg.getHeight() + LABEL_OFFSET);
                    diceBg2D.setPosition(tx - (diceBg2D.getWidth() + 5f), ty);
                    dice2D.setPosition(diceBg2D.getX(Align.left) + Constants.scaleByHeight(8f), diceBg2D.getY(Align.center) - dice2D.getHeight() / 2);
                }
            }
            // The avatar is centered on its profile background.
            playerBg.setPosition(tx, ty);
            player2DProfile.setPosition(tx + playerBg.getWidth() / 2, ty + playerBg.getHeight() / 2, Align.center);
        }
        // Recenters the left-out marker on the first player's dice after the dice have moved.
        if (leftOutImage != null) {
            Image diceRef = findActor("cd" + players.get(0).getSeat());
            leftOutImage.setPosition(diceRef.getX(Align.center) - leftOutImage.getWidth() / 2, diceRef.getY(Align.center) - leftOutImage.getHeight() / 2);
        }
    }

    /**
     * Waits PARTLY_DELAY on the dice actor itself before building and processing moves.
     */
    private void onRollAnimationDone(Image dice) {
        DelayAction delayAction = Actions.delay(PARTLY_DELAY);
        RunnableAction action = Actions.run(new Runnable() {
            @Override
            public void run() {
                Gdx.app.log(TAG, "rollingDiceAnimationCompleted:");
                checkMoveAndProcess();
            }
        });
        // The action is attached to the dice, so clearing that actor's actions would also cancel
        // the move check.
        dice.addAction(Actions.sequence(delayAction, action));
    }

    /**
     * Called by nextTurn after the controller has advanced, so the new current player's dice is
     * shown.
     */
    private void refreshDice() {
        showCurrentPlayerDice();
    }

    /**
     * Maps a dice value to its drawable and clamps out-of-range values. Examples: 1 to 6 give
     * indices 0 to 5; -1 gives min(-2, 5) = -2, then max(0, -2) = 0, face 1; 9 gives index 5, face
     * 6.
     */
    private Drawable getDiceDrawable(int diceValue) {
        int safeValue = Math.max(0, Math.min(diceValue - 1, DICE_FACES - 1));
        return diceDrawables[safeValue];
    }
}
