/*
 * Builds the setup screen shown before a snakes-and-ladders match: a top bar with a back button
 * and a Computer/Local label, player-count buttons, colour buttons, three board thumbnails with a
 * selection marker, and a start button. Each choice writes into shared static fields on Constants
 * (maxPlayers, defaultColor, snakeBoardNumber) and logs an analytics event, and show() restores
 * the buttons from those same fields when the screen opens. Pressing start requests dice, board
 * and sound assets; each asset callback sets one ready flag and calls proceedIfReady, which moves
 * to SnakeGameScreen once all three flags are true. The selection handlers look up actors and
 * board images that show() creates, so show() must have run before any of them fires.
 */
package screens;

import app.common.GameAssets;
import app.common.ButtonStyles;
import app.common.Constants;
import app.common.GameConfig;
import app.game.LudoGame;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.PlayerDetails;

import actions.ActionFactory;
import app.ads.AdPlacement;
import listeners.ActionClickListener;

public class SnakeGameSelectionScreen extends BaseScreen {

    /**
     * Spinning icon built in show() and added to the stage hidden; its rotate action keeps running
     * while it is invisible.
     */
    private Image tokenMoveIcon;
    /**
     * Marker drawn over the chosen board; moveIndicator positions it, and it is added to the stage
     * after the boards so it draws on top of them.
     */
    private Image selectionIndicator;
    /**
     * The board images are kept as fields because moveIndicator reads their centres whenever a
     * board is clicked, long after show() has returned.
     */
    private Image board1Image;
    private Image board2Image;
    private Image board3Image;

    /**
     * Evaluated once when the class loads, so debug builds log views as "SnakeGameSelectiontest"
     * and changing debugEnabled later does not change the name.
     */
    private static final String screenTrackingName = "SnakeGameSelection" + (LudoGame.debugEnabled ? "test" : "");

    public SnakeGameSelectionScreen(LudoGame game, String screen) {
        super(game, screen);
    }
    /**
     * These flags are set by the asset callbacks from requestGameAssets, and proceedIfReady
     * needs all three. Nothing here resets them, so a later false report clears only its own flag.
     */
    boolean diceReady;
    boolean boardReady;
    boolean soundReady;

    /**
     * The board number is what gets stored in Constants.snakeBoardNumber, through moveIndicator.
     */
    private void selectBoard1() {
        moveIndicator(1);
    }

    private void selectBoard3() {
        moveIndicator(3);
    }

    private void selectBoard2() {
        moveIndicator(2);
    }

    /**
     * updateColorButtons does both jobs: it switches the checked button and stores the colour in
     * Constants.defaultColor.
     */
    private void selectColor(ComputerMode.COLOR color) {
        updateColorButtons(color);
    }

    /**
     * updatePlayerButtons switches the checked button and stores the count in
     * Constants.maxPlayers.
     */
    private void selectPlayerCount(ComputerMode.Player player) {
        updatePlayerButtons(player);
    }

    /**
     * The callback hands over a boxed Boolean, which is unboxed into the primitive field here
     * before proceedIfReady checks all three flags.
     */
    private void setDiceReady(Boolean ready) {
        diceReady = ready;
        proceedIfReady();
    }

    private void setBoardReady(Boolean ready) {
        boardReady = ready;
        proceedIfReady();
    }

    private void setSoundReady(Boolean ready) {
        this.soundReady = ready;
        proceedIfReady();
    }

    // Resets the level when the callback reports true
    private static void resetGameState(Boolean isReady){
        // A false report leaves Constants.level unchanged. The method is static so it can be
        // passed to showAd as a method reference without holding a screen instance.
        if(isReady){
            Constants.level = 0;
        }
    }

    /**
     * handleBack decides whether to leave the screen; the back event is logged either way, after
     * that decision.
     */
    private void goBackClicked() {
        handleBack();
        game.analytics.logEvent("SnakeGameSelection.onBack");
    }

    void playOffline() {
        requestGameAssets();
    }

    void startComputerGame(boolean isMultiplayer) {
        requestGameAssets();
    }

