/*
 * Runs one online board-game session on a scene2d stage, from the lobby to the result dialog.
 * show() builds the top bar, may show an ad, then posts initConnectionOnce, which creates the
 * session with onlineListener and either resumes an unfinished match or starts a random search, a
 * join by code or a room creation. The listener's callbacks update the lobby views until
 * onMatchStateChanged(2) builds the board. The first onMoveReceived then creates the
 * MultiController, and later dice results and moves drive the roll, animation, move choice and
 * sendMove cycle. screenVisible gates most UI work in the callbacks, onlineGame.status decides
 * what handleBack does, and gameModel, currentOpd and playerSlots are filled by the callbacks and
 * read by the layout and result code.
 */
package screens;

import app.common.ArrayHelper;
import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.Pair;
import app.common.PreferenceHelper;
import app.common.ProfileImageLoader;
import app.common.ToastHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.OnlineGame;
import com.nortavo.multiplayer.game.core.models.OnlineMode;
import com.nortavo.multiplayer.game.core.models.PrivateMode;
import com.nortavo.multiplayer.game.core.models.UserProfile;
import com.nortavo.multiplayer.game.core.models.multiplayer.COP;
import com.nortavo.multiplayer.game.core.models.multiplayer.CP;
import com.nortavo.multiplayer.game.core.models.multiplayer.CurrentMatchDetail;
import com.nortavo.multiplayer.game.core.models.multiplayer.EmojiInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.OPD;
import com.nortavo.multiplayer.game.core.models.multiplayer.OnR;
import com.nortavo.multiplayer.game.core.models.multiplayer.PM;
import com.nortavo.multiplayer.game.core.models.multiplayer.Prizes;
import com.nortavo.multiplayer.game.core.models.multiplayer.Room2;
import com.nortavo.multiplayer.game.core.models.multiplayer.TextChatInfo;
import com.nortavo.multiplayer.game.core.models.multiplayer.Winners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import actors.EmojiMessage;
import actors.PositionedTable;
import actors.SpriteImage;
import actors.TextMessage;
import actors.TokenAssets;

import app.download.AssetDownloader;
import app.game.LudoGame;
import app.ui.dialog.ConfirmBackDialog;
import app.ui.dialog.LobbySelectionDialog;
import app.ui.dialog.ResultDialog;

import dice.RollingDiceActor;

import actions.ActionFactory;

import game.board.Move;
import game.board.Player;
import game.board.Token;

import ui.BoardImage;
import ui.CircularProgressBar;

import listeners.ActionClickListener;
import listeners.DialogCallback;
import callbacks.GameEventListener;
import listeners.OnlineListener;
import listeners.PlayerIconListener;
import app.callback.ResultCallback;

import model.MoveType;
import model.PlayerColor;

import multiplayer.control.MultiController;

import app.ads.AdPlacement;
import types.DialogType;

import ui.board.BoardLayout;
import ui.board.PlayerTrophyPanel;
import ui.board.TokenPanel;

/**
 * Actors are created with setName and fetched later with findActor by a prefix plus a player id
 * such as "p1". The names used in addPlayerWidgets, the lobby builders and the hide methods must
 * therefore stay in step.
 */
public class OnlineGameScreen extends BaseScreen {
    /**
     * Used as the log tag, the toast tag and the screen name sent to logScreen. When
     * LudoGame.debugEnabled is set it carries a "test" suffix.
     */
    private static final String TAG = "OnlineGameScreen" + (LudoGame.debugEnabled ? "test" : "");

    private Image player4Image;
    private Prizes prizes;
    private Label player1NameLabel;
    private ResultDialog resultDialog;
    private Label player2NameLabel;
    private List<Player> resultPlayers;
    private Label player3NameLabel;
    private ConfirmBackDialog confirmBackDialog;
    private Label player4NameLabel;
    /**
     * onMatchStateChanged sets this on every call, visible or not, and updatePlayerSearchingStatus
     * sets it only while it is still null. getMk() is read as the match id and getWin()/getEc() as
     * the win amount and entry fee. When this is null the mode's values are used instead.
     */
    private OPD currentOpd;
    Label timerLabel;
    Label searchingLabel;
    Button joinButton;
    private boolean keyboardVisible;
    private Image joinHandImage;
    Label hostWillStartLabel;
    private Label roomCodeLabel;
    private ImageTextButton shareCodeButton;
    private Image startImage;
    /**
     * Latest COP seen, kept even while the screen is hidden. addPlayerWidgets, buildWinnerList and
     * showGameResult can then use states that arrived before the widgets or the model existed.
     */
    private COP playerSlots;
    /**
     * loadAssets combines these three flags. Each request's callback sets its own flag and reports
     * true only once all three are set. They are never reset here, so values from an earlier load
     * stay in effect.
     */
    boolean diceLoaded;
    boolean soundLoaded;
    boolean boardLoaded;
    /**
     * Stays null until showGameScreenState first builds the board. That method checks it, so the
     * board, token panel and overlays are built once. It is also the toast parent when stage is
     * null.
     */
    private Group gameContainer;
    TokenPanel boardView;
    PlayerTrophyPanel trophyPanel;
    BoardImage boardImage;
    Image handImage;
    Image tokenMoveImage;
    private SequenceAction rollingDiceAction;
    private Image diceImage;
    /**
     * Null until the first onMoveReceived reaches createMatch. Until then the turn, dice and
     * layout methods either check for null or are not reached.
     */
    private MultiController gameModel;
    CircularProgressBar progressBar;
    /**
     * The pending stage actions for a roll and for scheduled moves are kept in fields.
     * clearPendingActions, onTurnEnded and onDiceRolled can then remove them from the root before
     * they fire.
     */
    RunnableAction diceRollAction;
    SequenceAction autoTurnAction;
    SequenceAction autoMoveAction;
    private boolean pendingFirstMove;
    private Image greenCircleImage;
    private Image whiteCircleImage;
    private Winners winners;
    private GameEventListener roomController;
    private LobbySelectionDialog lobbyDialog;
    private Image player1Image;
    /**
     * Set by handleGameOver. While it is true, onUpdate disposes the turn ring instead of drawing
     * it, and showGameResult opens the winners screen even when this call recorded nothing.
     */
    boolean gameOverFlag;
    private Image player2Image;
    private Image player3Image;
    /**
     * Set in show() and cleared before every transition away. Listener callbacks check it, so
     * updates that arrive after leaving do not touch the stage.
     */
    private boolean screenVisible = false;
    /**
     * Set in show() and cleared by initConnectionOnce, so the connection starts once per show.
     */
    boolean pendingInit = false;

