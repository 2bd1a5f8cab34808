/*
 * Lays out and animates Ludo tokens on a 15×15 board grid that is turned to suit the local seat
 * (`playerPos`), and lets the player choose one of the offered moves by tapping a token. The token
 * list comes from a `TokenPanelListener`, and board spaces and move paths come from a
 * `BoardMapping` set through `setRules`. A turn runs `showPendingMoves`, which shows hints and
 * makes tokens touchable. A tap found in `hit` then reports the chosen move through
 * `onMoveSelected`. `queueMove` or `postMove` then animates the move box by box, and
 * `onMoveFinished` is called when it ends. After any actor is added, `refreshZIndex` restacks the
 * children so move hints lie under footprints, which lie under tokens.
 */
package ui.board;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.PreferenceHelper;
import app.common.ToastHelper;
import app.game.LudoGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import actors.DummyToken;
import actors.SpinningToken;
import actors.TokenFootprint;

import game.board.BoardMapping;
import game.board.BoardSpace;
import game.board.Move;
import game.board.Token;

import model.MoveType;
import model.PlayerColor;

import geometry.TokenPosition;

import multiplayer.control.SpecialBoardSpace;

public class TokenPanel extends Group {

    /**
     * Log and toast tag; the suffix is added only when `LudoGame.debugEnabled` is true.
     */
    private static final String TAG = "BoardPanelMulti" + (LudoGame.debugEnabled ? "test" : "");
    /**
     * Seat index from 0 to 3 that picks the board rotation. It is static, so `setPlayerPos` on any
     * panel changes placement and depth sorting for every panel.
     */
    public static int playerPos = 0;
    /**
     * Set in `animateMoveSteps` for a send-back kill; while it is true, `moveTokenStep` plays no
     * step sound.
     */
    boolean isKillMove;
    private TokenPanelListener dataSource;
    private BoardMapping rules;
    private List<Token> tokenList;
    private String sessionId;
    private List<Move> pendingMoves;
    /**
     * Filled only by `setTokens`; later entries with the same id replace earlier ones.
     */
    private final Map<Integer, Token> tokensById = new HashMap<>();
    /**
     * Rebuilt on each `updateTokenGroups` call: one entry per occupied box, which holds the ids of
     * the visible tokens on that box.
     */
    private final List<SpecialBoardSpace> tokenGroups = new ArrayList<>(16);
    /**
     * Reused for each `hit` call so no new point is created per touch.
     */
    private final TokenPosition touchPoint = new TokenPosition();
    /**
     * Locked token actors collected in child order during `hit`; cleared at the start of every
     * call.
     */
    List<DummyToken> hitCandidates = new ArrayList<>();
    /**
     * Sends the click to `handleTokenClick` with the actor that the listener is registered on.
     */
    private final ClickListener tokenClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            handleTokenClick(event.getListenerActor());
        }
    };
    /**
     * Guards move selection so one tap picks at most one move. It is cleared on selection and by
     * `stopMoveSelection`, and set again only through `setClickEnabled`.
     */
    private boolean clickEnabled = true;
    /**
     * Tokens whose move animation is running; `applyMove` adds them and `onMoveCompleted` removes
     * them.
     */
    private final List<Token> movingTokens = new ArrayList<>();
    /**
     * Seconds between animated steps. It is set by `getMovePath` and read when `animateMoveSteps`
     * builds its actions, so each move keeps the delay that was current when its path was
     * computed.
     */
    float moveDelay = .01f;
    PlayerColor model;
    BoardLayout tokenHelper;
    /**
     * Side length of the square panel, set in `layout`; one grid cell is `boardSize / 15`.
     */
    float boardSize;

    /**
     * Keeps the player colour and creates a layout helper. The panel still needs `setDataSource`,
     * `setRules` and `layout` before tokens can be shown or moved.
     */
    public TokenPanel(PlayerColor model) {
        this.model = model;
        tokenHelper = new BoardLayout();
    }

    /**
     * Leaves a footprint at the token's current box in its colour at 80% alpha, sized to one cell
     * and hung from its top centre at the point `getTokenPosition` returns. The new actor is then
     * restacked so it sits under the tokens. Failures are shown as a toast, not thrown.
     */
    private void addTokenFoot(Token token) {
        try {
            Token model = findToken(token.id);
            Color color = Constants.getColorWithAlpha(model.color, .8f);
            TokenFootprint foot = new TokenFootprint(color, token.id);
            // For example, a board of 600 gives footprints 40 units square.
            float tokenSize = boardSize / 15;
            foot.setSize(tokenSize, tokenSize);
            float[] result = getTokenPosition(model.getCurrentIndex(), model.base);
            foot.setPosition(result[0], result[1], Align.top);
            foot.setOrigin(Align.center);
            addActor(foot);
            refreshZIndex();
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "animateTokenFoot:" + e.getMessage());
        }
    }

    /**
     * Comparator that puts tokens with a larger `getTokenValue` first, so they sit lower in the
     * draw order.
     */
    private static int compareDepthDesc(DummyToken model, DummyToken c2) {
        return c2.getTokenValue() - model.getTokenValue();
    }

    private static int compareDepthAsc(DummyToken model, DummyToken c2) {
        return model.getTokenValue() - c2.getTokenValue();
    }

    /**
     * Restacks the children as follows: all move hints first (drawn lowest), then footprints, then
     * tokens in the depth order for the seat. Other actor types keep their index. If this throws,
     * the same ordering is tried again by `refreshZIndexFallback`.
     */
    private void refreshZIndex() {
        try {
            Array<Actor> actorList = getChildren();
            List<SpinningToken> spinners = new ArrayList<>();
            List<TokenFootprint> footprints = new ArrayList<>();
            List<DummyToken> dummyTokens = new ArrayList<>();

            for (int i = 0; i < actorList.size; i++) {
                Actor actor = actorList.get(i);
                if (actor instanceof SpinningToken) {
                    spinners.add((SpinningToken) actor);
                } else if (actor instanceof TokenFootprint) {
                    footprints.add((TokenFootprint) actor);
                } else if (actor instanceof DummyToken) {
                    dummyTokens.add((DummyToken) actor);
                }
            }

            // The position in this list becomes the z-index, so later entries are drawn over
            // earlier ones.
            List<Actor> orderedActors = new ArrayList<>();

            if (!spinners.isEmpty()) orderedActors.addAll(spinners);
            if (!footprints.isEmpty()) orderedActors.addAll(footprints);
            dummyTokens = sortTokensByDepth(dummyTokens);
            if (!dummyTokens.isEmpty()) orderedActors.addAll(dummyTokens);
            for (int i = 0; i < orderedActors.size(); i++) {
                orderedActors.get(i).setZIndex(i);
            }

        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "changeZIndex.exception:" + e.getMessage());
            refreshZIndexFallback();
        }
    }

    /**
     * Same ordering as `refreshZIndex`, but the children are first copied into a plain list and
     * then classified from that copy. Errors here are only toasted.
     */
    private void refreshZIndexFallback() {
        try {
            Array<Actor> actorList = getChildren();
            List<Actor> sortedActors = new ArrayList<>();

            for (int i = 0; i < actorList.size; i++) {
                sortedActors.add(actorList.get(i));
            }
            List<SpinningToken> movingList = new ArrayList<>();
            List<TokenFootprint> footprintList = new ArrayList<>();
            List<DummyToken> tokens = new ArrayList<>();
            for (Actor actor : sortedActors) {
                if (actor instanceof SpinningToken) {
                    movingList.add((SpinningToken) actor);
                } else if (actor instanceof TokenFootprint) {
                    footprintList.add((TokenFootprint) actor);
                } else if (actor instanceof DummyToken) {
                    tokens.add((DummyToken) actor);
                }
            }
            sortedActors.clear();

            if (movingList.size() > 0) {
                sortedActors.addAll(movingList);
            }
            if (footprintList.size() > 0) {
                sortedActors.addAll(footprintList);
            }
            tokens = sortTokensByDepth(tokens);
            if (tokens.size() > 0) {
                sortedActors.addAll(tokens);
            }
            for (int i = 0; i < sortedActors.size(); i++) {
                sortedActors.get(i).setZIndex(i);
            }
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "changeZIndexAlternatively.exception:" + e.getMessage());
        }
    }

    /**
     * Sorts the list in place and returns it. Seats 1 and 2 sort by descending token value and
     * seats 0 and 3 by ascending value, so tokens lower on the turned board are drawn over the
     * ones above them. Any other seat value leaves the order as it was.
     */
    private static List<DummyToken> sortTokensByDepth(List<DummyToken> tokens) {
        switch (playerPos) {

            case 1:
            case 2:
                Collections.sort(tokens, (c1, c2) -> compareDepthDesc(c1, c2));
                break;
            case 0:
            case 3:
                Collections.sort(tokens, (c1, c2) -> compareDepthAsc(c1, c2));
                break;
        }
        return tokens;
    }

    /**
     * Places and sizes the actor of one token. It finds the cell for its box after turning the box
     * for the seat, then spreads it among `totalOnBox` tokens on the same box at slot
     * `siblingPosition`. The actor is created, tagged `dummyToken<id>` and added on first use.
     * Later calls reuse it by that name.
     */
    private void placeToken(Token token, int siblingPosition, int totalOnBox) {
        float tokenWidth, tokenHeight;
        try {
            int boxIndex = token.getCurrentIndex();
            // Uses the panel width, which `layout` makes equal to `boardSize`, so cells match
            // those of `getTokenPosition`.
            float tokenSize = getWidth() / 15;
            int col, row;
            float xPos = 0;
            float yPos = 0;

            // Box ids count from 1, row by row, with 15 boxes per row. The y axis points up, so
            // `getHeight() - (row + 1) * cell` is the bottom edge of the row. Tokens still in base
            // get a half-cell offset whose direction depends on the seat.
            switch (playerPos) {
                case 0:
                    col = getColumn(boxIndex);
                    row = getRow(boxIndex);
                    xPos = col * tokenSize;
                    if (token.base) {
                        xPos += tokenSize / 2f;
                        yPos = getHeight() - (row * tokenSize + tokenSize + tokenSize / 2f);
                    } else {
                        yPos = getHeight() - (row * tokenSize + tokenSize);
                    }
                    break;
                case 1:
                    // Seat 1 draws the board turned a quarter turn; for example, box 2 (row 0,
                    // column 1) is drawn at box 196 (row 13, column 0).
                    boxIndex = rotateIndex(boxIndex);
                    col = getColumn(boxIndex);
                    row = getRow(boxIndex);
                    if (token.base) {
                        xPos = col * tokenSize + tokenSize / 2;
                        yPos = getHeight() - (row * tokenSize + tokenSize - tokenSize / 2);
                    } else {
                        xPos = col * tokenSize;
                        yPos = getHeight() - (row * tokenSize + tokenSize);
                    }
                    break;
                case 2:
                    // Seat 2 draws the board turned half a turn; box 1 moves to box 225 in the
                    // opposite corner.
                    boxIndex = flipIndexDiagonal(boxIndex);
                    col = getColumn(boxIndex);
                    row = getRow(boxIndex);
                    if (token.base) {
                        xPos = col * tokenSize - tokenSize / 2f;
                        yPos = getHeight() - (row * tokenSize + (tokenSize / 2));
                    } else {
                        xPos = col * tokenSize;
                        yPos = getHeight() - (row * tokenSize + tokenSize);
                    }

                    break;
                case 3:
                    // Seat 3 turns the other way from seat 1; box 2 (row 0, column 1) is drawn at
                    // box 30 (row 1, column 14).
                    boxIndex = transposeIndex(boxIndex);
                    col = getColumn(boxIndex);
                    row = getRow(boxIndex);
                    if (!token.base) {
                        xPos = col * tokenSize;
                        yPos = getHeight() - (row * tokenSize + tokenSize);
                    } else {
                        xPos = col * tokenSize - tokenSize / 2f;
                        yPos = getHeight() - (row * tokenSize + tokenSize + tokenSize / 2);
                    }

                    break;
            }

            String id = "dummyToken" + token.id;
            DummyToken dummyToken = findActor(id);
            // The listener that accepts every touch-down makes the actor claim the touch, so it
            // receives the rest of the gesture.
            if (dummyToken == null) {
                dummyToken = new DummyToken(token, PreferenceHelper.getInstance().getSelectedKey());
                token.setActor(dummyToken);
                dummyToken.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }
                });
                tokenWidth = dummyToken.getWidth();
                tokenHeight = dummyToken.getHeight();
                // The first measured size is saved as the base size, so shrinking for shared boxes
                // always starts from the full size and never shrinks further on each new layout.
                dummyToken.setBaseWidth(tokenWidth);
                dummyToken.setBaseHeight(tokenHeight);
                addActor(dummyToken);
            }
            tokenWidth = dummyToken.getBaseWidth();
            tokenHeight = dummyToken.getBaseHeight();
            // Several tokens on one box are shrunk and spread side by side
            if (totalOnBox > 1) {
                if (!token.highlighted && !token.captured) {
                    // For example, with three tokens and a 40-unit cell the slot is 10, so the
                    // tokens sit at x−10, x and x+10 at 60% size. Highlighted (moving) and
                    // captured (hinted) tokens keep their full size and cell position.
                    float slot = tokenSize / (totalOnBox + 1);
                    float start = xPos - slot * (totalOnBox - 1) / 2f;
                    xPos = start + siblingPosition * slot;
                    tokenWidth *= .6f;
                    tokenHeight *= .6f;
                }
            }
            dummyToken.setSize(tokenWidth, tokenHeight);
            // For theme group 1, tokens are raised by a quarter cell.
            yPos = Constants.themeGroup(PreferenceHelper.getInstance().getSelectedKey()) == 1 ? yPos + tokenSize / 4 : yPos;
            // Centres the actor on its slot horizontally, whatever its width.
            dummyToken.setPosition(
                    xPos + (tokenSize - tokenWidth) / 2,
                    yPos);
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "determineTokenPosition: " + e.getMessage());
        }
    }

    /**
     * Returns the group already listed for `boxId`, or a new unregistered NORMAL space that the
     * caller must add to the list itself.
     */
    private SpecialBoardSpace findTokenGroup(List<SpecialBoardSpace> tokens, int boxId) {
        SpecialBoardSpace match = null;
        for (SpecialBoardSpace group : tokens) {
            if (group.getId() == boxId) {
                match = group;
                break;
            }
        }
        if (match == null) {
            return new SpecialBoardSpace(boxId, BoardSpace.SpaceType.NORMAL);
        } else {
            return match;
        }
    }

    /**
     * Builds the list of box ids that the token visits in order; the token's step count and base
     * flag must not yet be changed. A send-back kill walks backwards, and then the free base space
     * is added. A token in base gets only its start box, and any other token gets one box for each
     * step. It also sets `moveDelay`: 0.03 s per step for quick send-backs and 0.2 s for normal
     * moves.
     */
    private List<Integer> getMovePath(Move move) {
        List<Integer> nextBoxes = new ArrayList<>();
        Token token = findToken(move.tokenId);
        if (move.moveType.equals(MoveType.KILL) && move.sendBack) {
            int tokenSteps = token.stepCount;
            // For example, a step count of 4 walks moved spaces 3, 2, 1 and 0, and then the free
            // space, which makes five boxes.
            for (int i = tokenSteps - 1; i >= 0; i--) {
                int boxId = rules.getBoxIdFromMovedSpace(i, token);
                nextBoxes.add(boxId);
            }
            nextBoxes.add(rules.getFreeSpaceId(token));
            moveDelay = .03f;
        } else {
            moveDelay = .2f;
            if (token.base) {
                nextBoxes.add(rules.getStartBoxId(token));
            } else {
                int tokenSteps = token.stepCount;
                // For example, a step count of 5 with 3 steps gives moved spaces 6, 7 and 8.
                for (int i = 1; i <= move.steps; i++) {
                    int boxId = rules.getBoxIdFromMovedSpace(tokenSteps + i, token);
                    nextBoxes.add(boxId);
                }
            }
        }
        return nextBoxes;
    }

    /**
     * Linear search of the data source's tokens by id. It returns null when no data source is set
     * or no token matches, and several callers dereference the result without a check.
     */
    private Token findToken(int tokenId) {
        if (dataSource != null) {
            for (Token token : dataSource.getTokens()) {
                if (token.id == tokenId) {
                    return token;
                }
            }
        }
        return null;
    }

    /**
     * One delayed animation step: it moves the token to the next box on its path and leaves a
     * footprint there. With an empty path the token is only redrawn where it stands.
     */
    private void moveTokenStep(Token token) {
        try {
            if (!isKillMove) {
                GameAssets.SoundPlayer.playSound("token_move");
            }

            if (token.path != null && token.path.size() > 0) {
                int nextBoxId = token.path.remove(0);
                token.setCurrentIndex(nextBoxId);
            }
            // A moving token is drawn alone and at full size, whatever else shares its box.
            placeToken(token, 0, 1);
            addTokenFoot(token);
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "moveTokenRecursively.sequenceAction.Exce:" + e.getMessage());
        }
    }

    /**
     * Entry point on the render thread for a chosen move: it removes the move hint for the token
     * and turns off further selection, then starts the animation.
     */
    private void setMove(Move move) {
        try {
            Token token = findToken(move.tokenId);

            List<Move> list = new ArrayList<>();
            list.add(move);

            stopMoveSelection(list);

            applyMove(token, move);
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "setMove.post::" + e.getMessage());
        }
    }

    /**
     * Starts a move: it computes the path, takes the token off its source space, marks it as
     * moving, and animates it.
     */
    private void applyMove(Token token, Move move) {
        ToastHelper.getInstance().showShortToast(TAG, "moveToken:"
                + token.color
                + " MoveMulti:" + move.toString());
        // The path must be computed before `base` is cleared below, because `getMovePath` sends a
        // token still in base to its start box.
        token.path = getMovePath(move);

        BoardSpace space = rules.getBoxById(move.sourceIndex);
        space.removeToken(token.id);

        movingTokens.add(token);
        // `highlighted` keeps `placeToken` from shrinking the token while it moves.
        if (token.base) {
            token.base = false;
        }
        token.highlighted = true;
        animateMoveSteps(token, move);
    }

    /**
     * Applies the first path box at once, then queues one delayed step for each box left, with
     * `finishMove` last. With three boxes at 0.2 s, the token shows box 1 now, box 2 at 0.2 s and
     * box 3 at 0.4 s, and the move then finishes. An empty path queues nothing, so `finishMove` is
     * never reached for that move.
     */
    private void animateMoveSteps(Token token, Move move) {
        try {
            if (token.path != null && token.path.size() > 0) {

                // Only the first step's sound is chosen here; later steps in `moveTokenStep` read
                // `isKillMove`, which a later move could change.
                if (move.moveType.equals(MoveType.KILL) && move.sendBack) {
                    isKillMove = true;
                } else {
                    isKillMove = false;
                    GameAssets.SoundPlayer.playSound("token_move");
                }


                int nextBoxId = token.path.remove(0);
                token.setCurrentIndex(nextBoxId);
                placeToken(token, 0, 1);
                addTokenFoot(token);
                int pathCount = token.path.size();

                // `Actions.sequence` runs its children one after another, so the delays add up and
                // are not run in parallel.
                ParallelAction sequenceAction = Actions.sequence();
                for (int i = 0; i < pathCount; i++) {

                    sequenceAction.addAction(Actions.sequence(
                            Actions.delay(moveDelay),
                            Actions.run(() -> moveTokenStep(token))
                    ));
                }

                addAction(Actions.sequence(
                        sequenceAction,
                        (Actions.run(() -> finishMove(token, move)))
                ));
            }
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "moveTokenRecursively:" + e.getMessage());
        }

    }

    private void finishMove(Token token, Move move) {
        onMoveCompleted(token, move);
    }

    /**
     * Ends a move: it registers the token on its destination space and sets its index to
     * `move.destIndex`, so the move's destination, not the last path box, decides where the token
     * ends up. It then tells the data source.
     */
    private void onMoveCompleted(Token token, Move move) {
        try {
            movingTokens.remove(token);
            token.highlighted = false;

            BoardSpace dest = rules.getBoxById(move.destIndex);
            if (dest != null) {
                dest.addToken(token.id);
            }
            token.setCurrentIndex(move.destIndex);

            if (dataSource != null) {
                dataSource.onMoveFinished(move);
            }
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "onMoveCompeletedAction:" + e.getMessage());
        }
    }

    /**
     * Removes the actors of every token whose `offset` equals `playerOffset`.
     */
    public void removePlayerTokens(int playerOffset) {
        removeTokenActors(getPlayerTokens(playerOffset));
    }

    /**
     * Turns a tap on a locked token actor into a move selection, if the tap is allowed. The first
     * pending move that matches the actor's colour and token id is sent to `onMoveSelected`, and
     * selection is then closed.
     */
    private void handleTokenClick(Actor actor) {

        if (actor instanceof DummyToken) {
            DummyToken actorModel = (DummyToken) actor;
            if (actorModel.isLocked() && clickEnabled) {
                if (pendingMoves == null) {
                    return;
                }

                for (Move moveModel : pendingMoves) {
                    Token token = findToken(moveModel.tokenId);
                    // A move matches when its colour, the actor's colour and the token's colour
                    // agree and the actor's id is the token's id.
                    if (!Objects.equals(moveModel.color, actorModel.getTokenColor())) continue;
                    if (!Objects.equals(actorModel.getTokenColor(), token.color)) continue;
                    if (!Objects.equals(actorModel.getTokenId(), token.id)) continue;
                    // Selection is shut before the callback so a second tap cannot choose another
                    // move.
                    clickEnabled = false;
                    stopMoveSelection(pendingMoves);
                    if (dataSource != null) {
                        dataSource.onMoveSelected(moveModel);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Looks up the hint actor by the name `<tokenId>tokenMove`; it does nothing when no such actor
     * exists.
     */
    private void removeMoveHint(int tokenId) {
        SpinningToken hint = findActor(tokenId + "tokenMove");
        if (hint != null) {
            removeActor(hint);
            hint.clearActions();
        }
    }

    /**
     * Box ids start at 1, so box 15 is column 14 and box 16 is column 0 of row 1.
     */
    private int getColumn(int boxId) {
        return (boxId - 1) % 15;
    }

    private int getRow(int boxId) {
        return (boxId - 1) / 15;
    }

    /**
     * Mirrors both row and column, which is a half turn of the 15×15 grid.
     */
    private int flipIndexDiagonal(int boxId) {
        int col = getColumn(boxId);
        int row = getRow(boxId);
        int mirroredCol = 15 - 1 - col;
        int mirroredRow = 15 - 1 - row;
        return mirroredRow * 15 + mirroredCol + 1;
    }

    /**
     * Maps (row r, column c) to (row c, column 14−r).
     */
    private int transposeIndex(int boxId) {
        int col = getColumn(boxId);
        int row = getRow(boxId);
        int rotatedIndex = col * 15 + (15 - 1 - row) + 1;
        return rotatedIndex;
    }

    /**
     * Maps (row r, column c) to (row 14−c, column r).
     */
    private int rotateIndex(int boxId) {
        int col = getColumn(boxId);
        int row = getRow(boxId);
        int rotatedIndex = (15 - 1 - col) * 15 + row + 1;
        return rotatedIndex;
    }

    /**
     * Does nothing if the token has no actor yet.
     */
    private void setTokenTouchable(int id, boolean touchable) {
        DummyToken tokenActor = findActor("dummyToken" + id);
        if (tokenActor != null) {
            tokenActor.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
        }
    }

    /**
     * True when no mouse button is held and the screen is not touched. The coordinates are not
     * used; only the global input state is read.
     */
    private boolean isNoButtonPressed(float x, float y) {
        return !Gdx.input.isButtonPressed(Input.Buttons.LEFT) &&
                !Gdx.input.isButtonPressed(Input.Buttons.RIGHT) &&
                !Gdx.input.isButtonPressed(Input.Buttons.MIDDLE) &&
                !Gdx.input.isTouched();
    }

    /**
     * Uncaptures the token of each move, removes its hint, and restacks once at the end.
     */
    private void clearMoveHints(List<Move> moves) {
        for (Move moveModel : moves) {
            Token token = findToken(moveModel.tokenId);
            token.captured = false;
            removeMoveHint(moveModel.tokenId);
        }
        refreshZIndex();
    }

    /**
     * Returns the anchor point for footprints and hints, which are placed with `Align.top`.
     * Off-base boxes give the top centre of the turned cell; for example, seat 0, box 17 and a
     * 40-unit cell give (60, height−40). Base tokens get seat-specific offsets. The method uses
     * `boardSize` and the static seat.
     */
    public float[] getTokenPosition(int boxIndex, boolean isBase) {
        float tokenSize = boardSize / 15;
        float xPos = 0, yPos = 0;
        int col = 0, row = 0;

        switch (playerPos) {
            case 0:
                col = getColumn(boxIndex);
                row = getRow(boxIndex);
                if (isBase) {
                    xPos = col * tokenSize + tokenSize;
                    yPos = getHeight() - (row * tokenSize + tokenSize / 2);
                }
                break;
            case 1:
                boxIndex = rotateIndex(boxIndex);
                col = getColumn(boxIndex);
                row = getRow(boxIndex);
                if (isBase) {
                    xPos = col * tokenSize + tokenSize;
                    yPos = getHeight() - (row * tokenSize - tokenSize / 2);
                }
                break;
            case 2:
                boxIndex = flipIndexDiagonal(boxIndex);
                col = getColumn(boxIndex);
                row = getRow(boxIndex);
                if (isBase) {
                    xPos = col * tokenSize;
                    yPos = getHeight() - (row * tokenSize - tokenSize / 2);
                }
                break;
            case 3:
                boxIndex = transposeIndex(boxIndex);
                col = getColumn(boxIndex);
                row = getRow(boxIndex);
                if (isBase) {
                    xPos = col * tokenSize;
                    yPos = getHeight() - (row * tokenSize + tokenSize / 2);
                }
                break;
        }

        // For boxes outside base, the switch only turns the box, and the point is set here for
        // every seat.
        if (!isBase) {
            xPos = col * tokenSize + tokenSize / 2;
            yPos = getHeight() - (row * tokenSize);
        }
        return new float[]{xPos, yPos};
    }

    /**
     * Filters the data source's tokens by `offset`; a data source must be set.
     */
    public List<Token> getPlayerTokens(int player) {
        List<Token> list = new ArrayList<>();
        for (Token model : dataSource.getTokens()) {
            if (model.offset == player) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Writes the static seat; call it before `layout` so positions and depth sorting use the new
     * rotation.
     */
    public void setPlayerPos(int playerPos) {
        this.playerPos = playerPos;
        Gdx.app.log(TAG, "playerPos:" + playerPos);
    }

    /**
     * Removes each token's `dummyToken<id>` actor. An exception is logged and ends the loop, so
     * later tokens in the list stay.
     */
    public void removeTokenActors(List<Token> list) {
        try {
            for (Token model : list) {
                String id = "dummyToken" + model.id;
                DummyToken actor = findActor(id);
                removeActor(actor);
            }
        } catch (Exception e) {
            Gdx.app.log(TAG, "removeTokenImageFromBoard:" + e.getMessage());
        }
    }

    /**
     * Sizes the panel to a square 20 units smaller than the smaller side of the screen and centres
     * it on the scaled view. It then removes and rebuilds every token actor at the new cell size.
     * It needs a data source.
     */
    public void layout() {
        float boardSize = Constants.getMinScreenSize();
        this.boardSize = boardSize - 20;
        setSize(this.boardSize, this.boardSize);
        setOrigin(Align.center);
        setPosition(GameConfig.scaleX / 2f, GameConfig.scaleY / 2f, Align.center);
        setOrigin(getWidth() / 2f, getHeight() / 2f);

        boolean gridVisible = LudoGame.debugEnabled;

        // Removing the actors first makes `placeToken` create them again, so they pick up their
        // size at the new scale.
        removeTokenActors(dataSource.getTokens());
        updateTokenGroups();
        refreshZIndex();
    }

    /**
     * Groups visible tokens by current box and places each one with its slot and group size;
     * hidden tokens are neither grouped nor placed. With no data source, the groups from the last
     * call are placed again.
     */
    public void updateTokenGroups() {
        if (dataSource != null) {
            tokenGroups.clear();
            for (Token token : dataSource.getTokens()) {
                if (!token.visible) continue;
                SpecialBoardSpace space = findTokenGroup(tokenGroups, token.getCurrentIndex());
                space.addToken(token.id);
                // The registered flag makes sure each new space is added to the list only once,
                // however many tokens share it.
                if (!space.isRegistered()) {
                    space.setRegistered(true);
                    tokenGroups.add(space);
                }
            }
        }

        for (SpecialBoardSpace space : tokenGroups) {
            if (space == null) continue;

            // The size is read once, so every token on the box is spread over the same number of
            // slots.
            int count = space.getTokenCount();
            for (int i = 0; i < space.getTokenCount(); i++) {
                Token token = findToken(space.getTokenAt(i));
                if (token != null) {
                    placeToken(token, i, count);
                }
            }
        }
    }

    /**
     * Keeps the list and indexes it by id; a token whose id repeats overwrites the earlier entry
     * in the map.
     */
    public void setTokens(List<Token> tokens) {
        this.tokenList = tokens;
        tokensById.clear();
        for (Token token : tokenList) {
            tokensById.put(token.id, token);
        }
    }

    /**
     * Resets every token: not captured, no hint actor, and not touchable.
     */
    public void clearAllMoveHints() {
        for (Token model : dataSource.getTokens()) {
            model.captured = false;
            removeMoveHint(model.id);
            setTokenTouchable(model.id, false);
        }
    }

    /**
     * Closes selection for the given moves, then runs the chosen one on the render thread.
     */
    public void queueMove(List<Move> possibleMoves, Move selectedMove) {
        stopMoveSelection(possibleMoves);
        postMove(selectedMove);
    }

    /**
     * Marks each move's token as captured and touchable, and puts a spinning hint one cell square
     * under it. It then restacks and places all tokens again, so captured tokens return to full
     * size on shared boxes.
     */
    public void showMoveHints(List<Move> moves) {
        for (Move move : moves) {
            Token token = findToken(move.tokenId);
            token.captured = true;
            setTokenTouchable(token.id, true);
            Actor glow = new SpinningToken(
                    GameAssets.instance.ludoUiAtlas.findRegion("token_move_avail"),
                    move.tokenId);
            float tileWidth = boardSize / 15;
            glow.setSize(tileWidth, tileWidth);
            glow.setOrigin(Align.center);
            // Uses the same anchor as footprints, so the hint lines up with the cell the token is
            // on.
            float[] result = getTokenPosition(token.getCurrentIndex(), token.base);
            float tokenX = result[0];
            float tokenY = result[1];

            glow.setPosition(tokenX, tokenY, Align.top);
            addActor(glow);
        }
        refreshZIndex();
        updateTokenGroups();
    }

    /**
     * Always shuts selection. It clears hints for the given moves, or for the pending moves when
     * the list is null or empty.
     */
    public void stopMoveSelection(List<Move> list) {
        setClickEnabled(false);

        if (list != null && list.size() > 0) {
            clearMoveHints(list);
        } else if (pendingMoves != null && pendingMoves.size() > 0) {
            Gdx.app.log(TAG, "stopTokenReadyToMoveAnimation:list of move is null");
            clearMoveHints(pendingMoves);
        }
    }

    /**
     * Handles move selection itself: while a pointer is down, it tests locked token actors from
     * last to first and picks the first one that accepts the touch. If that actor matches a
     * pending move, the move is selected. It returns null when there is no locked token; otherwise
     * it falls back to the normal group hit test.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {

        if (touchable && this.getTouchable() == Touchable.disabled) {
            return null;
        } else if (!isVisible()) {
            return null;
        }

        // Hit tests with no button or touch held, such as mouse-over, are ignored and do not
        // select moves.
        if (isNoButtonPressed(x, y)) return null;//Ignore touch event if mouse button is not pressed

        try {
            boolean isTouchUsed = false;
            TokenPosition touchPoint = this.touchPoint;
            hitCandidates.clear();

            for (int i = 0; i < getChildren().size; i++) {
                Actor actor = getChildren().get(i);
                if (actor instanceof DummyToken && ((DummyToken) actor).isLocked()) {
                    hitCandidates.add((DummyToken) actor);
                }
            }

            if (hitCandidates.size() > 0) {
                // Children later in the list are drawn on top, so walking backwards gives the
                // top-most token first.
                for (int i = hitCandidates.size() - 1; i >= 0; i--) {
                    Actor actor = hitCandidates.get(i);
                    // The panel point is converted into the child's own space before the child is
                    // tested.
                    actor.parentToLocalCoordinates(touchPoint.toLocal(x, y));
                    Actor hit = actor.hit(touchPoint.x, touchPoint.y, touchable);
                    if (hit != null) {
                        DummyToken actorModel = (DummyToken) hit;
                        if (actorModel.isLocked() && clickEnabled) {
                            if (pendingMoves != null) {
                                for (Move moveModel : pendingMoves) {
                                    Token token = findToken(moveModel.tokenId);
                                    if (!Objects.equals(moveModel.color, actorModel.getTokenColor()))
                                        continue;
                                    if (!Objects.equals(actorModel.getTokenColor(), token.color))
                                        continue;
                                    if (!Objects.equals(actorModel.getTokenId(), token.id))
                                        continue;
                                    // Same selection rules as `handleTokenClick`: selection closes
                                    // first, then the data source is told.
                                    clickEnabled = false;
                                    stopMoveSelection(pendingMoves);
                                    if (dataSource != null) {
                                        dataSource.onMoveSelected(moveModel);
                                    }
                                    isTouchUsed = true;
                                    break;
                                }
                            }

                        }
                    }

                    if (isTouchUsed) {
                        break;
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "TokenPanelUniversal.hit.thread:" + e.getMessage());
        }
        // Even after a selection, the normal group hit test still runs, so listeners on the actors
        // see the touch.
        try {
            return super.hit(x, y, touchable);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Defers the move to the next frame on the render thread, so it may be called from other
     * threads.
     */
    public void postMove(Move move) {
        Gdx.app.postRunnable(() -> {
            setMove(move);
        });
    }

    public void setDataSource(TokenPanelListener dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Stores the moves so that `hit` and `handleTokenClick` can match taps against them, then
     * shows their hints; the list must not be null.
     */
    public void showPendingMoves(List<Move> moves) {
        this.pendingMoves = moves;
        showMoveHints(pendingMoves);
        if (pendingMoves.size() == 1) {
            addAction(Actions.sequence(
                    Actions.delay(0.4f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {

                        }
                    })
            ));
        }
    }

    public void setRules(BoardMapping rules) {
        this.rules = rules;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Callbacks and data that the panel needs: the token list it reads each time, the move the
     * player picked, and notice when an animated move has ended.
     */
    public interface TokenPanelListener {

        void onMoveSelected(Move move);

        void onMoveFinished(Move move);

        List<Token> getTokens();
    }
}