    /**
     * The start path depends only on Constants.vsComputer, the same flag that sets the top-bar
     * label. Both branches end in requestGameAssets and differ only in the analytics event they
     * log.
     */
    private void onStartClicked (){
        if (Constants.vsComputer) {
            startComputerGame(false);
            game.analytics.logEvent("start_computer_playing");
        } else {
            playOffline();
            game.analytics.logEvent("start_local_playing");
        }
    }

    private void selectTwoPlayers() {
        selectPlayerCount(ComputerMode.Player.TWO_PLAYER);
        game.analytics.logEvent("SnakeGameSelection.TWO_PLAYER");
    }

    /**
     * Follows the same path as selectTwoPlayers: it checks the four-player button, sets
     * Constants.maxPlayers to 4 and logs an event.
     */
    private void selectFourPlayers() {
        selectPlayerCount(ComputerMode.Player.FOUR_PLAYER);
        game.analytics.logEvent("SelectOffline.FOUR_PLAYER");
    }

    private void selectThreePlayers() {
        selectPlayerCount(ComputerMode.Player.THREE_PLAYER);
        game.analytics.logEvent("SelectOffline.THREE_PLAYER");
    }

    private void selectRedColor() {
        selectColor(ComputerMode.COLOR.RED);
        game.analytics.logEvent("SelectOffline.RED");
    }

    private void selectGreenColor() {
        selectColor(ComputerMode.COLOR.GREEN);
        game.analytics.logEvent("SelectOffline.GREEN");
    }

    private void selectYellowColor() {
        selectColor(ComputerMode.COLOR.YELLOW);
        game.analytics.logEvent("SelectOffline.YELLOW");
    }

    private void selectBlueColor() {
        selectColor(ComputerMode.COLOR.BLUE);
        game.analytics.logEvent("SelectOffline.BLUE");
    }

    /**
     * Centres the indicator on the chosen board and records the board number. Values outside 1 to
     * 3 change neither the indicator nor snakeBoardNumber. The boards must already be positioned,
     * because their current coordinates are read here.
     */
    private void moveIndicator(int noPlayer) {
        // Each case centres the marker on a board by subtracting half the marker's size from the
        // board's centre. For example, a board centred at x 540 with a 200-wide marker puts the
        // marker at x 440.
        switch (noPlayer) {
            case 1:
                this.selectionIndicator.setPosition(
                        this.board1Image.getX(Align.center) - this.selectionIndicator.getWidth() / 2,
                        this.board1Image.getY(Align.center) - this.selectionIndicator.getHeight() / 2);
                Constants.snakeBoardNumber = 1;
                break;
            case 2:
                this.selectionIndicator.setPosition(
                        this.board2Image.getX(Align.center) - this.selectionIndicator.getWidth() / 2,
                        this.board2Image.getY(Align.center) - this.selectionIndicator.getHeight() / 2);
                Constants.snakeBoardNumber = 2;
                break;
            case 3:
                this.selectionIndicator.setPosition(
                        this.board3Image.getX(Align.center) - this.selectionIndicator.getWidth() / 2,
                        this.board3Image.getY(Align.center) - this.selectionIndicator.getHeight() / 2);
                Constants.snakeBoardNumber = 3;
                break;
        }

    }

    /**
     * Dice load sets diceReady, board load sets boardReady and sound load sets soundReady.
     */
    private void requestGameAssets() {
        // The three requests are independent. Each callback sets only its own flag and re-checks
        // all three, so the callbacks can complete in any order.
        GameAssets.instance.requestDiceLoad(this::setDiceReady);
        GameAssets.instance.requestSnakeBoard(this::setBoardReady);
        GameAssets.instance.requestGameSounds(this::setSoundReady);
    }