    /**
     * Session callbacks. onDiceResult, onEmojiReceived and onMoveReceived post their work with
     * Gdx.app.postRunnable and test screenVisible only when the runnable runs; the others act on
     * the calling thread. Status changes, currentOpd, playerSlots and prizes are stored whether or
     * not the screen is visible.
     */
    private final OnlineListener onlineListener = new OnlineListener() {

        @Override
        public void onRoomUpdated(OnR room) {
            Gdx.app.log(TAG, "onRoomUpdated:" + room.toString());
            // A seat is filled only when both its name and its picture are present, because
            // updatePlayerSearchingStatus skips any seat that lacks either.
            OPD opd = new OPD();
            if (screenVisible) {
                if (room.getPn1() != null && room.getPp1() != null) {
                    opd.setN1(room.getPn1());
                    opd.setPp1(room.getPp1());
                }
                if (room.getPn2() != null && room.getPp2() != null) {
                    opd.setN2(room.getPn2());
                    opd.setPp2(room.getPp2());
                }
                if (room.getPn3() != null && room.getPp3() != null) {
                    opd.setN3(room.getPn3());
                    opd.setPp3(room.getPp3());
                }
                if (room.getPn4() != null && room.getPp4() != null) {
                    opd.setN4(room.getPn4());
                    opd.setPp4(room.getPp4());
                }
            }
            if (screenVisible) {
                updatePlayerSearchingStatus(opd);
            }
        }

        @Override
        public void onGameOver(Winners winners) {
            try {
                // Status is set before the visibility check, so handleBack sees GAME_OVER even
                // when the screen is hidden.
                onlineGame.status = OnlineGame.Status.GAME_OVER;
                if (!screenVisible) {
                    Gdx.app.log(TAG, "OnlineGameScreen.onlineListener.gameOver.screen is not visible ");
                    return;
                }
                // handleGameOver runs first, so gameOverFlag is already true when showGameResult
                // decides whether to open the winners screen. It also disposes the turn ring and
                // the session controller.
                handleGameOver();
                showGameResult(winners);
                // The match is logged as "Random" or "Friends" from Constants.onlineMode, with the
                // stored match id and true. showGameScreenState makes the same call with false
                // when it builds the board.
                game.analytics.logMatch(Constants.onlineMode ? "Random" : "Friends",
                        PreferenceHelper.getInstance().getCurrentMatchDetail().getMatchId(), true);
            } catch (Exception e1) {
                String msg = "OnlineGameScreen.OnlineListener.gameOver: Exception:" + e1.getMessage();
                ToastHelper.getInstance().showLongToast(TAG, msg);
            }
        }

        @Override
        public void onCanStart(boolean canStart) {
            // startImage exists only after buildPrivateCreateUi, so only a room creator reacts
            // here. The old pulse is cleared first so repeated calls do not stack actions, and the
            // label text is set on every call.
            if (startImage != null && screenVisible) {
                startImage.setVisible(canStart);
                startImage.clearActions();
                startImage.addAction(ActionFactory.pulse(-1));
                hostWillStartLabel.setVisible(canStart);
                hostWillStartLabel.setText("You can start the game!");
            }
        }

        @Override
        public void onRoomJoined(String code) {
            // Status is set before the visibility check, so handleBack shows the waiting toast
            // instead of leaving. The join button is disabled to stop a second join.
            onlineGame.status = OnlineGame.Status.ROOM_JOINED;
            if (joinButton != null && screenVisible) {
                joinButton.setDisabled(true);
            }
            game.analytics.logRoomJoined(code, null);
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            // A toast needs a parent actor. The stage root is used, with gameContainer as the
            // fallback when stage is null.
            if (screenVisible && gameModel != null) {
                if (connected) {
                    Stage currentStage = stage;
                    showToast(currentStage != null ? currentStage.getRoot() : gameContainer, "Internet Connected !");
                } else {
                    Stage currentStage = stage;
                    showToast(currentStage != null ? currentStage.getRoot() : gameContainer, "Internet Lost !");
                }
            }
        }

        @Override
        public void onExitSuccess() {
            // screenVisible goes false first, so callbacks that arrive during the switch do
            // nothing. The finished match id is stored as the game-over id. A loss with amount 0
            // is recorded only for two- or four-player modes; any other count leaves playerCode
            // empty and records nothing.
            screenVisible = false;
            try {
                CurrentMatchDetail detail = PreferenceHelper.getInstance().getCurrentMatchDetail();
                detail.setGameOverMatchId(detail.getMatchId());
                PreferenceHelper.getInstance().setCurrentMatchDetail(detail);

                int playerCount = Constants.getPlayerCount(new Json().fromJson(PrivateMode.class, onlineGame.gameText));

                String playerCode = "";
                if (playerCount == 2) {
                    playerCode = "2";
                } else if (playerCount == 4) {
                    playerCode = "4";
                }

                if (!playerCode.isEmpty()) {
                    game.getServices().recordResult(false, playerCode, 0, false);
                }
            } catch (Exception e2) {
                String msg = "OnlineGame.onExitSuccessFromGame:" + e2.getMessage();
                ToastHelper.getInstance().showLongToast(TAG, msg);
            }
            // transitionTo runs later on the render thread, after the analytics call and the ad
            // request below have been issued.
            Gdx.app.postRunnable(() -> {
                transitionTo(SelectOnlineScreen.class);
            });
            game.analytics.logMatchExit(currentOpd.getMk(), null);

            showGameOverAd();
        }

        @Override
        public void onOpponentDetails(OPD opd) {
            if (screenVisible) {
                updatePlayerSearchingStatus(opd);
            }
        }

        @Override
        public void onRoomUpdated2(final Room2 room) {
            Gdx.app.log(TAG, "onRoomUpdated2:" + room.toString());

            // Seats follow the iteration order of room.plist's keys: the first four entries fill
            // seats 1 to 4 with their "name" and "img" values, and later entries are ignored.
            // Unlike onRoomUpdated, a seat is set even when one value is null;
            // updatePlayerSearchingStatus then skips it.
            OPD opd = new OPD();
            if (room.plist != null && screenVisible) {
                Set<String> keys = null;
                if (room.plist.size() > 0) {
                    keys = room.plist.keySet();
                }

                if (keys != null) {
                    Iterator<String> iterator = keys.iterator();
                    if (iterator.hasNext()) {
                        Map<String, Object> map = room.plist.get(iterator.next());

                        if (map != null) {
                            opd.setN1((String) map.get("name"));
                            opd.setPp1((String) map.get("img"));
                        }
                    }
                    if (iterator.hasNext()) {
                        Map<String, Object> map = room.plist.get(iterator.next());

                        if (map != null) {
                            opd.setN2((String) map.get("name"));
                            opd.setPp2((String) map.get("img"));
                        }
                    }
                    if (iterator.hasNext()) {
                        Map<String, Object> map = room.plist.get(iterator.next());

                        if (map != null) {
                            opd.setN3((String) map.get("name"));
                            opd.setPp3((String) map.get("img"));
                        }
                    }
                    if (iterator.hasNext()) {
                        Map<String, Object> map = room.plist.get(iterator.next());

                        if (map != null) {
                            opd.setN4((String) map.get("name"));
                            opd.setPp4((String) map.get("img"));
                        }
                    }
                }
            }

            if (screenVisible) {
                updatePlayerSearchingStatus(opd);
                // The host label is refreshed on every room update, because a new plist may name
                // the creator.
                displayHostWillStartTheMatch(room);
            }
        }

        @Override
        public void onPlayersStateChanged(COP cop) {
            playerSlots = cop;
            if (screenVisible) {
                updatePlayersState(cop);
            }
        }

        @Override
        public void onMoveIndicator(boolean visible) {
            if (screenVisible) {
                Actor indicator = tokenMoveImage;
                if (indicator != null) {
                    indicator.setVisible(visible);
                }
            }
        }

        @Override
        public void onTimerTick(long millis) {
            if (screenVisible) {
                // Milliseconds are truncated to whole seconds: 65999 becomes 65 and shows as
                // 01:05.
                updateTimer((int) (millis / 1000L));
            }
        }

        @Override
        public void onRoomCreated(String code) {
            // The code is shown, and both the label and the share button start pulsing.
            // copyRoomCode refuses to share until this text differs from the text the label was
            // built with.
            onlineGame.status = OnlineGame.Status.ROOM_CREATED;

            if (roomCodeLabel != null && screenVisible) {
                roomCodeLabel.setText(code);
                roomCodeLabel.addAction(ActionFactory.pulse(-1));
                shareCodeButton.addAction(ActionFactory.pulse(-1));
            }

            game.analytics.logRoomCreated(code, null);
        }

        @Override
        public void onTextChatReceived(TextChatInfo info, String playerId) {
            if (screenVisible) {
                onPreDefinedChatReceived(info, playerId);
            }
        }

        @Override
        public void onNoPlayerFound() {
            if (screenVisible) {
                // The timer is zeroed only when the screen is visible. The status change and the
                // dialog happen either way, so handleBack then returns to online selection.
                updateTimer(0);
            }

            onlineGame.status = OnlineGame.Status.NO_PLAYER_FOUND;
            onNoPlayerMatched();
        }

        @Override
        public void onRoomJoinFailed() {
            if (screenVisible) {
                Stage currentStage = stage;
                showToast(currentStage != null ? currentStage.getRoot() : gameContainer, "Room Joinning failed !!!");
            }
        }

        @Override
        public void onMatchStateChanged(int state, OPD opd) {
            // currentOpd is stored before the visibility check, so the result and exit code have
            // the match details even if the screen was hidden. Only state 2 acts here; it passes
            // 4, the only value for which showGameScreenState builds the board.
            currentOpd = opd;

            if (!screenVisible) {
                Gdx.app.log(TAG, "onMatchStateChanged:" + state + " screen is not visible !");
                return;
            }

            Gdx.app.log(TAG, "onMatchStateChanged:" + state);
            if (state == 2) {
                showGameScreenState(4);
            }
        }

        @Override
        public void loadAssets(final ResultCallback<Boolean> callback) {
            GameAssets.instance.requestDiceLoad(loaded -> {
                diceLoaded = loaded;
                if (callback != null) {
                    callback.onResult(soundLoaded && diceLoaded && boardLoaded);
                }
            });
            GameAssets.instance.requestGameSounds(loaded -> {
                soundLoaded = loaded;
                if (callback != null) {
                    callback.onResult(soundLoaded && diceLoaded && boardLoaded);
                }
            });

            if (Objects.equals(PreferenceHelper.getInstance().getSelectedKey(), "default")) {
                GameAssets.instance.requestDefaultBoard(loaded -> {
                    boardLoaded = loaded;
                    if (callback != null) {
                        callback.onResult(soundLoaded && diceLoaded && boardLoaded);
                    }
                });
            } else {
                boardLoaded = true;

                if (callback != null) {
                    callback.onResult(soundLoaded && diceLoaded && boardLoaded);
                }
            }
        }

        @Override
        public void onOpponentsUpdated(OPD opd) {
            if (screenVisible) {
                updatePlayerSearchingStatus(opd);
            }
        }

        @Override
        public void onWinnersUpdated(Winners winners) {
            // Delegates to the screen's public onWinnersUpdated, which stores the winners and
            // checks visibility itself.
            OnlineGameScreen.this.onWinnersUpdated(winners);
        }

        @Override
        public void onDiceResult(final String diceValue, final String times) {
            // Both values are captured and handled on the render thread. screenVisible is checked
            // when the runnable runs, so a result that arrives just before leaving is dropped.
            Gdx.app.postRunnable(() -> {
                if (screenVisible) {
                    applyRemoteDiceResult(diceValue, times);
                }
            });
        }

        @Override
        public void onPlayerChanged(String playerId) {
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onEmojiReceived(EmojiInfo info) {
            Gdx.app.postRunnable(() -> {
                if (screenVisible) {
                    // getF(), getT() and getD() are passed as the sender id, the target id and the
                    // emoji name.
                    onEmojiChatReceived(info.getF(), info.getT(), info.getD());
                }
            });
        }

        @Override
        public void onRoomState(OnR room) {
        }

        @Override
        public void onPrizes(Prizes newPrizes) {
            // When present, the prize table replaces the win amount per rank in showGameResult and
            // buildWinnerList.
            prizes = newPrizes;
        }

        @Override
        public void onMoveReceived(PM pm, final String times) {
            Gdx.app.postRunnable(() -> {
                if (screenVisible) {
                    // The local player id and the player count are read from roomController when
                    // the runnable runs, not when the move arrives.
                    onRoomMoveReceived(pm, roomController.getMyPlayerId(), roomController.getPlayerCount(), times);
                }
            });
        }
    };

    /**
     * This client's colour. showGameScreenState replaces it with the private mode's colour before
     * the board is built, and getSeatingOrder derives every seat colour from it.
     */
    private PlayerColor playerColor = PlayerColor.RED;
    /**
     * True from onDiceRolled until endTurn. onDiceRollAnimationEnd finishes the roll only while
     * this is set, so a roll that a move message already ended is not finished twice.
     */
    private boolean diceRolling = false;

    /**
     * Runs as diceRollAction on the stage. The roll happens locally in gameModel and the rolled
     * value is sent afterwards, so the sent value matches the local one.
     */
    Runnable rollDiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (gameModel != null) {
                gameModel.rollDice();
                if (roomController != null) {
                    roomController.sendDice(gameModel.getRolledValue());
                }
            }
        }
    };

    /**
     * Faces 1 to 6 are stored at indexes 0 to 5. loadDiceDrawables fills the array when
     * createMatch runs, and getDiceDrawable clamps indexes into this range.
     */
    private final Drawable[] diceDrawables = new Drawable[6];
    /**
     * checkMoveAndProcess schedules these tasks with a 1 second delay. The first pair serve this
     * client's own turn; the second pair serve the auto mode path for whoever is current.
     */
    private final Runnable myNoMoveTask;
    private final Runnable myMoveTask;
    private Runnable autoNoMoveTask;
    private Runnable autoMoveTask;
    private final TokenPanel.TokenPanelListener boardListener;
    private MultiController.TokenListener tokenListener;
    private boolean winnerDialogShown;
    /**
     * Cancelled in disposeScreenAssets when the game ends.
     */
    private final Timer.Task loadingAssets;
    /**
     * showGameResult uses this as the "result already recorded" flag. It starts from the stored
     * isGameCompleted value and turns true once recordResult runs, so a second call records
     * nothing.
     */
    private boolean pendingSearch;
    /**
     * show() saves this object to PreferenceHelper. The listener and the lobby actions write its
     * status, and handleBack and setupScreenForGameType read it.
     */
    private final OnlineGame onlineGame;

    /**
     * Builds the move tasks and the two listeners only. The actors they touch are created later in
     * show(), showGameScreenState and createMatch.
     */
    public OnlineGameScreen(LudoGame ludoGame, String screenName, OnlineGame onlineGame) {
        super(ludoGame, screenName);
        myNoMoveTask = () -> requestMoveIfMyTurn();
        myMoveTask = () -> autoSelectToken();
        autoNoMoveTask = () -> requestMoveForCurrentPlayer();
        autoMoveTask = () -> autoMoveSelected();
        boardListener = new TokenPanel.TokenPanelListener() {
            @Override
            public void onMoveFinished(Move move) {
                // completeMove reports a capture as a second move. A capture is animated with
                // postMove and the turn is not advanced here. With no capture, rolling is allowed
                // again, the turn advances, the panel gets the new tokens and each seat's progress
                // bar is refreshed.
                try {
                    if (gameModel != null) {
                        Move capturedMove = gameModel.completeMove(move);
                        if (boardView != null) {
                            boardView.clearAllMoveHints();
                        }
                        if (capturedMove != null) {
                            GameAssets.SoundPlayer.playSound("token_kill");
                            if (boardView != null) {
                                boardView.postMove(capturedMove);
                            }
                        } else {
                            gameModel.setDiceRollAllowed(true);
                            gameModel.advanceTurn();

                            boardView.setTokens(gameModel.getTokens());
                            boardView.setSessionId(gameModel.getMyPlayerId());

                            // All four ids are refreshed. An id with no tokens leaves its bar
                            // unchanged, because updatePlayerCompletionProgress returns on null
                            // tokens or zero progress.
                            updatePlayerCompletionProgress(gameModel.getPlayerTokens("p1"), "p1");
                            updatePlayerCompletionProgress(gameModel.getPlayerTokens("p2"), "p2");
                            updatePlayerCompletionProgress(gameModel.getPlayerTokens("p3"), "p3");
                            updatePlayerCompletionProgress(gameModel.getPlayerTokens("p4"), "p4");
                        }
                    }
                } catch (Exception e1) {
                    String msg = "BoardListener.onMoveCompleted::" + e1.getMessage();
                    ToastHelper.getInstance().showLongToast(TAG, msg);
                }
            }

            @Override
            public void onMoveSelected(Move move) {
                try {
                    // Taps are ignored unless it is this client's turn. Selection stops for all
                    // tokens before the move plays, then refreshMoveState sends the state to the
                    // session.
                    if (move != null && isMyTurn()) {
                        if (boardView != null) {
                            boardView.stopMoveSelection(null);
                        }
                        gameModel.playMove(move);
                        refreshMoveState();
                    }
                } catch (Exception e1) {
                    String msg = "BoardListener.onMoveSelected::" + e1.getMessage();
                    ToastHelper.getInstance().showLongToast(TAG, msg);
                }
            }

            @Override
            public List<Token> getTokens() {
                // The panel reads tokens through this listener, so gameModel must already exist.
                return gameModel.getTokens();
            }
        };
        tokenListener = new MultiController.TokenListener() {
            @Override
            public void onTokenHome() {
                // Reaching home plays a sound and calls sendExtraTurn with 6.
                GameAssets.SoundPlayer.playSound("tokeninhome");
                if (roomController != null) {
                    roomController.sendExtraTurn(6);
                }
            }

            @Override
            public void onMoveApplied(Move move) {
                // Every applied move is animated; a KILL move also updates the capture statistics.
                if (move != null) {
                    if (boardView != null) {
                        boardView.postMove(move);
                    }
                    if (move.moveType == MoveType.KILL) {
                        updateTokenCapturedIfPossible(move);
                    }
                }
            }

            @Override
            public void onTokenSafe() {
                GameAssets.SoundPlayer.playSound("tokenatsafe");
            }
        };
        winnerDialogShown = false;
        loadingAssets = new Timer.Task() {
            @Override
            public void run() {
            }
        };
        pendingSearch = false;
        this.onlineGame = onlineGame;
    }

    /**
     * Used when exactly one legal move exists. The first move in the list is played.
     * refreshMoveState runs even when the list is empty, so the turn is still sent.
     */
    private void autoMoveOnTurn(List<Move> legalMoves) {
        if (boardView != null) {
            boardView.stopMoveSelection(legalMoves);
        }
        if (gameModel != null && legalMoves != null && legalMoves.size() > 0) {
            gameModel.playMove(legalMoves.get(0));
        }
        refreshMoveState();
    }

    /**
     * Verified ticks need the actors from addPlayerWidgets and the slots in playerSlots, so they
     * are drawn after the names and pictures.
     */
    private void initPlayers(boolean showVerified, int playerCount) {
        showPlayersWithCount(showVerified, playerCount);
        if (showVerified) {
            showPlayerVerifiedStatus(playerSlots);
        }
    }

    /**
     * Runs 0.4 seconds after a roll starts. setDiceVisible(false, true) puts the face back and
     * checks the moves with delays.
     */
    private void onDiceRollAnimationEnd() {
        if (diceRolling) {
            setDiceVisible(false, true);
        }
    }

    /**
     * Builds the join-by-code lobby. The playerInitUI table is reused by name and cleared, so a
     * repeated call replaces its rows rather than adding to them. The top bar from show() must
     * exist, because the table is placed just under it.
     */
    private void showJoinRoomUi(PrivateMode privateMode) {
        Table playerInitUI = findActor("playerInitUI");
        if (playerInitUI == null) {
            playerInitUI = new Table();
            playerInitUI.setName("playerInitUI");

            stage.addActor(playerInitUI);
        }
        Actor topBar = (Image) findActor("topBar");
        playerInitUI.setSize(GameConfig.scaleX, GameConfig.scaleY / 3f);
        // Align.center centres the table half its height below the bar's bottom edge, so the table's
        // top edge touches the bar.
        playerInitUI.setPosition(GameConfig.scaleX / 2f, topBar.getY(Align.bottom) - playerInitUI.getHeight() / 2f, Align.center);

        playerInitUI.clearChildren();

        Label.LabelStyle l1 = new Label.LabelStyle();
        l1.font = GameAssets.instance.boldFont;

        playerInitUI.add(new Label("Join Room", l1)).height(Constants.scaleByHeight(50f)).expandY();
        playerInitUI.row();

        Label.LabelStyle l2 = new Label.LabelStyle();
        l2.font = GameAssets.instance.captionFont;

        playerInitUI.add(new Label("please enter 8 digits room code", l2)).height(Constants.scaleByHeight(30f)).expandY();
        playerInitUI.row();

        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.font = GameAssets.instance.captionFont;
        fieldStyle.fontColor = Color.WHITE;
        fieldStyle.background = new NinePatchDrawable(new NinePatch(GameAssets.instance.ludoUiAtlas.findRegion("collectbg")));

        TextField nameField = new TextField("", fieldStyle);
        nameField.setMessageText("Enter code");
        // Only digits can be typed. The length check below still requires exactly eight of them.
        nameField.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        nameField.setAlignment(Align.center);

        playerInitUI.add(nameField).width(GameConfig.scaleX / 2f).height(Constants.scaleByHeight(120f)).center().expandY();
        playerInitUI.row();

        nameField.setOrigin(Align.center);

        nameField.setOnscreenKeyboard(visible -> toggleKeyboard(visible));

        nameField.addListener(new ClickListener() {
            @Override
            public boolean keyTyped(InputEvent event, char character) {
                String inputText = nameField.getText();
                if (inputText.length() == 8 && inputText.matches("\\d{8}")) {
                    Gdx.app.log("TextFieldExample", "8-digit number typed: " + inputText);
                    nameField.getOnscreenKeyboard().show(false);

                    Actor button = joinButton;
                    if (button != null) {
                        button.clearActions();
                        joinButton.addAction(ActionFactory.pulse(-1));
                    }
                }
                return true;
            }

            @Override
            public boolean touchDown(InputEvent event, float x1, float y1, int pointer, int button) {
                Gdx.app.log("onlineGame", "area.addListener:");
                if (joinHandImage != null) {
                    joinHandImage.clearActions();
                    joinHandImage.setVisible(false);
                }
                nameField.clearActions();
                nameField.getOnscreenKeyboard().show(true);
                return true;
            }
        });

        nameField.addAction(ActionFactory.pulse(-1));

        Label footerLabel = new Label("* For successful connection, players \n should be on latest version", l2);
        footerLabel.setAlignment(Align.center);

        playerInitUI.add(footerLabel).height(Constants.scaleByHeight(90f)).expandY();
        playerInitUI.row();

        joinButton = new Button(new Image(GameAssets.instance.ludoUiAtlas.createSprite("join")).getDrawable());
        playerInitUI.add(joinButton);
        joinButton.setTransform(true);
        joinButton.setOrigin(Align.center);

        // Join goes through joinRoomWithCode, which checks the eight-digit rule again.
        joinButton.addListener(new ActionClickListener(joinButton, () -> joinRoomWithCode(nameField), true));

        playerInitUI.row();

        Label.LabelStyle l3 = new Label.LabelStyle();
        l3.font = GameAssets.instance.boldFont;

        hostWillStartLabel = new Label(" Host will start the game ", l3);
        hostWillStartLabel.setVisible(true);
        playerInitUI.add(hostWillStartLabel);

        // The four-seat view is centred a quarter screen below the table's bottom and is half a
        // screen tall, so its top edge meets the table. With scaleY 1600 the centre sits 400 below
        // and the view spans 800.
        buildFourPlayerLayout(GameConfig.scaleX / 2f, playerInitUI.getY(Align.bottom) - GameConfig.scaleY / 4f,
                GameConfig.scaleX, GameConfig.scaleY / 2f);

        if (joinHandImage == null) {
            joinHandImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("hand"));
            stage.addActor(joinHandImage);
        }

        // x1 and y1 are in the table's coordinates, and the converted position is only logged. The
        // hand placement below uses the table's own bounds.
        float x1 = nameField.getX(Align.right);
        float y1 = nameField.getY(Align.center);
        Gdx.app.log(TAG, "text field x:" + x1 + " y:" + y1);
        Vector2 position = nameField.localToStageCoordinates(new Vector2(x1, y1));
        Gdx.app.log(TAG, "hand field x:" + position.x + " y:" + position.y);

        // getX(Align.right) is the table's right edge. The hand ends 60 units short of it.
        joinHandImage.setPosition(playerInitUI.getX(Align.right) - (joinHandImage.getWidth() + 60f),
                playerInitUI.getY(Align.center) + y1 / 2f - joinHandImage.getHeight() / 2f + 0f);
        joinHandImage.setVisible(true);
        joinHandImage.addAction(ActionFactory.swing(30f));
    }

    /**
     * The top-bar back arrow follows the same path as the system back key, plus an analytics
     * event.
     */
    private void onBackAction() {
        handleBack();
        game.analytics.logEvent("OnlineGame.back");
    }

    private void showMsgToAllPlayer(String text, int playerIndex, String boardPlayerId) {
        try {
            // The text appears at the sender's emoji anchor from addPlayerWidgets. A missing
            // anchor throws, and the catch reports it.
            Actor playerAnim = (Image) findActor("playerEmojiAnim" + boardPlayerId);

            Label.LabelStyle style = TextMessage.createLabelStyle();

            TextMessage message = new TextMessage(text, style, playerAnim.getX(), playerAnim.getY());
            stage.addActor(message);
        } catch (Exception e1) {
            String msg = "showMsgToAllPlayer:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Setup continues through postInitConnection either way. A shown ad also resets Constants.level,
     * and an unshown one preloads the game-over ad.
     */
    private void onHomeScreenResult(Boolean shown) {
        if (shown) {
            Constants.level = 0;
        } else {
            game.getServices().loadAd(AdPlacement.GAME_OVER);
        }
        postInitConnection();
    }

    /**
     * The win amount comes from currentOpd when set, else from the mode parsed out of
     * onlineGame.gameText. The count string is "2" only for two players and "4" otherwise. This
     * client is matched against the first three winners, and a prize for that rank replaces the
     * win amount. For example, with prizes.p2 of 50 and this client second in a four-player match,
     * recordResult(false, "4", 50, true) is sent.
     */
    private void showGameResult(Winners winners) {
        OnlineMode onlineMode = new Json().fromJson(PrivateMode.class, onlineGame.gameText);
        OPD opd = currentOpd;
        int winAmount;
        if (opd != null) {
            winAmount = opd.getWin();
        } else {
            winAmount = onlineMode.getWin(onlineMode.getIndex());
        }

        String playerCount;
        if ((gameModel != null ? gameModel.getPlayerCount() : countPlayers(playerSlots)) == 2) {
            playerCount = "2";
        } else {
            playerCount = "4";
        }

        String currentId;
        if (gameModel != null) {
            currentId = gameModel.getMyPlayerId();
        } else {
            // Before the model exists, the id comes from the session controller.
            currentId = roomController.getMyPlayerId();
        }

        List<Player> winnersList = new ArrayList<>();

        pendingSearch = PreferenceHelper.getInstance().getCurrentMatchDetail().isGameCompleted();
        if (winners != null) {
            if (winners.getW1() != null && winners.getW1().equals(currentId)) {
                if (!pendingSearch) {
                    int amount = prizes != null ? prizes.p1 : winAmount;
                    game.getServices().recordResult(false, playerCount, amount, true);
                    pendingSearch = true;
                }
            } else if (winners.getW2() != null && winners.getW2().equals(currentId)) {
                if (!pendingSearch) {
                    int amount = prizes != null ? prizes.p2 : winAmount;
                    game.getServices().recordResult(false, playerCount, amount, true);
                    pendingSearch = true;
                }
            } else if (winners.getW3() != null && winners.getW3().equals(currentId)) {
                if (!pendingSearch) {
                    int amount = prizes != null ? prizes.p3 : winAmount;
                    game.getServices().recordResult(false, playerCount, amount, true);
                    pendingSearch = true;
                }
            } else if (countPlayersPlaying(playerSlots) == 1 && !pendingSearch) {
                game.getServices().recordResult(false, playerCount, 0, false);
                pendingSearch = true;
            }

            winnersList = buildWinnerList(winners);
        }

        CurrentMatchDetail currentMatchDetail = PreferenceHelper.getInstance().getCurrentMatchDetail();
        // The winners screen opens only when a result was recorded now or the match was already
        // marked completed, or after handleGameOver. Otherwise a mid-game winners update just
        // records the result.
        if (pendingSearch || gameOverFlag) {
            currentMatchDetail.setGameOverMatchId(currentOpd.getMk());
            PreferenceHelper.getInstance().setCurrentMatchDetail(currentMatchDetail);
            showWinnersScreenFromResult(winnersList, gameOverFlag);
        }
    }

    /**
     * Sharing is skipped while the label still shows the text buildPrivateCreateUi gave it, which
     * onRoomCreated replaces. The pulse stops on the first tap either way.
     */
    private void copyRoomCode() {
        shareCodeButton.clearActions();
        if (game.services != null && !Objects.equals(roomCodeLabel.getText().toString(), "12345678")) {
            game.services.shareRoomCode(roomCodeLabel.getText().toString());
        }
    }

    /**
     * Returns early when there is no model state or no session controller. Counts 2 and 3 fill
     * that many seats; any other count fills all four.
     */
    private void showPlayersWithCount(boolean showVerified, int playerCount) {
        if (gameModel != null && gameModel.getState() != null) {
            layoutBoardWidgets(playerCount);

            GameEventListener controller = roomController;
            if (controller == null) {
                return;
            }

            if (playerCount == 2) {
                updatePlayerNameAndImage(controller.getPlayerInfo("p1"), "p1");
                updatePlayerNameAndImage(roomController.getPlayerInfo("p2"), "p2");
            } else if (playerCount == 3) {
                updatePlayerNameAndImage(controller.getPlayerInfo("p1"), "p1");
                updatePlayerNameAndImage(roomController.getPlayerInfo("p2"), "p2");
                updatePlayerNameAndImage(roomController.getPlayerInfo("p3"), "p3");
            } else {
                updatePlayerNameAndImage(controller.getPlayerInfo("p1"), "p1");
                updatePlayerNameAndImage(roomController.getPlayerInfo("p2"), "p2");
                updatePlayerNameAndImage(roomController.getPlayerInfo("p3"), "p3");
                updatePlayerNameAndImage(roomController.getPlayerInfo("p4"), "p4");
            }
        }
    }

    private void onStartClicked() {
        // Only the room creator has startImage. Its pulse stops and the session is told to start.
        if (roomController != null) {
            startImage.clearActions();
            roomController.startGame();
        }
    }

    private void onEmojiChosen(String boardPlayerId, String emojiKey) {
        GameEventListener controller = roomController;
        if (controller != null) {
            controller.sendEmoji(emojiKey, boardPlayerId);
        }
    }

    /**
     * Static because it only resets Constants.level, and only when the ad was shown.
     */
    private static void onGameOverDismissed(Boolean shown) {
        if (shown) {
            Constants.level = 0;
        }
    }

    /**
     * Creates one set of named actors per seat, with ids from getSeatingIds so that seat 0 is this
     * client. Each set holds skip dots, a profile background and picture, a chat icon on seat 0 or
     * an emoji icon elsewhere, a dice background and face, and an emoji anchor. layoutBoardWidgets
     * later positions them by the same names.
     */
    private void addPlayerWidgets(int playerCount, String boardPlayerId) {
        boolean isDefaultSelected = Objects.equals(PreferenceHelper.getInstance().getSelectedKey(), "default");
        PlayerColor[] playerColors = Constants.getSeatingOrder(playerColor, playerCount);

        String[] playerIds = Constants.getSeatingIds(boardPlayerId, playerCount);

        TextureRegion greenCircle = GameAssets.instance.ludoUiAtlas.createSprite("green_solid_circle");
        int diceIndex = 0;

        for (int i = 0; i < playerCount; i++) {
            Table skipTable = new Table();
            skipTable.setName("playerSkipparent" + playerIds[i]);
            // Three equal circles in a row; updateSkipDots reads them back as children 0 to 2.
            skipTable.setSize(greenCircle.getRegionWidth() * 3f, greenCircle.getRegionHeight());
            skipTable.add(new Image(greenCircle)).size(greenCircle.getRegionWidth());
            skipTable.add(new Image(greenCircle)).size(greenCircle.getRegionWidth());
            skipTable.add(new Image(greenCircle)).size(greenCircle.getRegionWidth());
            stage.addActor(skipTable);

            Actor playerBackground = new SpriteImage(TokenAssets.getProfileBackground(playerColors[i]));
            playerBackground.setName("playerbg" + playerIds[i]);
            stage.addActor(playerBackground);

            Actor playerImage = new SpriteImage(TokenAssets.getSelectColor(playerColors[i]));
            playerImage.setName("player" + playerIds[i]);

            // The picture is inset into its background: 35 units smaller on the default board, 10
            // otherwise.
            if (isDefaultSelected) {
                playerImage.setSize(playerBackground.getWidth() - 35f, playerBackground.getHeight() - 35f);
            } else {
                playerImage.setSize(playerBackground.getWidth() - 10f, playerBackground.getHeight() - 10f);
            }

            stage.addActor(playerImage);

            playerImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x1, float y1) {
                    super.clicked(event, x1, y1);
                    onPlayerClicked(event.getListenerActor());
                }
            });

            if (i == 0) {
                Actor chatIcon = new Image(GameAssets.instance.ludoUiAtlas.createSprite("chat_icon"));
                chatIcon.setName("textchaticon" + playerIds[i]);
                chatIcon.setSize(chatIcon.getWidth() * 0.9f, chatIcon.getHeight() * 0.9f);
                stage.addActor(chatIcon);

                chatIcon.addListener(new PlayerIconListener(chatIcon, playerIds[i], id -> onChatIconClicked(id)));
            } else {
                Actor emojiIcon = new Image(GameAssets.instance.ludoUiAtlas.createSprite("emoji_icon"));
                emojiIcon.setName("emojiicon" + playerIds[i]);
                emojiIcon.setSize(emojiIcon.getWidth() * 0.9f, emojiIcon.getHeight() * 0.9f);
                stage.addActor(emojiIcon);

                emojiIcon.addListener(new PlayerIconListener(emojiIcon, playerIds[i], id -> onEmojiIconClicked(id)));
            }

            Actor diceBackground = new SpriteImage(TokenAssets.getDiceBackground(diceIndex, playerCount));
            diceBackground.setName("cdbg" + playerIds[i]);
            // diceIndex equals i, so TokenAssets picks the background by seat and player count.
            // The tint is the seat's colour at full alpha.
            diceBackground.setColor(Constants.getColorWithAlpha(playerColors[i], 1f));
            stage.addActor(diceBackground);

            Actor diceImage = new Image(GameAssets.instance.diceAtlas.createSprite("d1"));
            diceImage.setName("cd" + playerIds[i]);
            stage.addActor(diceImage);

            // Every seat's dice reacts to taps. isDiceAnimationAvailable and the turn checks in
            // onDiceRollCalled decide whether a roll happens.
            diceImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x1, float y1) {
                    super.clicked(event, x1, y1);
                    clickOnDice(0f);
                }
            });

            Actor emojiAnim = new Image();
            emojiAnim.setSize(70f, 70f);
            emojiAnim.setName("playerEmojiAnim" + playerIds[i]);
            stage.addActor(emojiAnim);

            diceIndex++;
        }

        // Applies states that arrived before these widgets existed.
        COP slots = playerSlots;
        if (slots != null) {
            updatePlayersState(slots);
        }
    }

    /**
     * data holds the name at index 0 and the picture at index 1. The name is cut to 15 characters,
     * so a 20-character name keeps its first 15. In two-player matches the seat index moves from 1
     * to 2, so the opponent's name lands on the opposite corner of the board image.
     */
    private void updatePlayerNameAndImage(String[] data, String keyPlayer) {
        try {
            Label playerName = findActor("playerName" + keyPlayer);
            Image playerImage = findActor("player" + keyPlayer);

            if (data != null) {
                ProfileImageLoader.updatePlayerProfileImage(data[1], playerImage);

                String fullName = data[0];
                String shortName = fullName.substring(0, Math.min(fullName.length(), 15));

                int index = ArrayHelper.indexOf(Constants.getSeatingIds(gameModel.getMyPlayerId(), gameModel.getPlayerCount()), keyPlayer);
                if (index == 1 && gameModel.getPlayerCount() == 2) {
                    index++;
                }

                if (boardImage != null) {
                    boardImage.setPlayerName(index, shortName);
                }
            }
        } catch (Exception e1) {
            String msg = "showPlayerNameAndImage:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Builds the result list in rank order. Winners w1 to w3 come first, each marked COMPLETED
     * with its prize. Then every other seat from p1 to pN that did not win follows, ranked after
     * them, with the entry fee as its amount. For example, with four players, w1 = p3 and w2 = p1,
     * the list is p3, p1, p2, p4 with ranks 1 to 4.
     */
    private List<Player> buildWinnerList(Winners winners) {
        List<Player> winnerList = new ArrayList<>(4);
        List<String> winnerIds = new ArrayList<>(4);
        int playerCount = gameModel != null ? gameModel.getPlayerCount() : countPlayers(playerSlots);
        String currentUserId = gameModel != null ? gameModel.getMyPlayerId() : currentOpd.getMk();

        OnlineMode onlineMode = new Json().fromJson(PrivateMode.class, onlineGame.gameText);
        int winAmount;
        if (currentOpd != null) {
            winAmount = currentOpd.getWin();
        } else {
            winAmount = onlineMode.getWin(onlineMode.getIndex());
        }

        int entryFee;
        if (currentOpd != null) {
            entryFee = currentOpd.getEc();
        } else {
            entryFee = onlineMode.getEntry(onlineMode.getIndex());
        }

        int rank = 1;
        if (winners.getW1() != null) {
            winnerIds.add(winners.getW1());
            String[] player = roomController.getPlayerInfo(winners.getW1());
            Player p1 = new Player(player[0], player[1], null, null, rank);
            rank = rank + 1;
            p1.setFinished(true);
            CP cp = getPlayerCp(winners.getW1(), playerSlots);
            // The score text falls back to "00:00%" when the slot is missing.
            p1.setScoreText(cp != null ? cp.ws : "00:00%");
            p1.setTokenLimit(prizes != null ? prizes.p1 : winAmount);
            winnerList.add(setWinnerResult(4, p1));
        }

        if (winners.getW2() != null) {
            winnerIds.add(winners.getW2());
            String[] player = roomController.getPlayerInfo(winners.getW2());
            Player p2 = new Player(player[0], player[1], null, null, rank);
            rank = rank + 1;
            p2.setFinished(true);
            CP cp = getPlayerCp(winners.getW2(), playerSlots);
            p2.setScoreText(cp != null ? cp.ws : "00:00%");
            p2.setTokenLimit(prizes != null ? prizes.p2 : winAmount);
            winnerList.add(setWinnerResult(4, p2));
        }

        if (winners.getW3() != null) {
            winnerIds.add(winners.getW3());
            String[] player = roomController.getPlayerInfo(winners.getW3());
            Player p3 = new Player(player[0], player[1], null, null, rank);
            rank = rank + 1;
            p3.setFinished(true);
            CP cp = getPlayerCp(winners.getW3(), playerSlots);
            p3.setScoreText(cp != null ? cp.ws : "00:00%");
            p3.setTokenLimit(prizes != null ? prizes.p3 : winAmount);
            winnerList.add(setWinnerResult(4, p3));
        }

        if (!winnerIds.contains("p1") && playerCount >= 1) {
            String[] player = roomController.getPlayerInfo("p1");
            Player otherPlayer1 = new Player(player[0], player[1], null, null, rank);
            rank = rank + 1;
            // When at most one seat is left unplaced, that player is marked LOST; otherwise its
            // state follows getPlayerMps through setWinnerResult. In a two-player match with w1 =
            // p2, 2 − 1 = 1, so p1 is LOST.
            if (playerCount - winnerIds.size() <= 1) {
                otherPlayer1.setState(Player.PlayerState.LOST);
                otherPlayer1.setFinished(false);
            } else {
                setWinnerResult(getPlayerMps("p1", playerSlots), otherPlayer1);
            }
            CP cp = getPlayerCp("p1", playerSlots);
            otherPlayer1.setScoreText(cp != null ? cp.ws : "00:00%");
            otherPlayer1.setTokenLimit(entryFee);
            winnerList.add(otherPlayer1);
        }

        if (!winnerIds.contains("p2") && playerCount >= 2) {
            String[] player = roomController.getPlayerInfo("p2");
            Player otherPlayer2 = new Player(player[0], player[1], null, null, rank);
            rank = rank + 1;
            if (playerCount - winnerIds.size() <= 1) {
                otherPlayer2.setState(Player.PlayerState.LOST);
                otherPlayer2.setFinished(false);
            } else {
                setWinnerResult(getPlayerMps("p2", playerSlots), otherPlayer2);
            }
            CP cp = getPlayerCp("p2", playerSlots);
            otherPlayer2.setScoreText(cp != null ? cp.ws : "00:00%");
            otherPlayer2.setTokenLimit(entryFee);
            winnerList.add(otherPlayer2);
        }

        if (!winnerIds.contains("p3") && playerCount >= 3) {
            String[] player = roomController.getPlayerInfo("p3");
            Player otherPlayer3 = new Player(player[0], player[1], null, null, rank);
            rank = rank + 1;
            if (playerCount - winnerIds.size() <= 1) {
                otherPlayer3.setState(Player.PlayerState.LOST);
                otherPlayer3.setFinished(false);
            } else {
                setWinnerResult(getPlayerMps("p3", playerSlots), otherPlayer3);
            }
            CP cp = getPlayerCp("p3", playerSlots);
            otherPlayer3.setScoreText(cp != null ? cp.ws : "00:00%");
            otherPlayer3.setTokenLimit(entryFee);
            winnerList.add(otherPlayer3);
        }

        if (!winnerIds.contains("p4") && playerCount >= 4) {
            String[] player = roomController.getPlayerInfo("p4");
            Player otherPlayer4 = new Player(player[0], player[1], null, null, rank);
            if (playerCount - winnerIds.size() <= 1) {
                otherPlayer4.setState(Player.PlayerState.LOST);
                otherPlayer4.setFinished(false);
            } else {
                setWinnerResult(getPlayerMps("p4", playerSlots), otherPlayer4);
            }
            CP cp = getPlayerCp("p4", playerSlots);
            otherPlayer4.setScoreText(cp != null ? cp.ws : "00:00%");
            otherPlayer4.setTokenLimit(entryFee);
            winnerList.add(otherPlayer4);
        }

        return winnerList;
    }

    /**
     * Called by the text field's keyboard hook. The flag lets handleBack close the keyboard before
     * leaving the screen.
     */
    private void toggleKeyboard(boolean visible) {
        Gdx.input.setOnscreenKeyboardVisible(visible, Input.OnscreenKeyboardType.NumberPad);
        Gdx.app.log("onlineGame", "isVisible:" + visible);
        keyboardVisible = visible;
    }

    /**
     * Builds the random-match lobby: a table an eighth of the screen tall under the top bar, a
     * two- or four-seat view below it, then the search timer. Worked with scaleY 1600 and two
     * players: the view is centred 400 below the table and is 400 tall. y1 then drops by 200 and
     * by 100, so the timer table, 200 tall, starts exactly at the view's bottom.
     */
    private void showRandomMatchUi(OnlineMode onlineMode) {
        Table playerInitUI = findActor("playerInitUI");
        if (playerInitUI == null) {
            playerInitUI = new Table();
            playerInitUI.setName("playerInitUI");

            stage.addActor(playerInitUI);
        }
        playerInitUI.clearChildren();
        playerInitUI.setSize(GameConfig.scaleX, GameConfig.scaleY / 8f);
        Actor topBar = (Image) findActor("topBar");
        playerInitUI.setPosition(GameConfig.scaleX / 2f, topBar.getY(Align.bottom) - playerInitUI.getHeight() / 2f, Align.center);

        float w1 = GameConfig.scaleX;
        float x1 = w1 / 2f;
        float y1 = 0f;
        float h1;

        if (Constants.getPlayerCount(onlineMode) == 2) {
            y1 = playerInitUI.getY(Align.bottom) - GameConfig.scaleY / 4f;
            h1 = GameConfig.scaleY / 4f;
            buildTwoPlayerLayout(x1, y1, w1, h1);
        } else if (Constants.getPlayerCount(onlineMode) == 4) {
            y1 = playerInitUI.getY(Align.bottom) - GameConfig.scaleY / 4f;
            h1 = GameConfig.scaleY / 2f;
            buildFourPlayerLayout(x1, y1, w1, h1);
        } else {
            // Other player counts build no seat view. y1 stays 0, so the timer is centred a
            // sixteenth of a screen below the origin.
            h1 = 0f;
        }

        y1 = y1 - h1 / 2f;

        y1 = y1 - GameConfig.scaleY / 16f;
        h1 = GameConfig.scaleY / 8f;

        // The timer is built only when the status is INIT, not for a search already under way.
        if (Objects.equals(onlineGame.status, OnlineGame.Status.INIT)) {
            showSearchingTimer(x1, y1, w1, h1);
        }
    }

    /**
     * One ray image per stage, found by name. It is sized to the screen width and turns once every
     * 4 seconds. The seat-view builders call this only when they first create their table.
     */
    private void addRotatingRays(float centerX, float centerY) {
        Actor squareRays = (Image) findActor("squareRays");
        if (squareRays == null) {
            squareRays = new Image(GameAssets.instance.ludoUiAtlas.createSprite("rays_square"));
            squareRays.setName("squareRays");
            stage.addActor(squareRays);
        }
        float size = GameConfig.scaleX;
        squareRays.setSize(size, size);
        squareRays.setPosition(centerX, centerY, Align.center);
        squareRays.setOrigin(Align.center);
        squareRays.addAction(Actions.forever(Actions.rotateBy(-360f, 4f)));
    }

    private void joinRoomWithCode(TextField nameField) {
        // The code must be eight characters long and all digits; anything else shows a toast.
        // Status becomes SEARCHING before joinRoom, so handleBack blocks leaving during the join.
        if (roomController != null && nameField.getText().length() == 8 && nameField.getText().matches("\\d{8}")) {
            onlineGame.status = OnlineGame.Status.SEARCHING;
            joinButton.clearActions();
            roomController.joinRoom(nameField.getText());
        } else if (roomController != null) {
            showToast(stage.getRoot(), "Code length should be 8-digit number");
        }
    }

    /**
     * earn is split on "~" and its first field is parsed as an int. A value of 1 adds the tick, or
     * moves an existing one, to the picture's bottom-left corner. "1~20" shows the tick and "0~20"
     * changes nothing. A non-numeric first field throws, and the caller's catch reports it.
     */
    private void showVerifiedTick(CP playerProgress, String key) {
        if (stage == null) {
            Gdx.app.log(TAG, "addVerifiedTickIfPossible stage is null");
            return;
        }

        Actor playerImage = (Image) findActor("player" + key);

        String earn = playerProgress.getEarn();
        if (earn != null && !earn.isEmpty() && playerImage != null) {
            String[] split = earn.split("~");
            if (split.length > 0 && Integer.parseInt(split[0]) == 1) {
                Actor verifiedImage = (Image) findActor("verified" + key);
                if (verifiedImage == null) {
                    verifiedImage = Constants.loadIcon("verified_tick");
                    verifiedImage.setName("verified" + key);

                    stage.addActor(verifiedImage);
                }
                verifiedImage.setPosition(playerImage.getX(Align.left), playerImage.getY(Align.bottom));
            }
        }
    }

    /**
     * Rebuilt for the current player after each dice result and move. Turn time is in whole
     * seconds from long division, so 15500 ms gives 15. The ring uses that seat's colour at half
     * alpha, and its radius is half the picture width.
     */
    private void rebuildTurnRing() {
        disposeTurnRing();
        if (gameModel != null) {
            String currentUser = gameModel.getState().getCu();
            if (currentUser != null && !currentUser.isEmpty()) {
                Actor playerImage = (Image) findActor("player" + currentUser);
                float radius = playerImage.getWidth() / 2f;
                float turnTimeSeconds = gameModel.getTurnTimeMillis() / 1000L;
                int index = ArrayHelper.indexOf(Constants.getSeatingIds(gameModel.getMyPlayerId(), gameModel.getPlayerCount()), currentUser);
                Color color = Constants.getColorWithAlpha(Constants.getSeatingOrder(playerColor, gameModel.getPlayerCount())[index], 0.5f);

                progressBar = new CircularProgressBar(turnTimeSeconds, radius, 10f, Color.CLEAR, color);
                progressBar.setOrigin(
                        playerImage.getX(Align.center) - progressBar.getWidth() / 2f,
                        playerImage.getY(Align.center) - progressBar.getHeight() / 2f);
            }
        }
    }

    /**
     * Maps the winner's seat to a trophy slot. In two-player matches seat 1 uses the third slot,
     * the opposite corner, matching the seat shift used elsewhere.
     */
    private void showPlayerTrophy(int playerIndex, int rank, String playerId) {
        try {
            int seat = ArrayHelper.indexOf(Constants.getSeatingIds(gameModel.getMyPlayerId(), gameModel.getTotalPlayers()), playerId);
            if (seat == 0) {
                trophyPanel.showFirst(true, rank);
            } else if (seat == 1) {
                if (gameModel.getTotalPlayers() == 2) {
                    trophyPanel.showThird(true, rank);
                } else {
                    trophyPanel.showSecond(true, rank);
                }
            } else if (seat == 2) {
                trophyPanel.showThird(true, rank);
            } else if (seat == 3) {
                trophyPanel.showFourth(true, rank);
            }
        } catch (Exception e) {
            String msg = "showPlayerTrophy.Exception:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Rolling is disabled at once, so a second tap cannot queue another roll. The roll waits for
     * the given delay: 0 for taps and 0.3 seconds in auto mode.
     */
    private void clickOnDice(float delay) {
        if (gameModel != null) {
            Gdx.app.log(TAG, "clickOnDice: delay:" + delay + " isDiceAnimationAvailable:" + gameModel.isDiceAnimationAvailable());
            if (gameModel.isDiceAnimationAvailable()) {
                gameModel.setDiceRollAllowed(false);
                hideTurnEffects();
                stage.addAction(Actions.sequence(Actions.delay(delay), Actions.run(() -> onDiceRollCalled())));
            }
        }
    }

    /**
     * Hides every dice, then shows this player's background and face with the last result (1 when
     * there is no model). It masks that seat on the board and shows the pointing hand only on this
     * client's turn. diceImage now refers to this seat's face, which the next roll animation uses.
     */
    private void showDiceForUser(String cId) {
        hideDiceIndicators();
        Actor diceBackground = (Image) findActor("cdbg" + cId);
        if (diceBackground != null) {
            diceBackground.setVisible(true);
        }
        Image image = findActor("cd" + cId);
        this.diceImage = image;
        if (image != null) {
            image.setVisible(true);
            diceImage.setDrawable(getDiceDrawable(gameModel != null ? gameModel.getDiceResult() : 1));
        }
        if (boardImage != null && gameModel != null) {
            int index = ArrayHelper.indexOf(Constants.getSeatingIds(gameModel.getMyPlayerId(), gameModel.getPlayerCount()), cId);
            // The same two-player shift maps seat 1 to board corner 2.
            int seat = index == 1 && gameModel.getPlayerCount() == 2 ? index + 1 : index;
            boardImage.showMask(seat, true);
        }
        if (isMyTurn()) {
            showDiceHighlight(diceImage);
        }
    }

    private void showPlayerVerifiedStatus(COP slots) {
        if (slots != null) {
            try {
                if (slots.getP1() != null) {
                    showVerifiedTick(slots.getP1(), "p1");
                }
                if (slots.getP2() != null) {
                    showVerifiedTick(slots.getP2(), "p2");
                }
                if (slots.getP3() != null) {
                    showVerifiedTick(slots.getP3(), "p3");
                }
                if (slots.getP4() != null) {
                    showVerifiedTick(slots.getP4(), "p4");
                }
            } catch (Exception e1) {
                String msg = "showPlayerVerifiedStatus:" + e1.getMessage();
                ToastHelper.getInstance().showLongToast(TAG, msg);
            }
        }
    }

    private void dismissConfirmBackDialog() {
        if (confirmBackDialog != null) {
            confirmBackDialog.dismiss();
            confirmBackDialog = null;
        }
    }

    /**
     * Reuses the seat's emoji anchor, enlarged to 144, to show the left-game icon.
     */
    private void showPlayerLeftImage(String playerId) {
        Image image = new Image(GameAssets.instance.ludoUiAtlas.createSprite("leftgame_white"));

        Image emojiAnim = findActor("playerEmojiAnim" + playerId);
        emojiAnim.setSize(144f, 144f);
        emojiAnim.setDrawable(image.getDrawable());
    }

    /**
     * Draws the skip dots for each slot that is present.
     */
    private void showPlayersSkipCount(COP slots) {
        try {
            if (slots != null && gameModel != null) {
                if (slots.getP1() != null) {
                    updatePlayerSkipCount(slots.getP1(), gameModel.getPlayerIndex("p1"), "p1");
                }
                if (slots.getP2() != null) {
                    updatePlayerSkipCount(slots.getP2(), gameModel.getPlayerIndex("p2"), "p2");
                }
                if (slots.getP3() != null) {
                    updatePlayerSkipCount(slots.getP3(), gameModel.getPlayerIndex("p3"), "p3");
                }
                if (slots.getP4() != null) {
                    updatePlayerSkipCount(slots.getP4(), gameModel.getPlayerIndex("p4"), "p4");
                }
            }
        } catch (Exception e1) {
            String msg = "showPlayersSkipCount:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Only a getMps value of 3 has an effect here; see handlePlayerLeft.
     */
    private void showPlayersState(COP slots) {
        try {
            if (slots != null && gameModel != null) {
                if (slots.getP1() != null) {
                    handlePlayerLeft(slots.getP1(), gameModel.getPlayerIndex("p1"), "p1");
                }
                if (slots.getP2() != null) {
                    handlePlayerLeft(slots.getP2(), gameModel.getPlayerIndex("p2"), "p2");
                }
                if (slots.getP3() != null) {
                    handlePlayerLeft(slots.getP3(), gameModel.getPlayerIndex("p3"), "p3");
                }
                if (slots.getP4() != null) {
                    handlePlayerLeft(slots.getP4(), gameModel.getPlayerIndex("p4"), "p4");
                }
            }
        } catch (Exception e1) {
            String msg = "showPlayersState:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * The host is the plist entry whose key equals room.c; its name is shown, and "Host" is used
     * when no entry matches. Only joiners get this text, since the creator sees the start button
     * instead.
     */
    private void displayHostWillStartTheMatch(Room2 room) {
        try {
            String hostName = "Host";
            if (room != null) {
                Map<String, Map<String, Object>> plist = room.plist;
                if (plist != null && plist.size() > 0) {
                    // the room creator is the host
                    for (String key : room.plist.keySet()) {
                        if (Objects.equals(key, room.c)) {
                            Map<String, Object> map = room.plist.get(key);
                            if (map != null) {
                                hostName = (String) map.get("name");
                            }
                            break;
                        }
                    }
                }
            }
            PrivateMode privateMode = game.getPreferences().getPrivateOnlineMultiMode();
            if (hostWillStartLabel != null && Objects.equals(privateMode.getAction(), PrivateMode.Action.JOIN)) {
                hostWillStartLabel.setText(hostName + " will start the game!");
                hostWillStartLabel.setVisible(true);
            }
        } catch (Exception e1) {
            String msg = "displayHostWillStartTheMatch: " + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Emoji assets load for the range the services report. When loading ends, onEmojiLoaded opens
     * the picker only if showPopup is set. The download path calls this with showPopup false, just
     * to preload.
     */
    private void loadEmojiAsset(String boardPlayerId, final boolean showPopup) {
        try {
            if (game.getServices() != null) {
                Pair emojiRange = game.getServices().getEmojiRange();
                GameAssets.instance.requestEmoji(loaded -> onEmojiLoaded(showPopup, boardPlayerId, loaded), emojiRange);
            }
        } catch (Exception e1) {
            String msg = "loadEmojiAsAtlas:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    private void showPreDefMessageDialog() {
        try {
            if (game.getServices() != null && roomController != null) {
                game.getServices().showPredefinedMessages(roomController);
            }
        } catch (Exception e1) {
            String msg = "showPreDefMessageDialog:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Disposes the ring and drops the reference. onUpdate calls this on every frame in which the
     * ring should not show.
     */
    private void disposeTurnRing() {
        CircularProgressBar bar = this.progressBar;
        if (bar != null) {
            bar.dispose();
            this.progressBar = null;
        }
    }

    /**
     * Clicks are disabled at once, so a tap cannot pick a second move during the 0.1 second delay.
     * The chosen move stays highlighted while the others stop.
     */
    private void selectSingleMove(Move move) {
        if (isMyTurn()) {
            if (boardView != null) {
                boardView.setClickEnabled(false);
            }
            stage.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (boardView != null) {
                        boardView.stopMoveSelection(Arrays.asList(move));
                    }
                    if (gameModel != null && move != null) {
                        gameModel.playMove(move);
                    }
                    refreshMoveState();
                }
            })));
        }
    }

    /**
     * The roll is marked done only on this client's turn. skipMoveCheck is true when a move
     * message has already arrived for this turn, so no local move is chosen.
     */
    private void endTurn(boolean skipMoveCheck, boolean delayed) {
        diceRolling = false;
        if (isMyTurn()) {
            gameModel.setDiceRolled(true);
        }
        if (!skipMoveCheck) {
            checkMoveAndProcess(delayed);
        }
    }

    /**
     * The hand points at the dice from the side facing the screen centre. For a dice in the left
     * half it sits to the right at rotation 0; otherwise it sits to the left with a 60 unit gap,
     * turned 180 degrees.
     */
    private void showDiceHighlight(Image dice) {
        if (dice != null && handImage != null) {
            handImage.clearActions();

            boolean onLeftSide = dice.getX() < GameConfig.scaleX / 2f;

            handImage.setSize(handImage.getWidth(), handImage.getHeight());
            handImage.setOrigin(Align.center);

            if (onLeftSide) {
                handImage.setPosition(dice.getX(Align.right) + 10f, dice.getY(Align.center) - handImage.getHeight() / 2f);
                handImage.setRotation(0f);
            } else {
                handImage.setPosition(dice.getX(Align.left) - (handImage.getWidth() + 60f), dice.getY(Align.center) - handImage.getHeight() / 2f);
                handImage.setRotation(180f);
            }
            handImage.setVisible(true);
            handImage.addAction(ActionFactory.swing(50f));
        }
    }

    /**
     * Sorts by the current seat value, then renumbers seats 1, 2, 3 in that order so the dialog
     * shows consecutive places.
     */
    private void showWinnersScreenFromResult(List<Player> players, boolean gameOver) {
        sortByRank(players);
        int rank = 1;
        for (Player player : players) {
            player.setSeat(rank);
            rank++;
        }
        showResultDialog(players);
    }

    /**
     * A roll is queued in two cases: it is this client's turn and the local turn number is behind
     * the state's getTc(), or auto mode is on and getAmId() matches this client. Otherwise nothing
     * is queued, and rolling stays disabled until onTurnEnded allows it again.
     */
    private void onDiceRollCalled() {
        try {
            Gdx.app.log(TAG, "onDiceRollCalled: amId:" + gameModel.getState().getAmId() + " myId:" + gameModel.getMyPlayerId());
            diceRollAction = Actions.run(rollDiceRunnable);
            if (gameModel != null && isMyTurn() && gameModel.getTurnNumber() < gameModel.getState().getTc()) {
                Gdx.app.log(TAG, "onDiceRollCalled onDiceRollClick2");
                stage.addAction(diceRollAction);
            } else if (gameModel != null && gameModel.getState().isAutoMode()
                    && Objects.equals(gameModel.getState().getAmId(), gameModel.getMyPlayerId())) {
                Gdx.app.log(TAG, "onDiceRollCalled: myTurn() is false and autoMode is :true");
                stage.addAction(diceRollAction);
            }
        } catch (Exception e1) {
            String msg = "onDiceRoll: " + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * The list is stored first, so handleBack in GAME_OVER can reopen the dialog. A null or empty
     * list only logs. Any earlier dialog is dismissed before the new one opens, and Continue is
     * hidden once the game is over.
     */
    private void showResultDialog(List<Player> players) {
        resultPlayers = players;
        if (players != null && players.size() != 0) {
            disposeResultDialog();
            Constants.defaultPlayerCount = players.size();
            resultDialog = (ResultDialog) openPanel(ResultDialog.class);
            resultDialog.setDismissible(true);
            resultDialog.setPlayers(players, true);
            resultDialog.setGameOver(gameOverFlag);
            resultDialog.setContinueVisible(!gameOverFlag);
            resultDialog.setListener(new ResultDialog.Listener() {
                @Override
                public void onHome() {
                    // Leaving from the dialog stops the callbacks from touching the stage.
                    screenVisible = false;
                    transitionTo(SelectOnlineScreen.class);
                }

                @Override
                public void onShown() {
                }

                @Override
                public void onClosed() {
                    showGameOverAd();
                }
            });
            return;
        }
        Gdx.app.log(TAG, "Player size is 0");
    }

    /**
     * Starts a new turn. It clears the hand and mask, removes any queued roll, allows one roll and
     * shows the current player's dice on the render thread. In auto mode the roll is triggered
     * after 0.3 seconds.
     */
    private void onTurnEnded() {
        hideTurnEffects();
        if (diceRollAction != null) {
            stage.getRoot().removeAction(diceRollAction);
        }

        if (gameModel != null) {
            gameModel.setDiceRollAllowed(true);
            gameModel.setDiceRolled(false);

            postShowDice(gameModel.getState().getCu());

            if (gameModel.getState().isAutoMode()) {
                clickOnDice(0.3f);
            }
        }
    }

    /**
     * The rolling animation is a separate actor, placed over the static face and found later by
     * the name "diceAnimation".
     */
    private RollingDiceActor createDiceImage(Image diceImage) {
        RollingDiceActor rollingDice = new RollingDiceActor(GameAssets.instance.diceAtlas.findRegions("untitled"));
        rollingDice.setName("diceAnimation");
        rollingDice.setSize(diceImage.getWidth(), diceImage.getHeight());
        rollingDice.setOrigin(rollingDice.getWidth() / 2f, rollingDice.getHeight() / 2f);
        rollingDice.setPosition(diceImage.getX(), diceImage.getY());
        return rollingDice;
    }

    /**
     * Handles a dice message from the session. With no model state only the two clocks are set. A
     * non-numeric field throws NumberFormatException.
     */
    private void applyRemoteDiceResult(String diceValue, String times) {
        PM state = gameModel.getState();
        if (state != null) {
            // diceValue has the form face, "a", turn. For example "5a7" is face 5 on turn 7. times
            // is comma-separated, and only its first field, the server time, is read.
            String[] split = diceValue.split("a");
            String[] split2 = times.split(",");
            gameModel.setServerTime(Long.valueOf(split2[0]));
            gameModel.setTurnStartTime(Long.valueOf(split2[0]));

            postTurnRingRebuild();

            // A value with no turn part counts as turn 0 and updates only the turn number.
            int turnNumber = split.length > 1 ? Integer.valueOf(split[1]) : 0;
            gameModel.setTurnNumber(turnNumber);

            if (split.length > 1) {
                gameModel.setDiceResult(Integer.valueOf(split[0]));

                // A message turn equal to getTc() is the current roll and is animated. A smaller
                // turn starts a new turn. A larger turn changes nothing beyond the stored values.
                if (gameModel.getTurnNumber() == gameModel.getState().getTc()) {
                    onDiceRolled();
                    return;
                }
                if (gameModel.getTurnNumber() < gameModel.getState().getTc()) {
                    onTurnEnded();
                }
            }
            return;
        }
        String[] split = times.split(",");
        gameModel.setServerTime(Long.valueOf(split[0]));
        gameModel.setTurnStartTime(Long.valueOf(split[0]));
    }

    /**
     * Random games draw the lobby and call findMatch once. When the status is already SEARCHING
     * the method returns after drawing, so a second show does not start a second search. Private
     * games either show the join form, or build the creator's view and call createRoom.
     */
    private void setupScreenForGameType() {
        if (Objects.equals(onlineGame.type, OnlineGame.GameType.RANDOM)) {
            OnlineMode onlineMode = game.getPreferences().getOnlineMultiMode();
            showRandomMatchUi(onlineMode);
            if (onlineGame.status == OnlineGame.Status.SEARCHING) {
                return;
            }

            onlineGame.status = OnlineGame.Status.SEARCHING;
            roomController.findMatch(game.getPreferences().getOnlineMultiMode(), () -> logSearchStart(onlineMode));
        } else if (Objects.equals(onlineGame.type, OnlineGame.GameType.PRIVATE)) {
            PrivateMode privateMode = game.getPreferences().getPrivateOnlineMultiMode();

            if (Objects.equals(privateMode.getAction(), PrivateMode.Action.JOIN)) {
                showJoinRoomUi(privateMode);
            } else if (Objects.equals(privateMode.getAction(), PrivateMode.Action.CREATE)) {
                buildPrivateCreateUi(privateMode);
                if (roomController != null) {
                    roomController.createRoom(privateMode, true);
                }
            }
        }
    }

    /**
     * Acts only after showDiceForUser has picked a dice face. The rolling actor is removed, the
     * face shows getDiceResult(), and endTurn follows. gameModel must exist, since getDiceResult
     * is called on it directly.
     */
    private void setDiceVisible(boolean skipMoveCheck, boolean delayed) {
        if (diceImage != null) {
            Actor rollingDice = (RollingDiceActor) findActor("diceAnimation");
            if (rollingDice != null) {
                stage.getRoot().removeActor(rollingDice);
                rollingDice.clearActions();
            }
            diceImage.setVisible(true);
            diceImage.setDrawable(getDiceDrawable(gameModel.getDiceResult()));
            endTurn(skipMoveCheck, delayed);
        }
    }

    /**
     * Maps the values from getPlayerMps: 3 to LEFT, 1 to PLAYING, 4 to COMPLETED, and -1 (no slot)
     * to NONE. Any other value leaves the player's state unchanged.
     */
    private Player setWinnerResult(int state, Player winner) {
        if (state != -1) {
            switch (state) {
                case 3:
                    winner.setState(Player.PlayerState.LEFT);
                    winner.setFinished(false);
                    break;
                case 1:
                    winner.setState(Player.PlayerState.PLAYING);
                    break;
                case 4:
                    winner.setState(Player.PlayerState.COMPLETED);
                    winner.setFinished(true);
                    break;
                default:
                    break;
            }
        } else {
            winner.setState(Player.PlayerState.NONE);
        }
        return winner;
    }

    /**
     * Decides what follows a finished roll. On this client's turn: no legal move counts a miss and
     * sends the state; a single move is played automatically; several moves let the player choose,
     * unless they collapse to one distinct move, which is played after 0.4 seconds. delayed adds a
     * 1 second pause to the automatic cases.
     */
    private void checkMoveAndProcess(boolean delayed) {
        if (gameModel != null && gameModel.getState() != null) {
            Gdx.app.log(TAG, "checkMoveAndProcess::isAutoMode:" + gameModel.getState().isAutoMode() + " " + delayed);
            if (gameModel.isDiceRolled() && isMyTurn()) {
                List<Move> moves = gameModel.getMyMoves();
                List<Move> legalMoves = gameModel.filterLegalMoves(moves);
                if (legalMoves.size() == 0) {
                    // no legal move: count the miss and hand the turn over
                    if (gameModel.countPiecesAtBase() >= 1) {
                        // A miss is counted only when countPiecesAtBase() is at least 1.
                        // Otherwise the count restarts at 0.
                        gameModel.setNoMoveCount(gameModel.getNoMoveCount() + 1);
                    } else {
                        gameModel.setNoMoveCount(0);
                    }
                    gameModel.setNoMove(true);
                    if (delayed) {
                        autoMoveAction = Actions.sequence(Actions.delay(1f), Actions.run(myNoMoveTask));
                        stage.addAction(autoMoveAction);
                    } else {
                        requestMoveIfMyTurn();
                    }
                } else {
                    gameModel.setNoMoveCount(0);
                    gameModel.setNoMove(false);
                    if (legalMoves.size() != 1) {
                        boardView.setClickEnabled(true);
                        boardView.showPendingMoves(legalMoves);
                        List<Move> uniqueMoves = gameModel.getUniqueMoves(legalMoves);
                        if (pendingFirstMove) {
                            pendingFirstMove = false;
                            selectSingleMove(legalMoves.get(0));
                        } else if (uniqueMoves != null && uniqueMoves.size() == 1) {
                            boardView.setClickEnabled(false);
                            stage.addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(() -> moveTokenTask(uniqueMoves))));
                        }
                    } else if (delayed) {
                        autoMoveAction = Actions.sequence(Actions.delay(1f), Actions.run(myMoveTask));
                        stage.addAction(autoMoveAction);
                    } else {
                        autoSelectToken();
                    }
                }
            } else if (gameModel.getState().isAutoMode()) {
                // When it is not this client's turn but auto mode is on, this client plays for the
                // current player with the same no-move and first-move rules.
                List<Move> moves = gameModel.getMovesFor(gameModel.getState().getCu());
                if (gameModel.filterLegalMoves(moves).size() == 0) {
                    if (delayed) {
                        autoTurnAction = Actions.sequence(Actions.delay(1f), Actions.run(autoNoMoveTask));
                        stage.addAction(autoTurnAction);
                    } else {
                        requestMoveForCurrentPlayer();
                    }
                } else if (delayed) {
                    autoTurnAction = Actions.sequence(Actions.delay(1f), Actions.run(autoMoveTask));
                    stage.addAction(autoTurnAction);
                } else {
                    autoMoveSelected();
                }
            }
        }
    }

    /**
     * Applies a move message. The first message creates the model and the board tokens. Later ones
     * stop a roll still animating for this turn, reset a turn that belongs to the same player, and
     * merge the state. Tokens and groups are then synced, the clocks are set from times, and the
     * turn ring is rebuilt.
     */
    private void onRoomMoveReceived(PM pm, String myPlayerId, int playerCount, final String times) {
        if (gameModel == null) {
            createMatch(pm, myPlayerId, playerCount);

            scheduleAssetDownload();
        } else {
            // When the local turn number already equals the state's getTc(), this message closes
            // the current roll. Pending actions are dropped and the face is shown without checking
            // moves.
            if (pm != null && gameModel.getTurnNumber() == gameModel.getState().getTc()) {
                clearPendingActions();

                setDiceVisible(true, true);
            }

            if (gameModel.getState() != null && pm != null && pm.getCu().equals(gameModel.getState().getCu())) {
                if (boardView != null) {
                    boardView.stopMoveSelection(null);
                }
                gameModel.resetTurn();
            }

            gameModel.updateState(pm, false);

            boardView.clearAllMoveHints();
        }

        if (pm != null && !pm.getCu().isEmpty()) {
            // A getTc() above the local turn number starts a new turn; an equal one lets this
            // client pick its move now.
            if (pm.getTc() > gameModel.getTurnNumber()) {
                onTurnEnded();
            } else if (pm.getTc() == gameModel.getTurnNumber()) {
                onTokenMoveAvailable();
            }
        }

        gameModel.syncTokens();

        boardView.updateTokenGroups();

        String[] split = times.split(",");
        // An empty first field leaves the clocks unchanged.
        if (split.length > 0 && !split[0].isEmpty()) {
            gameModel.setServerTime(Long.parseLong(split[0]));
            gameModel.setTurnStartTime(Long.parseLong(split[0]));
        }

        postTurnRingRebuild();
    }

    private void hideTurnEffects() {
        if (boardImage != null) {
            boardImage.hideMask();
        }
        if (handImage != null) {
            handImage.clearActions();
            handImage.setVisible(false);
        }
    }

    /**
     * Ends local play: stops the ring, sets gameOverFlag, cancels the asset task and disposes the
     * session controller. Errors become toasts, so showGameResult still runs.
     */
    private void handleGameOver() {
        try {
            disposeTurnRing();

            gameOverFlag = true;

            disposeScreenAssets();
            if (roomController != null) {
                roomController.dispose();
            }
        } catch (Exception e2) {
            String msg = "gameOver: exception:" + e2.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    private void updatePlayerCompletionProgress(final List<Token> tokens, String cId) {
        try {
            if (tokens != null && gameModel != null) {
                int moveProgress = 0;
                for (Token token : tokens) {
                    if (token != null) {
                        // Tokens at base add stepCount, and the others add stepCount + 1. With
                        // track length L, two outside tokens at 4 and 9 plus two at 0 at base
                        // give (5 + 10) / (4 × L).
                        moveProgress += token.base ? token.stepCount : token.stepCount + 1;
                    }
                }
                // A total of zero leaves the bar unchanged, including when every token is at base
                // with step count 0.
                if (moveProgress <= 0) {
                    return;
                }

                float progress = (float) moveProgress / (tokens.size() * BoardLayout.movedSpaceIds[0].length);

                int index = ArrayHelper.indexOf(Constants.getSeatingIds(gameModel.getMyPlayerId(), gameModel.getPlayerCount()), cId);
                // In a two-player match the opponent maps to corner 2.
                if (index == 1 && gameModel.getPlayerCount() == 2) {
                    index++;
                }
                if (boardImage != null) {
                    boardImage.setPercent(index, progress);
                }
            }
        } catch (Exception e1) {
            ToastHelper.getInstance().showLongToast(TAG, "updatePlayerCompletionProgress");
        }
    }

    /**
     * Counts the non-null slots; a null COP gives 0.
     */
    private int countPlayers(COP slots) {
        int count = 0;
        if (slots != null) {
            if (slots.getP1() != null) {
                count = 1;
            }
            if (slots.getP2() != null) {
                count++;
            }
            if (slots.getP3() != null) {
                count++;
            }
            if (slots.getP4() != null) {
                count++;
            }
        }
        return count;
    }

    private void requestMoveIfMyTurn() {
        // Sends only on this client's turn.
        if (gameModel != null && isMyTurn()) {
            requestMoveIfPossible(gameModel.getState().getCu());
        }
    }

    private void requestMoveForCurrentPlayer() {
        // Sends for whoever is current; the auto mode path uses this.
        if (gameModel != null) {
            requestMoveIfPossible(gameModel.getState().getCu());
        }
    }

    /**
     * Shows mm:ss with two digits each: 125 seconds give "02:05" and 3600 give "60:00".
     */
    private void updateTimer(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        Label label = timerLabel;
        if (label != null) {
            label.setText(String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(remainingSeconds)));
        }
    }

    /**
     * A slot counts as occupied when all four of its token fields are non-null. index becomes this
     * client's slot among p1 to p4, or -1 if that slot is empty. For example, with slots 1 and 2
     * occupied and this client as p2, count is 2 and index 1, which getBoardIndex turns into 2.
     */
    private int computeBoardPlayerIndex(PM pm) {
        int count = 0;
        // seat of this player among the occupied slots
        int index = -1;
        if (pm != null) {
            if (pm.getT1() != null && pm.getT2() != null && pm.getT3() != null && pm.getT4() != null) {
                if (roomController.getMyPlayerId().equals("p1")) {
                    index = 0;
                }
                count++;
            }
            if (pm.getT5() != null && pm.getT6() != null && pm.getT7() != null && pm.getT8() != null) {
                if (roomController.getMyPlayerId().equals("p2")) {
                    index = 1;
                }
                count++;
            }
            if (pm.getT9() != null && pm.getT10() != null && pm.getT11() != null && pm.getT12() != null) {
                if (roomController.getMyPlayerId().equals("p3")) {
                    index = 2;
                }
                count++;
            }
            if (pm.getT13() != null && pm.getT14() != null && pm.getT15() != null && pm.getT16() != null) {
                if (roomController.getMyPlayerId().equals("p4")) {
                    index = 3;
                }
                count++;
            }
        }
        return getBoardIndex(count, index);
    }

    private void onNoPlayerMatched() {
        try {
            // Primary returns to online selection. Secondary resets the shared online game to a
            // fresh RANDOM search and reopens this screen. Both run on the render thread.
            game.getServices().showDialog(DialogType.NO_PLAYER_FOUND, new DialogCallback() {
                private void startRandomGame() {
                    Constants.onlineGame.type = OnlineGame.GameType.RANDOM;
                    Constants.onlineGame.status = OnlineGame.Status.INIT;
                    transitionTo(OnlineGameScreen.class);
                }

                private void goToLobby() {
                    transitionTo(SelectOnlineScreen.class);
                }

                @Override
                public void onPrimary() {
                    Gdx.app.postRunnable(() -> goToLobby());
                }

                @Override
                public void onSecondary() {
                    Gdx.app.postRunnable(() -> startRandomGame());
                }
            });
        } catch (Exception e1) {
            Gdx.app.log(TAG, "onNoPlayerMatched.Exception::" + e1.getMessage());
        }
    }

    private void updateTokenCapturedIfPossible(Move move) {
        try {
            // Statistics are kept only for two- or four-player games. isMyTurn at the moment of
            // the kill chooses between recordCapture and recordCaptured.
            if (move != null && move.moveType == MoveType.KILL) {
                String code = getPlayerCountCode();
                if (!code.isEmpty()) {
                    if (isMyTurn()) {
                        game.getServices().recordCapture(false, code);
                    } else {
                        game.getServices().recordCaptured(false, code);
                    }
                }
            }
        } catch (Exception e1) {
            String msg = "updateTokenCapturedIfPossible:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    private void onPlayerClicked(Actor actor) {
        if (actor != null) {
            // The clicked actor's name is "player" plus the id, so removing "player" leaves the
            // id, such as "p3".
            String playerId = actor.getName().replace("player", "");
            GameEventListener controller = roomController;
            if (controller != null) {
                controller.showPlayerProfile(playerId);
            }
        }
    }

    /**
     * Hides the dice of all four seats; seats that are not in the match have no actors and are
     * skipped.
     */
    private void hideDiceIndicators() {
        String[] ids = {"p1", "p2", "p3", "p4"};
        for (int i = 0; i < 4; i++) {
            String id = ids[i];
            Actor diceBackground = (Image) findActor("cdbg" + id);
            if (diceBackground != null) {
                diceBackground.setVisible(false);
            }
            Actor dice = (Image) findActor("cd" + id);
            if (dice != null) {
                dice.setVisible(false);
            }
        }
    }

    /**
     * Stops any move selection, then sends the state. canMove is hasExtraTurn for the current
     * player but is forced to false once that player has finished; the finished flag goes as the
     * third argument. markMoveSent runs before sendMove.
     */
    private void requestMoveIfPossible(String itemId) {
        if (itemId != null && gameModel != null && gameModel.getState() != null) {
            if (boardView != null) {
                boardView.stopMoveSelection(null);
            }
            boolean canMove = gameModel.hasExtraTurn(gameModel.getState().getCu());
            boolean myTurn = gameModel.hasFinished(gameModel.getState().getCu());
            if (myTurn) {
                canMove = false;
            }
            if (roomController != null) {
                gameModel.markMoveSent();

                roomController.sendMove(gameModel.getState(), canMove, myTurn);
            }
        }
    }

    /**
     * Removes the lobby actors before the board is built. Each removal is guarded by a null check
     * or a findActor lookup, so a second call finds nothing to remove.
     */
    private void hideNonGameUi() {
        if (stage == null) {
            return;
        }
        try {
            hideTopBar();
            hidePlayerInitUi();
            hidePlayerViews();
            hideTimerTable();
            if (startImage != null) {
                startImage.setVisible(false);
                removeFromRoot(startImage);
            }
            if (hostWillStartLabel != null) {
                hostWillStartLabel.setVisible(false);
                removeFromRoot(hostWillStartLabel);
            }

            hideSquareRays();
        } catch (Exception e) {
            String msg = "hideNonGameUi:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    private void updatePlayersState(COP slots) {
        // The slots are always stored; drawing waits until the screen is visible.
        playerSlots = slots;
        if (screenVisible) {
            showPlayersState(slots);
            showPlayersSkipCount(slots);
            showPlayerVerifiedStatus(slots);
        }
    }

    private void hidePlayerInitUi() {
        Actor t1 = (Table) findActor("playerInitUI");
        if (t1 != null) {
            t1.setVisible(false);
            removeFromRoot(t1);
        }
    }

    private void onPreDefinedChatReceived(final TextChatInfo info, final String keyPlayer) {
        try {
            if (gameModel != null) {
                // A non-negative id picks a message from Constants.chatMessages; a negative id
                // uses the free text. The bubble is drawn on the render thread.
                final String message = info.getId() >= 0 ? Constants.chatMessages[info.getId()] : info.getMessage();
                final int playerIndex = gameModel.getPlayerIndex(keyPlayer);
                Gdx.app.postRunnable(() -> showMsgToAllPlayer(message, playerIndex, keyPlayer));
            }
        } catch (Exception e1) {
            String msg = "MultiplayerGameFragment.onPreDefinedChatReceived: Exception:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    private void hidePlayerViews() {
        Actor t1 = (Table) findActor("playerViews");
        if (t1 != null) {
            t1.setVisible(false);
            removeFromRoot(t1);
        }
    }

    /**
     * Creates the session bound to onlineListener. An unfinished stored match is resumed and its
     * state arrives through the callbacks; otherwise a new search or room starts.
     */
    private void initConnection() {
        roomController = game.getServices().createOnlineSession(onlineListener);
        if (!PreferenceHelper.getInstance().getCurrentMatchDetail().isGameCompleted()) {
            roomController.resumeMatch();
        } else {
            setupScreenForGameType();
        }
    }

    private void hideTimerTable() {
        Actor t1 = (Table) findActor("timerTable");
        if (t1 != null) {
            t1.setVisible(false);
            removeFromRoot(t1);
        }
    }

    private void hideTopBar() {
        Actor topBar = (Image) findActor("topBar");
        Actor backAction = (Image) findActor("backAction");
        Actor infoAction = (Label) findActor("infoAction");

        if (topBar != null) {
            topBar.setVisible(false);
            removeFromRoot(topBar);
        }
        if (backAction != null) {
            backAction.setVisible(false);
            removeFromRoot(backAction);
        }
        if (infoAction != null) {
            infoAction.setVisible(false);
            removeFromRoot(infoAction);
        }
    }

    /**
     * Shows the legal moves briefly, then plays the first one after 0.1 seconds.
     */
    private void autoSelectToken() {
        if (isMyTurn()) {
            List<Move> moves = gameModel.getMyMoves();
            List<Move> legalMoves = gameModel.filterLegalMoves(moves);

            if (boardView != null) {
                boardView.showPendingMoves(legalMoves);
            }
            stage.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(() -> autoMoveOnTurn(legalMoves))));
        }
    }

    /**
     * Order matters. Dice faces load first, and the board index is computed from the message
     * before the model uses it. The model gets its listener before updateState applies the first
     * state. The panel receives rules and tokens before addPlayerWidgets and initPlayers, which
     * read gameModel.
     */
    private void createMatch(PM pm, String myPlayerId, int playerCount) {
        loadDiceDrawables();

        int boardIndex = computeBoardPlayerIndex(pm);
        if (boardView != null) {
            boardView.setPlayerPos(boardIndex);
        }
        gameModel = new MultiController(playerCount, myPlayerId, playerColor, boardIndex);
        gameModel.setTokenListener(tokenListener);
        gameModel.updateState(pm, true);
        boardView.setRules(gameModel.getBoard());
        boardView.setTokens(gameModel.getTokens());
        boardView.setSessionId(myPlayerId);

        addPlayerWidgets(playerCount, myPlayerId);
        initPlayers(true, playerCount);
    }

    /**
     * The auto mode path plays the current player's first legal move through playAutoMove after
     * 0.1 seconds. The state is sent even when no move exists.
     */
    private void autoMoveSelected() {
        if (gameModel != null && gameModel.getState() != null) {
            List<Move> moves = gameModel.getMovesFor(gameModel.getState().getCu());
            List<Move> legalMoves = gameModel.filterLegalMoves(moves);

            stage.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (boardView != null) {
                        boardView.stopMoveSelection(legalMoves);
                    }
                    if (legalMoves != null && legalMoves.size() > 0) {
                        gameModel.playAutoMove(legalMoves.get(0));
                    }
                    refreshMoveState();
                }
            })));
        }
    }

    /**
     * Sends the state after a move on this client's turn, or for any player in auto mode.
     */
    private void refreshMoveState() {
        if (gameModel != null && gameModel.getState() != null) {
            String cu = gameModel.getState().getCu();

            if (isMyTurn()) {
                requestMoveIfPossible(cu);
            } else if (gameModel.getState().isAutoMode()) {
                requestMoveIfPossible(cu);
            }
        }
    }

    /**
     * Called when a move message arrives for a turn that has already been rolled. On this client's
     * turn the roll is finished and moves are checked at once.
     */
    private void onTokenMoveAvailable() {
        boolean myTurn = isMyTurn();

        Gdx.app.log(TAG, "onTokenMoveAvailable, from move received, isMyTurn: " + myTurn);

        if (myTurn) {
            endTurn(false, false);
        }
    }

    private void hideSquareRays() {
        Actor squareRays = (Image) findActor("squareRays");
        if (squareRays != null) {
            squareRays.setVisible(false);
            removeFromRoot(squareRays);
        }
    }

    /**
     * The roll action is removed but its field is kept. The two auto actions are removed and their
     * fields cleared.
     */
    private void clearPendingActions() {
        if (rollingDiceAction != null) {
            stage.getRoot().removeAction(rollingDiceAction);
        }
        if (autoMoveAction != null) {
            stage.getRoot().removeAction(autoMoveAction);
            autoMoveAction = null;
        }
        if (autoTurnAction != null) {
            stage.getRoot().removeAction(autoTurnAction);
            autoTurnAction = null;
        }
    }

    /**
     * On success, emojis are preloaded without opening the picker. The downloader is disposed
     * either way.
     */
    private void onAssetDownloadFinished(final AssetDownloader downloader, Boolean success) {
        if (success) {
            loadEmojiAsset(null, false);
        }
        downloader.dispose();
    }

    private void startAssetDownload() {
        try {
            final AssetDownloader downloader = new AssetDownloader();
            // Errors while starting the download are ignored.
            downloader.start(success -> onAssetDownloadFinished(downloader, success));
        } catch (Exception e2) {
        }
    }

    /**
     * Starts the local roll animation. The queued roll is dropped, the effects are hidden, and a
     * rolling actor pulses over the hidden face; onDiceRollAnimationEnd runs 0.4 seconds later.
     * clearPendingActions runs before rollingDiceAction is replaced, so the old action is removed
     * first.
     */
    private void onDiceRolled() {
        if (diceRollAction != null) {
            stage.getRoot().removeAction(diceRollAction);
        }
        hideTurnEffects();

        this.diceRolling = true;

        GameAssets.SoundPlayer.playSound("rollingdice");

        Actor rollingDice = createDiceImage(diceImage);
        rollingDice.addAction(Actions.sequence(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.2f))));
        stage.addActor(rollingDice);

        diceImage.setVisible(false);

        clearPendingActions();

        rollingDiceAction = Actions.sequence(Actions.delay(0.4f), Actions.run(() -> onDiceRollAnimationEnd()));
        stage.addAction(rollingDiceAction);
    }

    /**
     * Each seat has three dots. A skip count of 0 shows three green, 1 shows two green, 2 shows
     * one green, and 3 or more, or a negative count, shows all white. The two circle images are
     * created once and shared.
     */
    private void updateSkipDots(CP playerProgress, Table skipTable) {
        if (greenCircleImage == null) {
            greenCircleImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("green_solid_circle"));
        }
        if (whiteCircleImage == null) {
            whiteCircleImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("white_solid_circle"));
        }
        if (playerProgress != null) {
            int skipCount = playerProgress.getSc();
            if (skipTable != null) {
                skipTable.setVisible(true);
            }
            // one green dot per remaining skip
            if (skipCount == 0) {
                ((Image) skipTable.getChildren().get(0)).setDrawable(greenCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(1)).setDrawable(greenCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(2)).setDrawable(greenCircleImage.getDrawable());
            } else if (skipCount == 1) {
                ((Image) skipTable.getChildren().get(0)).setDrawable(greenCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(1)).setDrawable(greenCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(2)).setDrawable(whiteCircleImage.getDrawable());
            } else if (skipCount == 2) {
                ((Image) skipTable.getChildren().get(0)).setDrawable(greenCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(1)).setDrawable(whiteCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(2)).setDrawable(whiteCircleImage.getDrawable());
            } else {
                ((Image) skipTable.getChildren().get(0)).setDrawable(whiteCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(1)).setDrawable(whiteCircleImage.getDrawable());
                ((Image) skipTable.getChildren().get(2)).setDrawable(whiteCircleImage.getDrawable());
            }
        }
    }

    private void updatePlayerSkipCount(CP playerProgress, int playerIndex, String keyPlayer) {
        if (stage != null) {
            updateSkipDots(playerProgress, (Table) findActor("playerSkipparent" + keyPlayer));
        }
    }

    /**
     * Builds a two-column grid: seats 1 and 2, then a spinning star with VS across both columns,
     * then seats 3 and 4. Each call creates new images and labels and stores them in the player
     * fields that updatePlayerSearchingStatus fills. Seat 1 gets the local profile.
     */
    private void buildFourPlayerLayout(float x1, float y1, float w1, float h1) {
        Table playerViewsTable = findActor("playerViews");
        if (playerViewsTable == null) {
            playerViewsTable = new Table();
            playerViewsTable.setName("playerViews");

            addRotatingRays(x1, y1);
            stage.addActor(playerViewsTable);
        }
        playerViewsTable.setSize(w1, h1);
        playerViewsTable.setPosition(x1, y1, Align.center);
        playerViewsTable.clearChildren();

        float profileIconSize = GameConfig.scaleX / 6f;

        player1Image = new Image(GameAssets.instance.ludoUiAtlas.createSprite("playericon"));
        player1Image.setSize(profileIconSize, profileIconSize);

        Label.LabelStyle l1 = new Label.LabelStyle();
        l1.font = GameAssets.instance.boldFont;

        player1NameLabel = new Label("Name 1", l1);
        player1NameLabel.setAlignment(Align.center);

        Table table1 = new Table();
        table1.add(player1Image).size(profileIconSize);
        table1.row();
        table1.add(player1NameLabel);

        playerViewsTable.add(table1).width(GameConfig.scaleX / 2f);

        player2Image = new Image(GameAssets.instance.ludoUiAtlas.createSprite("playericon"));
        player2Image.setSize(profileIconSize, profileIconSize);

        player2NameLabel = new Label("Name 2", l1);
        player2NameLabel.setAlignment(Align.center);

        Table table2 = new Table();
        table2.add(player2Image).size(profileIconSize);
        table2.row();
        table2.add(player2NameLabel);

        playerViewsTable.add(table2).width(GameConfig.scaleX / 2f);

        playerViewsTable.row();

        Group group = new Group();
        group.setSize(150f, 150f);

        Actor img = new Image(GameAssets.instance.ludoUiAtlas.createSprite("star"));
        img.setPosition((group.getWidth() - img.getWidth()) / 2f, (group.getHeight() - img.getHeight()) / 2f);
        img.setOrigin(Align.center);
        img.setScale(2f, 2f);
        // One full turn every 0.9 seconds.
        img.addAction(Actions.forever(Actions.rotateBy(-360f, 0.9f)));

        Actor vsLabel = new Label("VS", l1);
        vsLabel.setPosition((group.getWidth() - vsLabel.getWidth()) / 2f, (group.getHeight() - vsLabel.getHeight()) / 2f);

        group.addActor(img);
        group.addActor(vsLabel);

        playerViewsTable.add(group).center().colspan(2).row();

        player3Image = new Image(GameAssets.instance.ludoUiAtlas.createSprite("playericon"));
        player3Image.setSize(profileIconSize, profileIconSize);

        player3NameLabel = new Label("Name 3", l1);
        player3NameLabel.setAlignment(Align.center);

        Table table3 = new Table();
        table3.add(player3Image).size(profileIconSize);
        table3.row();
        table3.add(player3NameLabel);

        playerViewsTable.add(table3).width(GameConfig.scaleX / 2f);

        player4Image = new Image(GameAssets.instance.ludoUiAtlas.createSprite("playericon"));
        player4Image.setSize(profileIconSize, profileIconSize);

        player4NameLabel = new Label("Name 4", l1);
        player4NameLabel.setAlignment(Align.center);

        Table table4 = new Table();
        table4.add(player4Image).size(profileIconSize);
        table4.row();
        table4.add(player4NameLabel);

        playerViewsTable.add(table4).width(GameConfig.scaleX / 2f);

        UserProfile userProfile = Constants.userProfile;
        if (userProfile != null) {
            player1NameLabel.setText(userProfile.getN());
            ProfileImageLoader.updatePlayerProfileImage(Constants.userProfile.getP(), player1Image);
        }
    }

    private void showBackConfirmDialog() {
        dismissConfirmBackDialog();
        // Confirming leaves the room; onExitSuccess then handles the switch.
        game.services.showDialog(DialogType.BACK_PRESSED, new DialogCallback() {
            @Override
            public void onPrimary() {
                if (roomController != null) {
                    roomController.leaveRoom();
                }
            }

            @Override
            public void onSecondary() {
            }
        });
    }

    /**
     * Builds the room creator's lobby. The code label and share button go in a table under the top
     * bar, the four-seat view below it, and the start button and host label under that, both
     * hidden until onCanStart.
     */
    private void buildPrivateCreateUi(PrivateMode privateMode) {
        PositionedTable playerInitUI = findActor("playerInitUI");
        if (playerInitUI == null) {
            playerInitUI = new PositionedTable();
            playerInitUI.setName("playerInitUI");

            stage.addActor(playerInitUI);
        }
        playerInitUI.clearChildren();

        playerInitUI.setSize(GameConfig.scaleX, GameConfig.scaleY / 3f);
        Actor topBar = (Image) findActor("topBar");

        playerInitUI.setPosition(GameConfig.scaleX / 2f, topBar.getY(Align.bottom) - playerInitUI.getHeight() / 2f, Align.center);

        Label.LabelStyle l1 = new Label.LabelStyle();
        l1.font = GameAssets.instance.defaultFont;

        playerInitUI.add(new Label("Room Code: ", l1)).height(Constants.scaleByHeight(80f));

        Label.LabelStyle l2 = new Label.LabelStyle();
        l2.font = GameAssets.instance.boldFont;

        roomCodeLabel = new Label("12345678", l2);
        playerInitUI.add(roomCodeLabel).height(Constants.scaleByHeight(80f));

        playerInitUI.row();

        Label.LabelStyle l3 = new Label.LabelStyle();
        l3.font = GameAssets.instance.numberFont;

        Label shareMessage = new Label("Share this room code to your\n friends and ask them to join", l3);
        playerInitUI.add(shareMessage).height(Constants.scaleByHeight(150f)).colspan(2).center();
        playerInitUI.row();

        ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
        buttonStyle.font = GameAssets.instance.defaultFont;
        buttonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.createSprite("coin_bg")).getDrawable();
        buttonStyle.imageUp = new Image(GameAssets.instance.ludoUiAtlas.createSprite("share_icon_white")).getDrawable();

        shareCodeButton = new ImageTextButton("Share Code", buttonStyle);
        shareCodeButton.setTransform(true);
        playerInitUI.add(shareCodeButton).center().colspan(2).row();

        shareCodeButton.setOrigin(Align.center);
        shareCodeButton.addListener(new ActionClickListener(shareCodeButton, () -> copyRoomCode(), true));

        playerInitUI.validate();

        float bottom = playerInitUI.getY(Align.bottom);
        float screenHeight = GameConfig.scaleY;
        // The four-seat view is centred 0.15 of the screen height below the table. With its
        // half-screen height, it reaches 0.1 of the screen above the table's bottom; with scaleY
        // 1600 the centre is 240 below and the top 160 above.
        buildFourPlayerLayout(GameConfig.scaleX / 2f, bottom - (screenHeight / 4f - screenHeight / 10f),
                GameConfig.scaleX, GameConfig.scaleY / 2f);
        if (joinHandImage == null) {
            joinHandImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("hand"));
            stage.addActor(joinHandImage);
            joinHandImage.setVisible(false);
        }

        Actor playerViews = (Table) findActor("playerViews");

        startImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("start"));
        stage.addActor(startImage);
        startImage.setVisible(false);
        if (playerViews != null) {
            // startImage straddles the bottom edge of the seat view, centred horizontally.
            startImage.setPosition(playerViews.getX(Align.center) - startImage.getWidth() / 2f,
                    playerViews.getY(Align.bottom) - startImage.getHeight() / 2f);
            startImage.setOrigin(Align.center);
        }
        startImage.addListener(new ActionClickListener(startImage, () -> onStartClicked()));

        Label.LabelStyle lsM = new Label.LabelStyle();
        lsM.font = GameAssets.instance.boldFont;

        hostWillStartLabel = new Label("You will start the game!", lsM);
        hostWillStartLabel.setPosition(startImage.getX(Align.center) - hostWillStartLabel.getWidth() / 2f,
                startImage.getY(Align.bottom) - (hostWillStartLabel.getHeight() + 20f));
        hostWillStartLabel.setVisible(false);
        stage.addActor(hostWillStartLabel);
    }

    /**
     * Used when all legal moves are the same distinct move. It plays through boardListener as if
     * tapped, so the turn check there still applies.
     */
    private void moveTokenTask(List<Move> legalMoves) {
        TokenPanel.TokenPanelListener listener = this.boardListener;
        if (listener != null) {
            listener.onMoveSelected(legalMoves.get(0));
        }
    }

    /**
     * A new picker replaces any open one, and the chosen key is sent with the target's id.
     */
    private void showEmojiDialog(String boardPlayerId) {
        try {
            if (lobbyDialog != null) {
                lobbyDialog.dismiss();
                lobbyDialog = null;
            }

            lobbyDialog = (LobbySelectionDialog) openPanel(LobbySelectionDialog.class);
            lobbyDialog.setSelectionListener(emojiKey -> onEmojiChosen(boardPlayerId, emojiKey));
        } catch (Exception e1) {
            String msg = "showEmojiDialog:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    private void showGameOverAd() {
        if (game.getServices() != null) {
            game.getServices().showAd(AdPlacement.GAME_OVER, shown -> onGameOverDismissed(shown));
        }
    }

    /**
     * pendingInit starts the connection once per show(), however often postInitConnection runs.
     */
    private void initConnectionOnce() {
        if (pendingInit) {
            pendingInit = false;
            initConnection();
        }
    }

    /**
     * Builds the board once: gameContainer stays null until the first call, and playerCount must
     * be 4, the value onMatchStateChanged passes. The lobby views and the soft keyboard are
     * cleared first.
     */
    private void showGameScreenState(int playerCount) {
        if (!screenVisible) {
            Gdx.app.log(TAG, "screen is not visible: and playing status:" + playerCount);
            return;
        }
        try {
            hideNonGameUi();
            game.getServices().hideSoftKeyboard();

            if (playerCount == 4 && gameContainer == null) {
                onlineGame.status = OnlineGame.Status.PLAYING;

                PrivateMode privateMode = new Json().fromJson(PrivateMode.class, onlineGame.gameText);
                // The size is "2" only for TWO_PLAYER; every other setting counts as four.
                String playerSize = privateMode.getPlayer() == ComputerMode.Player.TWO_PLAYER ? "2" : "4";
                CurrentMatchDetail detail = PreferenceHelper.getInstance().getCurrentMatchDetail();
                OPD opd = currentOpd;
                int entryFee = opd != null ? opd.getEc() : privateMode.getEntry(privateMode.getIndex());

                // The entry fee is recorded as a negative amount only when the stored match id
                // differs from currentOpd.getMk(), so resuming the same match does not charge
                // again.
                if (game.getServices() != null && !Objects.equals(detail.getMatchId(), currentOpd.getMk())) {
                    game.getServices().recordEntry(false, playerSize, -entryFee);
                    detail.setMatchId(currentOpd.getMk());
                    PreferenceHelper.getInstance().setCurrentMatchDetail(detail);
                }

                playerColor = Constants.computerColorToTokenColor(privateMode.getColor());

                gameContainer = (Group) findActor("gameContainer");
                if (gameContainer == null) {
                    gameContainer = new Group();
                    gameContainer.setName("gameContainer");
                }
                gameContainer.clearChildren();
                gameContainer.setSize(GameConfig.scaleX, GameConfig.scaleY);
                gameContainer.setPosition(0f, 0f);

                ImageButton backButton = new ImageButton(new Image(GameAssets.instance.ludoUiAtlas.createSprite("back_white")).getDrawable());
                backButton.setName("backButton");
                backButton.setPosition(20f, GameConfig.scaleY - (backButton.getHeight() + 20f));
                backButton.setSize(backButton.getWidth(), backButton.getHeight());
                backButton.setOrigin(Align.center);
                backButton.setTransform(true);
                stage.addActor(backButton);

                backButton.addListener(new ActionClickListener(backButton, () -> goBack()));

                boardImage = new BoardImage(playerColor);
                boardImage.layout();
                stage.addActor(boardImage);

                // Seats with progress bars start at 0. In a two-player match the loop jumps from 1
                // to 2, so corners 0 and 2 are reset and the loop then ends.
                for (int i1 = 0; i1 < roomController.getPlayerCount(); i1++) {
                    // a two-player match uses the opposite seat for the second player
                    if (i1 == 1 && roomController.getPlayerCount() == 2) {
                        i1++;
                    }
                    if (boardImage != null) {
                        boardImage.setPercent(i1, 0f);
                    }
                }

                trophyPanel = new PlayerTrophyPanel();
                trophyPanel.setName("playerTrophyPanel");
                stage.addActor(trophyPanel);

                boardView = new TokenPanel(playerColor);
                boardView.setDataSource(boardListener);
                stage.addActor(boardView);

                handImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("hand"));
                handImage.setVisible(false);
                stage.addActor(handImage);

                tokenMoveImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("token_move_avail"));
                tokenMoveImage.setVisible(false);
                tokenMoveImage.setSize(tokenMoveImage.getWidth() * 3f, tokenMoveImage.getHeight() * 3f);
                // Centred horizontally, with its top edge at the screen's vertical centre.
                tokenMoveImage.setPosition(GameConfig.scaleX / 2f - tokenMoveImage.getWidth() / 2f,
                        GameConfig.scaleY / 2f - tokenMoveImage.getHeight());
                tokenMoveImage.setOrigin(Align.center);
                tokenMoveImage.addAction(Actions.repeat(-1, Actions.rotateBy(5f)));
                stage.addActor(tokenMoveImage);

                game.analytics.logMatch(Constants.onlineMode ? "Random" : "Friends", currentOpd.getMk(), false);
            }
        } catch (Exception e1) {
            String msg = "showGameScreenState.Exception::" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    void handlePlayerLeft(CP playerProgress, int playerIndex, String keyPlayer) {
        // 3: the player has left the match
        if (playerProgress.getMps() != 3) {
            return;
        }

        // The player's tokens are made inactive in the model and removed from the panel. The icon
        // change is posted to the render thread.
        if (gameModel != null) {
            gameModel.setPlayerActive(false, playerIndex);
        }

        if (boardView != null) {
            boardView.removePlayerTokens(playerIndex);
        }

        postShowPlayerLeft(keyPlayer);
    }

    public void disposeResultDialog() {
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
    }

    /**
     * Reuses the timerTable by name and recreates the timer and searching labels, which
     * updateTimer writes to.
     */
    public void showSearchingTimer(float x1, float y1, float w1, float h1) {
        Table t1 = findActor("timerTable");
        if (t1 == null) {
            t1 = new Table();
            t1.setName("timerTable");

            stage.addActor(t1);
        }
        t1.clearChildren();
        t1.setSize(w1, h1);
        t1.setPosition(x1, y1, Align.center);

        Label.LabelStyle l1 = new Label.LabelStyle();
        l1.font = GameAssets.instance.boldFont;
        timerLabel = new Label("00 : 00", l1);
        t1.add(timerLabel);
        t1.row();
        searchingLabel = new Label("Searching for player", l1);
        t1.add(searchingLabel);
    }

    /**
     * Counts slots whose getMps() is 1, the value setWinnerResult maps to PLAYING. showGameResult
     * and onWinnersUpdated use the count.
     */
    public int countPlayersPlaying(COP slots) {
        if (slots == null) {
            return 0;
        }

        int playerCount = 0;
        if (slots.getP1() != null && slots.getP1().getMps() == 1) {
            playerCount = playerCount + 1;
        }
        if (slots.getP2() != null && slots.getP2().getMps() == 1) {
            playerCount = playerCount + 1;
        }
        if (slots.getP3() != null && slots.getP3().getMps() == 1) {
            playerCount = playerCount + 1;
        }
        if (slots.getP4() != null && slots.getP4().getMps() == 1) {
            playerCount = playerCount + 1;
        }

        return playerCount;
    }

    /**
     * The emoji moves from the sender's anchor to the target's anchor through slideAndRemove. An
     * unknown id throws and becomes a toast.
     */
    public void onEmojiChatReceived(String fromId, String toId, String emojiName) {
        try {
            Actor f1 = (Image) findActor("playerEmojiAnim" + fromId);
            Actor t1 = (Image) findActor("playerEmojiAnim" + toId);

            float f1X = f1.getX();
            float f1Y = f1.getY();

            float t1X = t1.getX();
            float t1Y = t1.getY();

            EmojiMessage em = new EmojiMessage(emojiName);
            em.slideAndRemove(f1X, f1Y, t1X, t1Y);

            stage.addActor(em);
        } catch (Exception e1) {
            String msg = "onEmojiChatReceived emojiName:" + emojiName + " exp:" + e1.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Returns the slot's getMps(), or -1 when the slots, the slot or the id are missing.
     * setWinnerResult maps -1 to NONE.
     */
    public int getPlayerMps(String playerId, COP slots) {
        if (slots != null) {
            switch (playerId) {
                case "p1": {
                    CP p1 = slots.getP1();
                    if (p1 != null) {
                        return p1.getMps();
                    }
                    break;
                }
                case "p2": {
                    CP p2 = slots.getP2();
                    if (p2 != null) {
                        return p2.getMps();
                    }
                    break;
                }
                case "p3": {
                    CP p3 = slots.getP3();
                    if (p3 != null) {
                        return p3.getMps();
                    }
                    break;
                }
                case "p4": {
                    CP p4 = slots.getP4();
                    if (p4 != null) {
                        return p4.getMps();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return -1;
    }

    /**
     * Null for a missing slot or for an id outside p1 to p4.
     */
    public CP getPlayerCp(String playerId, COP slots) {
        if (slots != null) {
            switch (playerId) {
                case "p1":
                    return slots.getP1();
                case "p2":
                    return slots.getP2();
                case "p3":
                    return slots.getP3();
                case "p4":
                    return slots.getP4();
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * opd is stored only while no match details are held. A seat updates only when both its name
     * and picture are present.
     */
    void updatePlayerSearchingStatus(OPD opd) {
        try {
            if (this.currentOpd == null) {
                this.currentOpd = opd;
            }
            if (opd != null) {
                if (opd.getN1() != null && opd.getPp1() != null) {
                    if (player1NameLabel != null) {
                        player1NameLabel.setText(opd.getN1());
                    }
                    // The picture loads even when the label is missing.
                    ProfileImageLoader.updatePlayerProfileImage(opd.getPp1(), player1Image);
                }
                if (opd.getN2() != null && opd.getPp2() != null) {
                    if (player2NameLabel != null) {
                        player2NameLabel.setText(opd.getN2());
                    }
                    ProfileImageLoader.updatePlayerProfileImage(opd.getPp2(), player2Image);
                }
                if (opd.getN3() != null && opd.getPp3() != null) {
                    if (player3NameLabel != null) {
                        player3NameLabel.setText(opd.getN3());
                    }
                    ProfileImageLoader.updatePlayerProfileImage(opd.getPp3(), player3Image);
                }
                if (opd.getN4() != null && opd.getPp4() != null) {
                    if (player4NameLabel != null) {
                        player4NameLabel.setText(opd.getN4());
                    }
                    ProfileImageLoader.updatePlayerProfileImage(opd.getPp4(), player4Image);
                }
            }
        } catch (Exception e) {
            String msg = "updatePlayerSearchingStatus:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    /**
     * Finishing first or second opens the result once, guarded by winnerDialogShown, in matches of
     * more than two players where more than one is still playing. Trophies for all four ranks are
     * redrawn on every update.
     */
    public void onWinnersUpdated(Winners winners) {
        this.winners = winners;
        if (gameModel != null && winners != null && screenVisible) {
            if (!winnerDialogShown && gameModel.getTotalPlayers() > 2 && countPlayersPlaying(playerSlots) > 1) {
                if (winners.getW1() != null && winners.getW1().equals(gameModel.getMyPlayerId())) {
                    showGameResult(winners);
                    winnerDialogShown = true;
                } else if (winners.getW2() != null && winners.getW2().equals(gameModel.getMyPlayerId())) {
                    showGameResult(winners);
                    winnerDialogShown = true;
                }
            }
            if (winners.getW1() != null) {
                showPlayerTrophy(gameModel.getPlayerIndex(winners.getW1()), 1, winners.getW1());
            }
            if (winners.getW2() != null) {
                showPlayerTrophy(gameModel.getPlayerIndex(winners.getW2()), 2, winners.getW2());
            }
            if (winners.getW3() != null) {
                showPlayerTrophy(gameModel.getPlayerIndex(winners.getW3()), 3, winners.getW3());
            }
            if (winners.getW4() != null) {
                showPlayerTrophy(gameModel.getPlayerIndex(winners.getW4()), 4, winners.getW4());
            }
        }
    }

    @Override
    public void relayout() {
        super.relayout();

        Actor topBar = (Image) findActor("topBar");
        if (topBar != null) {
            topBar.setSize(GameConfig.scaleX, topBar.getHeight());
            topBar.setPosition(0f, GameConfig.scaleY - 15f, Align.topLeft);
        }
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            OnlineGame.Status status = onlineGame.status;
            if (status == OnlineGame.Status.SEARCHING) {
                if (screenVisible) {
                    showToast(stage.getRoot(), "Please wait. Player searching...");
                }
            } else if (status == OnlineGame.Status.PLAYING) {
                showBackConfirmDialog();
            } else if (status == OnlineGame.Status.ROOM_JOINED) {
                if (screenVisible) {
                    showToast(stage.getRoot(), "Please wait. you have joined room. Match will start once player is full.");
                }
            } else if (status != OnlineGame.Status.ROOM_CREATED) {
                if (status == OnlineGame.Status.GAME_OVER) {
                    List<Player> players = resultPlayers;
                    if (players != null) {
                        showResultDialog(players);
                    } else {
                        screenVisible = false;
                        transitionTo(MenuScreen.class);
                    }
                } else if (status == OnlineGame.Status.NO_PLAYER_FOUND) {
                    screenVisible = false;
                    transitionTo(SelectOnlineScreen.class);
                } else if (keyboardVisible) {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    game.getServices().hideSoftKeyboard();
                    keyboardVisible = false;
                } else {
                    screenVisible = false;
                    transitionTo(MenuScreen.class);
                }
            }
        }
        return false;
    }

    /**
     * Each unload sits in its own try, so a failure in one does not skip the rest. The session is
     * disposed before the assets are unloaded.
     */
    protected void onBeforeSwitch() {
        try {
            if (roomController != null) {
                roomController.dispose();
            }

            GameAssets.instance.unloadEmoji();
        } catch (Exception e1) {
            Gdx.app.log(TAG, "onScreenDie:::" + e1.getMessage());
        }

        try {
            GameAssets.instance.unloadDice();
        } catch (Exception e1) {
        }

        try {
            GameAssets.instance.unloadGameSounds();
        } catch (Exception e1) {
        }

        try {
            GameAssets.instance.unloadDefaultBoard();
        } catch (Exception e1) {
        }
    }

    /**
     * Places each seat's widgets around the board image: seat 0 bottom-left, 1 top-left, 2
     * top-right and 3 bottom-right. Skip dots, profile and dice sit outside the board, and the
     * emoji anchor sits inside the home block. gameModel and the actors from addPlayerWidgets must
     * exist. In a two-player match the second seat jumps to 2, the top-right corner, and the loop
     * ends after it.
     */
    public void layoutBoardWidgets(int players) {
        if (boardImage != null) {
            boardImage.layout();
        }
        if (boardView != null) {
            boardView.layout();
        }
        if (trophyPanel != null) {
            trophyPanel.layout();
        }

        Actor boardMap = (Image) findActor("boardImage");
        if (boardMap == null) {
            Gdx.app.log(TAG, "Ludo Board texture is null");
            return;
        }

        Gdx.app.log(TAG, "board x:" + boardMap.getX() + " y:" + boardMap.getY());

        String[] seatIds = Constants.getSeatingIds(gameModel.getMyPlayerId(), players);

        for (int i1 = 0; i1 < players; i1++) {
            // the board is 15 cells wide, each home block is 4 cells
            float cell = boardMap.getWidth() / 15f;
            // With a 900-wide board, cell is 60 and the block 240.
            float blockSize = 4f * cell;

            Actor playerbg = (Image) findActor("playerbg" + seatIds[i1]);
            float tokenScale = Constants.getTokenScale();
            playerbg.setSize(tokenScale, tokenScale);

            Actor playerImage = (Image) findActor("player" + seatIds[i1]);
            Actor diceBackground = (Image) findActor("cdbg" + seatIds[i1]);
            Actor diceImage = (Image) findActor("cd" + seatIds[i1]);
            float diceSize = diceBackground.getHeight() * 0.9f;
            diceImage.setSize(diceSize, diceSize);

            Actor chatIcon;
            if (i1 == 0) {
                chatIcon = (Image) findActor("textchaticon" + seatIds[i1]);
            } else {
                chatIcon = (Image) findActor("emojiicon" + seatIds[i1]);
            }

            Actor skipTable = (Table) findActor("playerSkipparent" + seatIds[i1]);
            Actor emojiAnim = (Image) findActor("playerEmojiAnim" + seatIds[i1]);

            if (players == 2 && i1 == 1) {
                i1++;
            }

            float yall;
            float xall;
            if (i1 == 0) {
                xall = boardMap.getX();
                float skipY = boardMap.getY() - (skipTable.getHeight() + 10f);
                skipTable.setPosition(xall + (playerbg.getWidth() - skipTable.getWidth()) / 2f, skipY);
                yall = skipY - (playerbg.getHeight() + 10f);
                diceBackground.setPosition(xall + playerbg.getWidth() + 10f, yall);
                diceImage.setPosition(diceBackground.getX(Align.right) - (diceImage.getWidth() + Constants.scaleByHeight(10f)),
                        diceBackground.getY(Align.center) - diceImage.getHeight() / 2f);
                // The anchor is centred in a 4-cell block one cell in from the corner. With the
                // board at 0, 300, a cell of 60 and a 70-wide anchor, it lands at 145, 445.
                emojiAnim.setPosition(boardMap.getX() + ((blockSize - emojiAnim.getWidth()) / 2f + cell),
                        boardMap.getY() + (cell + (blockSize - emojiAnim.getHeight()) / 2f));
            } else if (i1 == 1) {
                xall = boardView.getX();
                // Seat 1 is measured from boardView, using its width as its height.
                float skipY = boardView.getY() + boardView.getWidth() + 10f;
                skipTable.setPosition(xall + (playerbg.getWidth() - skipTable.getWidth()) / 2f, skipY);
                yall = skipY + skipTable.getHeight() + 10f;
                diceBackground.setPosition(xall + playerbg.getWidth() + 10f, yall);
                diceImage.setPosition(diceBackground.getX(Align.right) - (diceImage.getWidth() + Constants.scaleByHeight(10f)),
                        diceBackground.getY(Align.center) - diceImage.getHeight() / 2f);
                emojiAnim.setPosition(boardMap.getX() + ((blockSize - emojiAnim.getWidth()) / 2f + cell),
                        boardMap.getY() + boardMap.getHeight() - (cell + (blockSize + emojiAnim.getHeight()) / 2f));
            } else if (i1 == 2) {
                xall = boardMap.getX() + boardMap.getWidth() - playerbg.getWidth();
                float skipY = boardMap.getY() + boardMap.getWidth() + 10f;
                skipTable.setPosition(xall + (playerbg.getWidth() - skipTable.getWidth()) / 2f, skipY);
                yall = skipY + skipTable.getHeight() + 10f;
                diceBackground.setPosition(xall - (diceBackground.getWidth() + 5f), yall);
                diceImage.setPosition(diceBackground.getX(Align.left) + Constants.scaleByHeight(8f),
                        diceBackground.getY(Align.center) - diceImage.getHeight() / 2f);
                emojiAnim.setPosition(boardMap.getX() + boardMap.getWidth() - ((emojiAnim.getWidth() + blockSize) / 2f + cell),
                        boardMap.getY() + boardMap.getHeight() - (cell + (blockSize + emojiAnim.getHeight()) / 2f));
            } else if (i1 == 3) {
                xall = boardMap.getX() + boardMap.getWidth() - playerbg.getWidth();
                float skipY = boardMap.getY() - (skipTable.getHeight() + 10f);
                skipTable.setPosition(xall + (playerbg.getWidth() - skipTable.getWidth()) / 2f, skipY);
                yall = skipY - (playerbg.getHeight() + 10f);
                diceBackground.setPosition(xall - (diceBackground.getWidth() + 5f), yall);
                diceImage.setPosition(diceBackground.getX(Align.left) + Constants.scaleByHeight(8f),
                        diceBackground.getY(Align.center) - diceImage.getHeight() / 2f);
                emojiAnim.setPosition(boardMap.getX() + boardMap.getWidth() - ((emojiAnim.getWidth() + blockSize) / 2f + cell),
                        boardMap.getY() + (cell + (blockSize - emojiAnim.getHeight()) / 2f));
            } else {
                xall = 0f;
                yall = 0f;
            }

            // The profile background sits at the computed corner point, with the picture centred
            // on it and the chat or emoji icon centred on its top edge.
            playerbg.setPosition(xall, yall);
            playerImage.setPosition(xall + playerbg.getWidth() / 2f, yall + playerbg.getHeight() / 2f, Align.center);

            chatIcon.setPosition(playerbg.getX(Align.center) - chatIcon.getWidth() / 2f,
                    playerbg.getY(Align.top) - chatIcon.getHeight() / 2f);
        }
    }

    /**
     * screenVisible and pendingInit are set first. Both ad paths end in postInitConnection, which
     * starts the connection once.
     */
    @Override
    public void show() {
        super.show();
        screenVisible = true;
        pendingInit = true;
        game.analytics.logScreen(TAG);
        PreferenceHelper.getInstance().setOnlineGame(onlineGame);
        // The background is added first, so later actors draw over it.
        stage.addActor(Constants.createBackgroundImage());

        TextureRegion topBarRegion = GameAssets.instance.ludoUiAtlas.createSprite("topbar");
        NinePatch topBarPatch = new NinePatch(topBarRegion, 2, 2, 2, 2);
        Actor topBar = new Image(topBarPatch);
        topBar.setName("topBar");
        topBar.setSize(GameConfig.scaleX, topBar.getHeight());
        // The bar's top-left corner sits 15 below the screen top.
        // relayout repeats this.
        topBar.setPosition(0f, GameConfig.scaleY - 15f, Align.topLeft);
        stage.addActor(topBar);

        Actor backAction = new Image(GameAssets.instance.ludoUiAtlas.createSprite("back_action"));
        backAction.setHeight(topBar.getHeight());
        backAction.setPosition(0f, topBar.getY(Align.center) - backAction.getHeight() / 2f);
        backAction.setName("backAction");
        stage.addActor(backAction);

        Label.LabelStyle l1 = new Label.LabelStyle();
        l1.font = GameAssets.instance.boldFont;
        Actor infoAction;
        if (Constants.onlineMode) {
            infoAction = new Label("Online", l1);
        } else {
            infoAction = new Label("Private", l1);
        }
        infoAction.setName("infoAction");
        infoAction.setPosition(backAction.getX(Align.right) + 10f, topBar.getY(Align.center) - infoAction.getHeight() / 2f);
        stage.addActor(infoAction);

        backAction.addListener(new ActionClickListener(backAction, () -> onBackAction()));

        // The home-screen ad is shown only at level three or more and when onlineGame.lastMatch is
        // false, and its result continues through onHomeScreenResult. Otherwise the game-over ad
        // is preloaded and the connection starts at once.
        if (game.getServices() != null && Constants.isLevelThreeOrMore() && !onlineGame.lastMatch) {
            game.getServices().showAd(AdPlacement.HOME_SCREEN, shown -> onHomeScreenResult(shown));
        } else {
            game.getServices().loadAd(AdPlacement.GAME_OVER);
            postInitConnection();
        }
    }

    /**
     * Builds one row: seat 1, the spinning star with VS, then seat 2, with icons an eighth of the
     * screen wide. It resets the same player1 and player2 fields as the four-seat layout.
     */
    public void buildTwoPlayerLayout(float x1, float y1, float w1, float h1) {
        Table t1 = findActor("playerViews");
        if (t1 == null) {
            t1 = new Table();
            t1.setName("playerViews");

            addRotatingRays(x1, y1);
            stage.addActor(t1);
        }
        t1.clearChildren();
        t1.setSize(w1, h1);
        t1.setPosition(x1, y1, Align.center);

        float profileIconSize = GameConfig.scaleX / 8f;
        player1Image = new Image(GameAssets.instance.ludoUiAtlas.createSprite("playericon"));
        player1Image.setSize(profileIconSize, profileIconSize);

        Label.LabelStyle l1 = new Label.LabelStyle();
        l1.font = GameAssets.instance.boldFont;

        player1NameLabel = new Label("Name 1", l1);
        player1NameLabel.setAlignment(Align.center);

        Table table1 = new Table();
        table1.add(player1Image);
        table1.row();
        table1.add(player1NameLabel);

        t1.add(table1).width(GameConfig.scaleX / 3f);

        Actor img = new Image(GameAssets.instance.ludoUiAtlas.createSprite("star"));
        Actor vsLabel = new Label("VS", l1);
        Container<Group> container1 = new Container<>();
        Group group = new Group();
        group.addActor(img);
        group.addActor(vsLabel);

        // The star and the label are centred on the same point inside the group.
        img.setPosition(img.getWidth() / 2f - vsLabel.getWidth() / 2f, 0f, Align.center);
        vsLabel.setPosition(img.getWidth() / 2f - vsLabel.getWidth() / 2f, 0f, Align.center);

        img.setOrigin(Align.center);
        img.setScale(2f, 2f);
        img.addAction(Actions.forever(Actions.rotateBy(-360f, 0.9f)));

        container1.setActor(group);
        container1.center();

        t1.add(container1).width(GameConfig.scaleX / 4f).center().expandY();

        player2Image = new Image(GameAssets.instance.ludoUiAtlas.createSprite("playericon"));
        player2Image.setSize(profileIconSize, profileIconSize);

        player2NameLabel = new Label("Name 2", l1);
        player2NameLabel.setAlignment(Align.center);

        Table table2 = new Table();
        table2.add(player2Image);
        table2.row();
        table2.add(player2NameLabel);

        t1.add(table2).width(GameConfig.scaleX / 3f);

        UserProfile userProfile = Constants.userProfile;
        if (userProfile != null) {
            player1NameLabel.setText(userProfile.getN());
            ProfileImageLoader.updatePlayerProfileImage(Constants.userProfile.getP(), player1Image);
        }
    }

    @Override
    protected void onUpdate(float delta) {
        CircularProgressBar bar = this.progressBar;
        if (bar != null && screenVisible && !gameOverFlag) {
            bar.update(delta);
            this.progressBar.draw(game.getViewport(), 0.5f);
        } else {
            disposeTurnRing();
        }
    }

    private void postTurnRingRebuild() {
        // The ring, dice and left-icon updates are posted, so they run on the render thread after
        // the current work.
        Gdx.app.postRunnable(() -> rebuildTurnRing());
    }

    private void postShowDice(String playerId) {
        Gdx.app.postRunnable(() -> showDiceForUser(playerId));
    }

    private void postShowPlayerLeft(String playerId) {
        Gdx.app.postRunnable(() -> showPlayerLeftImage(playerId));
    }

    private void goBack() {
        handleBack();
    }

    private void logSearchStart(OnlineMode onlineMode) {
        game.analytics.logSearchStarted(Constants.getPlayerCount(onlineMode) == 2 ? "2" : "4");
    }

    private void scheduleAssetDownload() {
        // Extra assets start downloading 2 seconds after the match is created; success preloads
        // emojis.
        stage.addAction(Actions.sequence(Actions.delay(2f), Actions.run(() -> startAssetDownload())));
    }

    private Drawable getDiceDrawable(int result) {
        // Clamps to the six faces: 0 or less shows face 1, and 7 or more shows face 6.
        return diceDrawables[Math.max(0, Math.min(result - 1, 5))];
    }

    private void disposeScreenAssets() {
        loadingAssets.cancel();
    }

    // in a two-player match the second player sits on the opposite seat
    private int getBoardIndex(int playerCount, int index) {
        // Count 2 with index 1 gives 2; four players keep 1; -1 passes through unchanged.
        if (playerCount == 2 && index == 1) {
            return 2;
        }
        return index;
    }

    private String getPlayerCountCode() {
        int playerCount = gameModel.getPlayerCount();
        // Any count other than 2 or 4 gives "", which turns off the capture statistics.
        return playerCount == 2 ? "2" : playerCount == 4 ? "4" : "";
    }

    private void postInitConnection() {
        Gdx.app.postRunnable(() -> initConnectionOnce());
    }

    private void loadDiceDrawables() {
        for (int i1 = 1; i1 <= 6; i1++) {
            diceDrawables[i1 - 1] = new Image(GameAssets.instance.diceAtlas.findRegion("d" + i1)).getDrawable();
        }
    }

    private boolean isMyTurn() {
        // False until a model state exists; otherwise compares getCu() with this client's id.
        return gameModel != null && gameModel.getState() != null && gameModel.getState().getCu().equals(gameModel.getMyPlayerId());
    }

    private void onChatIconClicked(String boardPlayerId) {
        showPreDefMessageDialog();
    }

    private void onEmojiIconClicked(String boardPlayerId) {
        loadEmojiAsset(boardPlayerId, true);
    }

    private void showEmojiDialogIfNeeded(boolean showPopup, String boardPlayerId) {
        if (showPopup) {
            showEmojiDialog(boardPlayerId);
        }
    }

    private void onEmojiLoaded(final boolean showPopup, final String boardPlayerId, Boolean loaded) {
        // The picker opens on the render thread.
        Gdx.app.postRunnable(() -> showEmojiDialogIfNeeded(showPopup, boardPlayerId));
    }

    void sortByRank(List<Player> players) {
        // List.sort is stable, so players with equal seats keep their order.
        players.sort(Comparator.comparingInt(Player::getSeat));
    }
}