    /**
     * Clears all four colour buttons and then checks the chosen one, so at most one colour shows
     * as selected. The clearing pass skips any name findActor does not find.
     */
    private void updateColorButtons(ComputerMode.COLOR cItem) {
        ImageButton colorWidget = findActor("selectRedColor");
        if (colorWidget != null) {
            colorWidget.setChecked(false);
        }

        colorWidget = (ImageButton) findActor("selectGreenColor");
        if (colorWidget != null) {
            colorWidget.setChecked(false);
        }

        colorWidget = (ImageButton) findActor("selectYellowColor");
        if (colorWidget != null) {
            colorWidget.setChecked(false);
        }

        colorWidget = (ImageButton) findActor("selectBlueColor");
        if (colorWidget != null) {
            colorWidget.setChecked(false);
        }

        // The switch also decides which value goes into Constants.defaultColor for the game
        // screen.
        switch (cItem) {

            case GREEN:
                colorWidget = (ImageButton) findActor("selectGreenColor");
                colorWidget.setChecked(true);
                Constants.defaultColor = PlayerDetails.PlColor.GREEN;
                break;
            case YELLOW:
                colorWidget = (ImageButton) findActor("selectYellowColor");
                colorWidget.setChecked(true);
                Constants.defaultColor = PlayerDetails.PlColor.YELLOW;
                break;
            case BLUE:
                colorWidget = (ImageButton) findActor("selectBlueColor");
                colorWidget.setChecked(true);
                Constants.defaultColor = PlayerDetails.PlColor.BLUE;
                break;
            case RED:
            // RED and any other COLOR value both land here, so an unexpected value selects red.
            default:
                colorWidget = (ImageButton) findActor("selectRedColor");
                colorWidget.setChecked(true);
                Constants.defaultColor = PlayerDetails.PlColor.RED;
                break;
        }
    }

    /**
     * Uses the same clear-then-check pattern as updateColorButtons, for the three player-count
     * buttons.
     */
    private void updatePlayerButtons(ComputerMode.Player pItem) {

        ImageButton countBtn = findActor("select2Player");
        if (countBtn != null) {
            countBtn.setChecked(false);
        }
        countBtn = (ImageButton) findActor("select3Player");
        if (countBtn != null) {
            countBtn.setChecked(false);
        }

        countBtn = (ImageButton) findActor("select4Player");
        if (countBtn != null) {
            countBtn.setChecked(false);
        }
        // Only TWO_PLAYER, THREE_PLAYER and FOUR_PLAYER are handled. Any other value leaves all
        // three buttons unchecked and Constants.maxPlayers unchanged.
        switch (pItem) {
            case TWO_PLAYER:
                countBtn = (ImageButton) findActor("select2Player");
                countBtn.setChecked(true);
                Constants.maxPlayers = 2;
                break;
            case THREE_PLAYER:
                countBtn = (ImageButton) findActor("select3Player");
                countBtn.setChecked(true);
                Constants.maxPlayers = 3;
                break;
            case FOUR_PLAYER:
                countBtn = (ImageButton) findActor("select4Player");
                countBtn.setChecked(true);
                Constants.maxPlayers = 4;
                break;
        }
    }

    /**
     * Each setter calls this method, so the transition happens on the call where the last flag
     * turns true. For example, dice true and board true do nothing, and a following sound true
     * moves to SnakeGameScreen.
     */
    private void proceedIfReady() {
        if (diceReady && boardReady && soundReady) {
            transitionTo(SnakeGameScreen.class);
        }
    }

    @Override
    public boolean handleBack() {
        // Moves to SnakeLadderMenuScreen only when the base class reports that back was handled.
        // The method returns false to its caller in both cases.
        boolean baseBackFlag = super.handleBack();
        if (baseBackFlag) {
            transitionTo(SnakeLadderMenuScreen.class);
        }

        return false;
    }

    @Override
    public void show() {
        super.show();
        this.game.analytics.logScreenView(screenTrackingName);
        // The background is added before every other actor, and the stage draws actors in the
        // order they were added, so everything else sits on top of it.
        this.stage.addActor(Constants.loadOptionalBackground());

        // Reset the level through the home-screen placement callback
        if(this.game.getServices() != null) {
            // The ad request runs only when game services exist and Constants.isLevelAboveSeven()
            // is true, and resetGameState is passed along as its callback.
            if(Constants.isLevelAboveSeven()){
                this.game.getServices().showAd(AdPlacement.HOME_SCREEN, SnakeGameSelectionScreen::resetGameState);
            }
        }


        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.boldFont;

        TextureRegion imageRegionBg = GameAssets.instance.ludoUiAtlas.createSprite("topbar");
        Label playerTypeLabel;
        if (Constants.vsComputer) {
            playerTypeLabel = new Label("Computer", labelStyle);
        } else {
            playerTypeLabel = new Label("Local", labelStyle);
        }
        // The 2-unit borders let the topbar sprite stretch to the full screen width without
        // stretching its edges. The height stays the sprite's own height.
        NinePatch np = new NinePatch(imageRegionBg, 2, 2, 2, 2);
        Image topBar = new Image(np);
        topBar.setSize(GameConfig.scaleX, topBar.getHeight());
        // Anchored by its top-left corner at a scaled 15 below the screen top, so the bar hangs
        // just under the top edge.
        topBar.setPosition(0, GameConfig.scaleY - Constants.scaleByHeight(15), Align.topLeft);
        Image backButton = new Image(GameAssets.instance.ludoUiAtlas.createSprite("back_action"));
        backButton.setHeight(topBar.getHeight());
        // The back button takes the bar's height and is centred on it vertically. The mode label
        // starts 10 units right of the button and is centred the same way.
        backButton.setPosition(0, topBar.getY(Align.center) - backButton.getHeight() / 2);
        playerTypeLabel.setPosition(backButton.getX(Align.right) + 10, topBar.getY(Align.center) - playerTypeLabel.getHeight() / 2);

        this.stage.addActor(topBar);
        this.stage.addActor(backButton);
        this.stage.addActor(playerTypeLabel);

        backButton.addListener(new ActionClickListener(backButton, this::goBackClicked));
        // currentPosition tracks the bottom of the previous row,
        // and each row is placed a scaled gap below it.
        float currentPosition = topBar.getY(Align.bottom);

        Image playerCount = new Image(GameAssets.instance.ludoUiAtlas.createSprite("stripselectpp"));
        // Centred horizontally at half the width minus half the strip's width, and placed a scaled
        // 120 below the top bar. For example, with scaleX 1080 and a 600-wide strip, x is 240.
        playerCount.setPosition(
                GameConfig.scaleX / 2f - playerCount.getWidth() / 2,
                currentPosition - (Constants.scaleByHeight(120) + playerCount.getHeight()));
        stage.addActor(playerCount);

        ImageButton imgSelect2 = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player2selecticon"));
        imgSelect2.setName("select2Player");
        // The two-player button sits at a quarter of the width and the four-player button at three
        // quarters, both on the same y. The three-player button goes on its own centred row below
        // them.
        imgSelect2.setPosition(GameConfig.scaleX / 4f - imgSelect2.getWidth() / 2,
                playerCount.getY(Align.bottom) - (Constants.scaleByHeight(40) + imgSelect2.getHeight()));
        imgSelect2.setOrigin(Align.center);
        // ImageButton is a scene2d Group, so setTransform(true) is needed for any scale or
        // rotation applied to it to render.
        imgSelect2.setTransform(true);
        imgSelect2.addListener(new ActionClickListener(imgSelect2, this::selectTwoPlayers));
        this.stage.addActor(imgSelect2);

        ImageButton imgSelect4 = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player4selecticon"));
        imgSelect4.setName("select4Player");
        imgSelect4.setPosition(GameConfig.scaleX * 3f / 4f - imgSelect4.getWidth() / 2, imgSelect2.getY(Align.bottom));
        this.stage.addActor(imgSelect4);
        imgSelect4.setTransform(true);
        imgSelect4.addListener(new ActionClickListener(imgSelect4, this::selectFourPlayers));

        // currentPosition now marks the bottom of the 2/4 row, and the three-player row is placed
        // a scaled 40 below it.
        currentPosition = imgSelect2.getY(Align.bottom);
        ImageButton imgSelect3 = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player3selecticon"));
        imgSelect3.setName("select3Player");
        imgSelect3.setPosition(GameConfig.scaleX / 2f - imgSelect3.getWidth() / 2,
                currentPosition - (Constants.scaleByHeight(40) + imgSelect3.getHeight()));
        this.stage.addActor(imgSelect3);
        imgSelect3.setTransform(true);
        imgSelect3.addListener(new ActionClickListener(imgSelect3, this::selectThreePlayers));

        currentPosition = imgSelect3.getY(Align.bottom);
        Image colorPlaceholder = new Image(GameAssets.instance.ludoUiAtlas.createSprite("selectcolor"));
        colorPlaceholder.setPosition(GameConfig.scaleX / 2f - colorPlaceholder.getWidth() / 2,
                currentPosition - (Constants.scaleByHeight(130) + colorPlaceholder.getHeight()));
        stage.addActor(colorPlaceholder);

        ImageButton redBtn = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_red"));
        redBtn.setName("selectRedColor");
        // The width is split into four blocks and each colour button is centred in one of them.
        // With scaleX 1080 the block is 270, so the centres fall at 135, 405, 675 and 945.
        float cBlockSize = (GameConfig.scaleX / 4f);
        redBtn.setPosition((cBlockSize / 2) - redBtn.getWidth() / 2,
                colorPlaceholder.getY(Align.bottom) - (Constants.scaleByHeight(40) + redBtn.getHeight()));
        stage.addActor(redBtn);
        redBtn.setTransform(true);
        redBtn.addListener(new ActionClickListener(redBtn, this::selectRedColor));

        ImageButton greenBtn = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_green"));
        greenBtn.setName("selectGreenColor");
        greenBtn.setPosition((cBlockSize / 2) + cBlockSize - greenBtn.getWidth() / 2, redBtn.getY(Align.bottom));
        stage.addActor(greenBtn);
        greenBtn.setTransform(true);
        greenBtn.addListener(new ActionClickListener(greenBtn, this::selectGreenColor));

        ImageButton yellowBtn = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_yellow"));
        yellowBtn.setName("selectYellowColor");
        yellowBtn.setPosition((cBlockSize / 2) + (2 * cBlockSize) - yellowBtn.getWidth() / 2, redBtn.getY(Align.bottom));
        stage.addActor(yellowBtn);
        yellowBtn.setTransform(true);
        yellowBtn.addListener(new ActionClickListener(yellowBtn, this::selectYellowColor));

        ImageButton blueBtn = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_blue"));
        blueBtn.setName("selectBlueColor");
        blueBtn.setPosition((cBlockSize / 2) + (3 * cBlockSize) - blueBtn.getWidth() / 2, redBtn.getY(Align.bottom));
        stage.addActor(blueBtn);
        blueBtn.setTransform(true);
        blueBtn.addListener(new ActionClickListener(blueBtn, this::selectBlueColor));

        // Unlike the rows above, the lobby strip is centred vertically on currentPosition, so only
        // half its height extends below the scaled 130 gap.
        currentPosition = blueBtn.getY(Align.bottom) - Constants.scaleByHeight(130);

        Image gameType = new Image(GameAssets.instance.ludoUiAtlas.createSprite("selectlobby"));
        gameType.setPosition(GameConfig.scaleX / 2f - gameType.getWidth() / 2,
                currentPosition - gameType.getHeight() / 2);
        stage.addActor(gameType);

        selectionIndicator = new Image(GameAssets.instance.ludoUiAtlas.findRegion("select_check"));

        // The boards are square at a scaled 200. Board 2 is centred, and boards 1 and 3 sit 50
        // unscaled units to its left and right. For example, if board 2 spans x 440 to 640, board
        // 1 starts at 190 and board 3 at 690.
        float imageSize = Constants.scaleByHeight(200);
        this.board2Image = new Image(GameAssets.instance.snakeBoardAtlas.findRegion("snakeladder_board2"));
        this.board2Image.setName("board2");
        this.board2Image.setSize(imageSize, imageSize);
        board2Image.setPosition(GameConfig.scaleX / 2f - board2Image.getWidth() / 2, gameType.getY(Align.bottom) - (Constants.scaleByHeight(40) + board2Image.getHeight()));
        board2Image.addListener(new ActionClickListener(board2Image, this::selectBoard2));

        this.board1Image = new Image(GameAssets.instance.snakeBoardAtlas.findRegion("snakeladder_board1"));
        this.board1Image.setName("board1");
        this.board1Image.setSize(imageSize, imageSize);
        board1Image.setPosition(board2Image.getX(Align.left) - (board1Image.getWidth() + 50), board2Image.getY(Align.bottom));
        board1Image.addListener(new ActionClickListener(board1Image, this::selectBoard1));

        this.board3Image = new Image(GameAssets.instance.snakeBoardAtlas.findRegion("snakeladder_board3"));
        this.board3Image.setName("board3");
        this.board3Image.setSize(imageSize, imageSize);
        board3Image.setPosition(board2Image.getX(Align.bottomRight) + 50, board2Image.getY(Align.bottom));
        board3Image.addListener(new ActionClickListener(board3Image, this::selectBoard3));

        this.stage.addActor(board1Image);
        this.stage.addActor(board2Image);
        this.stage.addActor(board3Image);
        // The marker is added last among the board actors so it draws above all three thumbnails.
        this.stage.addActor(selectionIndicator);

        // This must run after the boards are positioned, because moveIndicator reads their
        // centres. It restores the board chosen on a previous visit.
        moveIndicator(Constants.snakeBoardNumber);

        currentPosition = board2Image.getY(Align.bottom) - Constants.scaleByHeight(130);

        Image startBtn = new Image(GameAssets.instance.ludoUiAtlas.createSprite("start"));
        // The start button is enlarged 1.4 times, and its origin is centred so that any scaling or
        // rotation from the highlight action pivots on its middle.
        startBtn.setSize(startBtn.getWidth() * 1.4f, startBtn.getHeight() * 1.4f);
        startBtn.setPosition(GameConfig.scaleX / 2f - startBtn.getWidth() / 2, currentPosition - startBtn.getHeight());
        startBtn.setOrigin(Align.center);

        stage.addActor(startBtn);
        startBtn.addListener(new ActionClickListener(startBtn, this::onStartClicked));
        startBtn.addAction(ActionFactory.createHighlightAction(5, 8));

        tokenMoveIcon = new Image(GameAssets.instance.ludoUiAtlas.createSprite("token_move_avail"));
        tokenMoveIcon.setSize(tokenMoveIcon.getWidth() * 4, tokenMoveIcon.getHeight() * 4);
        tokenMoveIcon.setPosition(GameConfig.scaleX / 2f - tokenMoveIcon.getWidth() / 2, GameConfig.scaleY / 2f - tokenMoveIcon.getHeight() / 2);
        tokenMoveIcon.setOrigin(Align.center);
        // rotateBy with no duration completes at once, so forever repeats it each frame, turning
        // the icon 5 degrees per frame.
        RepeatAction continuousRotation = Actions.forever(Actions.rotateBy(5.0f));
        tokenMoveIcon.addAction(continuousRotation);

        stage.addActor(tokenMoveIcon);
        tokenMoveIcon.setVisible(false);

        // The restore calls go through selectColor rather than selectRedColor and the other colour
        // handlers, so reopening the screen logs no colour events. A PlColor outside these four
        // leaves the colour buttons as they are.
        switch (Constants.defaultColor) {
            case RED:
                selectColor(ComputerMode.COLOR.RED);
                break;
            case BLUE:
                selectColor(ComputerMode.COLOR.BLUE);
                break;
            case GREEN:
                selectColor(ComputerMode.COLOR.GREEN);
                break;
            case YELLOW:
                selectColor(ComputerMode.COLOR.YELLOW);
                break;
        }
        // maxPlayers values other than 2, 3 or 4 leave every player-count button unchecked.
        switch (Constants.maxPlayers) {
            case 2:
                selectPlayerCount(ComputerMode.Player.TWO_PLAYER);
                break;
            case 3:
                selectPlayerCount(ComputerMode.Player.THREE_PLAYER);
                break;
            case 4:
                selectPlayerCount(ComputerMode.Player.FOUR_PLAYER);
                break;
        }
    }
}
