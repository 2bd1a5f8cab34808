/*
 * Builds the screen where a player sets up an online multiplayer match, either a random online
 * game or a private game with create/join, and then starts it. show() lays out the top bar, the
 * player-count and colour buttons, the entry/win coin stepper, the start button and a hidden
 * spinner. It loads the saved selection into the shared field mode. Each click handler changes
 * mode and then re-syncs the checked buttons by looking them up by actor name. startGame
 * serialises mode into a new OnlineGame held in Constants.onlineGame and shows an interstitial.
 * postResult then moves the result onto the render thread, and afterResult opens OnlineGameScreen
 * when the result is true. If the previous match was not completed, show also opens a resume
 * dialog.
 */
package screens;

import app.common.ButtonStyles;
import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.PreferenceHelper;
import app.common.ToastHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.OnlineGame;
import com.nortavo.multiplayer.game.core.models.OnlineMode;
import com.nortavo.multiplayer.game.core.models.PrivateMode;
import com.nortavo.multiplayer.game.core.models.multiplayer.CurrentMatchDetail;

import java.io.File;

import app.game.LudoGame;
import app.ui.dialog.ResumeMatchDialog;

import actions.ActionFactory;
import app.ads.AdPlacement;
import listeners.ActionClickListener;

public class SelectOnlineScreen extends BaseScreen {
    /**
     * The tag gets a "test" suffix when LudoGame.debugEnabled is set, so debug builds log and
     * report screen views under a separate name.
     */
    private static final String TAG = "SelectOnlineScreen" + (LudoGame.debugEnabled ? "test" : "");
    private Group entryGroup;
    private Group winGroup;
    private Group buttonGroup;
    private Group playersGroup;
    private Group colorsGroup;
    private Group lobbyGroup;
    /**
     * Baseline Y of the start button, recorded in show after its first layout; updateActionButtons
     * positions the button relative to this value rather than its current Y, so toggling between
     * join and create never makes it drift.
     */
    float startY;
    /**
     * Holds at most one resume dialog; disposeDialog dismisses it and clears it before a new one
     * is opened.
     */
    ResumeMatchDialog dialog;
    /**
     * Coin-count labels returned by addStatRow; setStatLabels writes the entry and win amounts for
     * the current mode index into them.
     */
    Label entryLabel;
    Label winLabel;
    /**
     * Current selection (players, colour, action, stake index), loaded from preferences in show;
     * every click handler reads or changes it, so none of them can run before show has set it.
     */
    PrivateMode mode;
    private Image tokenMoveImage;
    private Image lobbyTitleImage;
    Image lobbyBgImage;
    Image startImage;
    Image plusImage;
    Image minusImage;
    float x1 = 0, x2 = 0, x3 = 0, x4 = 0;

    public SelectOnlineScreen(LudoGame game, String sceneName) {
        super(game, sceneName);
    }

    /**
     * Clears the group, then lays out one row left to right: the caption label, a colon, a coins
     * icon and a count label, all vertically centred on the row. The caption is centred at 20% of
     * the group width (width × 0.4 / 2), so a 500-wide group puts its centre at x = 100. Each
     * later element is placed from the previous one's right edge: the colon sits
     * scaleByHeight(100) after the caption, and the icon and the count each sit 10 units after the
     * element before them. The count label is returned so its initial text can be replaced by
     * setStatLabels.
     */
    private Label addStatRow(Label.LabelStyle labelStyle, String labelText,
                             Group parentGroup) {
        // Clear any existing children
        if (parentGroup != null) {
            parentGroup.clearChildren();
        }
        // Create and position the label
        Label labelEntryText = new Label(labelText, labelStyle);
        labelEntryText.setPosition(parentGroup.getWidth() * 0.4f / 2 - labelEntryText.getWidth() / 2,
                parentGroup.getHeight() / 2 - labelEntryText.getHeight() / 2);
        parentGroup.addActor(labelEntryText);

        // Create and position the colon symbol
        Label labelColon = new Label(":", labelStyle);
        labelColon.setPosition(labelEntryText.getX() + labelEntryText.getWidth() + Constants.scaleByHeight(100), labelEntryText.getY(Align.center) - labelColon.getHeight() / 2);
        parentGroup.addActor(labelColon);
        // Create and position the coins icon
        Image coinsImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("coins1"));
        coinsImage.setPosition(labelColon.getX() + labelColon.getWidth() + 10, labelColon.getY(Align.center) - coinsImage.getHeight() / 2);
        parentGroup.addActor(coinsImage);
        // Create and position the coin count label
        Label labelCoin = new Label("250000", labelStyle);
        labelCoin.setPosition(coinsImage.getX() + coinsImage.getWidth() + 10, coinsImage.getY(Align.center) - labelCoin.getHeight() / 2);
        parentGroup.addActor(labelCoin);
        // Return the coin label for further modifications
        return labelCoin;
    }

    /**
     * Removes the local "otherpDir" directory before a new match starts; failures are shown as a
     * long toast instead of being thrown, so startGame goes on either way.
     */
    private void deleteOtherPlayersDir() {
        try {
            FileHandle otherPlayerDir = Gdx.files.local("otherpDir");
            // Existence is checked through a java.io.File on the absolute path of the local
            // handle, and deleteDirectory only runs when that path exists.
            File extDir = new File(otherPlayerDir.file().getAbsolutePath());
            if (extDir.exists()) {
                otherPlayerDir.deleteDirectory();
            }
        } catch (Exception e) {
            String aEmsg = "deleteOnlinePlayersDir:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, aEmsg);
        }
    }

    /**
     * Dismisses and forgets the current dialog so that showLastMatchInfo never leaves an earlier
     * dialog open beneath a new one.
     */
    private void disposeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Callback handed to showAdAt; when it receives true, Constants.level is reset to 0, which
     * also makes the level check in show fail on the next visit until the level rises again.
     */
    private static void resetOnlineCounter(Boolean b) {
        if (b) {
            Constants.level = 0;
        }
    }

    /**
     * Lets the base screen decide first; only when it returns true does the screen move to
     * MenuScreen, and this method always reports false to its caller.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            transitionTo(MenuScreen.class);
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        game.analytics.logScreen(TAG);
        // The home-screen ad is requested only when platform services exist and
        // Constants.isLevelAboveSeven() holds.
        if (game.getServices() != null && Constants.isLevelAboveSeven()) {
            game.getServices().showAdAt(AdPlacement.HOME_SCREEN, SelectOnlineScreen::resetOnlineCounter);
        }

        stage.addActor(Constants.createBackgroundImage());
        TextureRegion topbarTex = GameAssets.instance.ludoUiAtlas.createSprite("topbar");
        Image backButton;
        int padY = 25;
        int padX = 10;
        ImageButton createButton = null;
        // The create button exists only in private mode; it is used only inside the matching
        // private branch further down, so the null value in online mode is never touched.
        if (!Constants.onlineMode) {
            createButton = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "create"));
        }
        Image player2IconImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("stripselectpp"));
        ImageButton player2Button = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player2selecticon"));
        String colorRegionName = "selectcolor";
        Image selectColorImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite(colorRegionName));
        ImageButton colorButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_red"));
        lobbyTitleImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("selectlobby"));
        lobbyBgImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("lobbyselectionbg"));
        startImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("start"));
        Label.LabelStyle textStyle1 = new Label.LabelStyle();
        textStyle1.font = GameAssets.instance.boldFont;
        Label onlineLabel = Constants.onlineMode ? new Label("Online", textStyle1) : new Label("Private", textStyle1);
        // A nine-patch with 2-pixel borders lets the top bar stretch to the full GameConfig.scaleX
        // width while its edges keep their size.
        NinePatch topBar = new NinePatch(topbarTex, 2, 2, 2, 2);
        Image topBarBg = new Image(topBar);
        topBarBg.setSize(GameConfig.scaleX, topBarBg.getHeight());
        // Anchored by its top-left corner 25 units below the top of the virtual screen; the back
        // button and title are then centred on the bar's vertical middle.
        topBarBg.setPosition(0, GameConfig.scaleY - 25, Align.topLeft);
        backButton = new Image(GameAssets.instance.ludoUiAtlas.createSprite("back_action"));
        backButton.setHeight(topBarBg.getHeight());
        backButton.setPosition(0,
                topBarBg.getY(Align.center) - backButton.getHeight() / 2);
        onlineLabel.setPosition(backButton.getX(Align.right) + padX, topBarBg.getY(Align.center) -
                onlineLabel.getHeight() / 2);
        stage.addActor(topBarBg);
        stage.addActor(backButton);
        stage.addActor(onlineLabel);
        backButton.addListener(new ActionClickListener(backButton, this::goBack));

        //create select player section
        float selectPlayerHeight = player2IconImage.getHeight() + padY + player2Button.getHeight();
        playersGroup = new Group();
        playersGroup.setSize(GameConfig.scaleX, selectPlayerHeight);
        // The player section starts at 75% of the screen height; the two player buttons are
        // centred at one quarter and three quarters of the width.
        playersGroup.setPosition(0, GameConfig.scaleY * 0.75f);
        stage.addActor(playersGroup);
        player2IconImage.setPosition(playersGroup.getWidth() / 2 - player2IconImage.getWidth() / 2, playersGroup.getHeight() - player2IconImage.getHeight());
        playersGroup.addActor(player2IconImage);
        // These actor names are the keys updatePlayerButtons looks up, so renaming a button here
        // breaks its checked state.
        player2Button.setName("select2Player");
        player2Button.setPosition(playersGroup.getWidth() / 4 - player2Button.getWidth() / 2, 0);
        player2Button.setTransform(true);
        player2Button.addListener(new ActionClickListener(player2Button, () -> selectTwoPlayers()));
        playersGroup.addActor(player2Button);
        ImageButton player4Button = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player4selecticon"));
        player4Button.setName("select4Player");
        player4Button.setPosition(playersGroup.getWidth() / 4 * 3 - player4Button.getWidth() / 2, 0);
        playersGroup.addActor(player4Button);
        player4Button.setTransform(true);
        player4Button.addListener(new ActionClickListener(player4Button,
                new ActionClickListener.Callback() {

                    @Override
                    public void onClick() {
                        selectPlayerCount(ComputerMode.Player.FOUR_PLAYER);
                    }
                }));
        //create select color section
        float selectColorHeight = selectColorImage.getHeight() + padY + colorButton.getHeight();
        colorsGroup = new Group();
        colorsGroup.setSize(GameConfig.scaleX, selectColorHeight);
        // The colour section starts at 15/27 of the screen height, just under the player section.
        colorsGroup.setPosition(0, GameConfig.scaleY * (15f / 27f));
        stage.addActor(colorsGroup);
        selectColorImage.setPosition(colorsGroup.getWidth() / 2 - selectColorImage.getWidth() / 2, colorsGroup.getHeight() - selectColorImage.getHeight());
        colorsGroup.addActor(selectColorImage);
        colorButton.setName("selectRedColor");
        // Each colour button is centred in its own quarter of the width: with a width of 1080, w =
        // 270 and the red, green, yellow and blue centres fall at 135, 405, 675 and 945.
        float w = colorsGroup.getWidth() / 4;
        colorButton.setPosition(w / 2 - colorButton.getWidth() / 2, 0);
        colorsGroup.addActor(colorButton);
        colorButton.setTransform(true);
        colorButton.addListener(new ActionClickListener(colorButton,
                new ActionClickListener.Callback() {

                    @Override
                    public void onClick() {
                        selectColor(ComputerMode.COLOR.RED);
                    }
                }));


        ImageButton greenColorButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_green"));
        greenColorButton.setName("selectGreenColor");
        greenColorButton.setPosition(w + w / 2 - greenColorButton.getWidth() / 2, 0);
        colorsGroup.addActor(greenColorButton);
        greenColorButton.setTransform(true);
        greenColorButton.addListener(new ActionClickListener(greenColorButton,
                new ActionClickListener.Callback() {


                    @Override
                    public void onClick() {
                        selectColor(ComputerMode.COLOR.GREEN);
                    }
                }));

        ImageButton yellowColorButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_yellow"));
        yellowColorButton.setName("selectYellowColor");
        yellowColorButton.setPosition(w * 2 + w / 2 - yellowColorButton.getWidth() / 2, 0);
        colorsGroup.addActor(yellowColorButton);
        yellowColorButton.setTransform(true);
        yellowColorButton.addListener(new ActionClickListener(yellowColorButton,
                new ActionClickListener.Callback() {

                    @Override
                    public void onClick() {
                        selectColor(ComputerMode.COLOR.YELLOW);
                    }
                }));

        ImageButton blueColorButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check", "selectcolor_blue"));
        blueColorButton.setName("selectBlueColor");
        blueColorButton.setPosition(w * 3 + w / 2 - blueColorButton.getWidth() / 2, 0);
        colorsGroup.addActor(blueColorButton);
        blueColorButton.setTransform(true);
        blueColorButton.addListener(new ActionClickListener(blueColorButton,
                new ActionClickListener.Callback() {

                    @Override
                    public void onClick() {
                        selectColor(ComputerMode.COLOR.BLUE);
                    }
                }));
        // Both groups are always created, but buttonGroup is added to the stage only in private
        // mode; lobbyGroup gets a different height and position in each mode.
        buttonGroup = new Group();
        lobbyGroup = new Group();
        if (!Constants.onlineMode) {
            stage.addActor(buttonGroup);
            buttonGroup.setSize(GameConfig.scaleX, Constants.scaleByHeight(200));
            // Create and join sit at one and three quarters of the width, vertically centred in a
            // band at 91/216 of the screen height.
            buttonGroup.setPosition(0, GameConfig.scaleY * (91f / 216f));
            createButton.setName("createCheckButton");
            createButton.setPosition(buttonGroup.getWidth() / 4 - createButton.getWidth() / 2, buttonGroup.getHeight() / 2 - createButton.getHeight() / 2);
            buttonGroup.addActor(createButton);
            Gdx.app.log(TAG, "create x:" + createButton.getX() + " y:" + createButton.getY());
            createButton.setTransform(true);

            createButton.addListener(new ActionClickListener(createButton, () -> selectCreate()));
            ImageButton joinButton = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "join"));
            joinButton.setName("joinCheckButton");
            joinButton.setPosition(buttonGroup.getWidth() * 3 / 4 - joinButton.getWidth() / 2, buttonGroup.getHeight() / 2 - joinButton.getHeight() / 2);
            buttonGroup.addActor(joinButton);
            joinButton.setTransform(true);
            joinButton.addListener(new ActionClickListener(joinButton, () -> selectJoin()));

            // In private mode the lobby group is sized for the title plus only half the
            // background, matching the single entry row that the CREATE branch of
            // updateActionButtons shows.
            float lobbySelectGroupHeight = lobbyTitleImage.getHeight() + 40 + lobbyBgImage.getHeight() / 2;
            lobbyGroup.setSize(GameConfig.scaleX, lobbySelectGroupHeight);
            lobbyGroup.setPosition(0, GameConfig.scaleY * 0.25f);
            stage.addActor(lobbyGroup);
        } else {
            // Online mode keeps the full background height, so both the win and entry rows stay
            // visible.
            float startBgHeight = lobbyTitleImage.getHeight() + 40 + lobbyBgImage.getHeight();
            lobbyGroup.setSize(GameConfig.scaleX, startBgHeight);
            lobbyGroup.setPosition(0, GameConfig.scaleY * (55f / 216f));
            stage.addActor(lobbyGroup);
        }


        // The title is pinned to the top of the lobby group and the background to its bottom,
        // whichever height the branch above chose.
        lobbyTitleImage.setPosition(lobbyGroup.getWidth() / 2 - lobbyTitleImage.getWidth() / 2, lobbyGroup.getHeight() - lobbyTitleImage.getHeight());
        lobbyGroup.addActor(lobbyTitleImage);

        lobbyBgImage.setPosition(lobbyGroup.getWidth() / 2 - lobbyBgImage.getWidth() / 2, 0);
        lobbyGroup.addActor(lobbyBgImage);
        minusImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("minus"));
        float diff = 10;
        // Minus and plus sit 10 units outside the left and right edges of the background,
        // vertically centred on it; CREATE later re-centres them when the background shrinks.
        minusImage.setPosition(lobbyBgImage.getX(Align.left) - (minusImage.getWidth() + diff), lobbyBgImage.getY(Align.center) - minusImage.getHeight() / 2);
        lobbyGroup.addActor(minusImage);
        minusImage.addListener(new ActionClickListener(minusImage, () -> decreaseEntry()));
        plusImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("plus"));
        diff = 10;
        plusImage.setPosition(lobbyBgImage.getX(Align.right) + diff, lobbyBgImage.getY(Align.center) - plusImage.getHeight() / 2);
        plusImage.addListener(new ActionClickListener(plusImage, () -> increaseEntry()));
        lobbyGroup.addActor(plusImage);
        Label.LabelStyle textStyle = new Label.LabelStyle();
        textStyle.font = GameAssets.instance.boldFont;
        // Add Win label row (upper half)
        winGroup = new Group();
        // The win row covers the upper half of the background, starting at its vertical centre.
        winGroup.setSize(lobbyBgImage.getWidth(), lobbyBgImage.getHeight() / 2);
        winGroup.setPosition(lobbyBgImage.getX(), lobbyBgImage.getY(Align.center));
        lobbyGroup.addActor(winGroup);
        winLabel = addStatRow(textStyle, "Win", winGroup);
        // Add Entry label row (lower half)
        entryGroup = new Group();
        entryGroup.setSize(lobbyBgImage.getWidth(), lobbyBgImage.getHeight() / 2);
        // The entry row covers the lower half, starting at the background's bottom edge.
        entryGroup.setPosition(lobbyBgImage.getX(), lobbyBgImage.getY(Align.bottom));
        lobbyGroup.addActor(entryGroup);
        entryLabel = addStatRow(textStyle, "Entry", entryGroup);
        // The start button is enlarged by 1.3 and placed scaleByHeight(100) below the bottom of
        // the lobby group; its Y is saved in startY before any action change can move it.
        startImage.setSize(startImage.getWidth() * 1.3f, startImage.getHeight() * 1.3f);
        startImage.setPosition(GameConfig.scaleX / 2 - startImage.getWidth() / 2, lobbyGroup.getY(Align.bottom) - (startImage.getHeight() + Constants.scaleByHeight(100)));
        startY = startImage.getY();
        // A centred origin makes the pulse action scale the button around its middle.
        startImage.setOrigin(Align.center);
        stage.addActor(startImage);
        startImage.addListener(new ActionClickListener(startImage, () -> startGame()));
        final float duration = 8f;
        startImage.addAction(ActionFactory.pulse(5, duration));
        // A four-times enlarged, constantly rotating token image serves as a busy indicator; it
        // stays hidden until startGame shows it and afterResult hides it again.
        tokenMoveImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("token_move_avail"));
        tokenMoveImage.setSize(tokenMoveImage.getWidth() * 4, tokenMoveImage.getHeight() * 4);
        tokenMoveImage.setPosition(GameConfig.scaleX / 2 - tokenMoveImage.getWidth() / 2, GameConfig.scaleY / 2 - tokenMoveImage.getHeight() / 2);
        tokenMoveImage.setOrigin(Align.center);
        tokenMoveImage.addAction(ActionFactory.rotateForever());
        stage.addActor(tokenMoveImage);
        tokenMoveImage.setVisible(false);
        //initialize selected mode
        if (Constants.onlineMode) {
            mode = game.getPreferences().getOnlineMultiMode();
        } else {
            mode = game.getPreferences().getPrivateOnlineMultiMode();
            updateActionButtons(mode.getAction());
        }
        // Labels, colour buttons and player buttons are synced to the loaded mode only after every
        // named actor exists, because the update methods find the buttons by name.
        setStatLabels(mode.getEntry(mode.getIndex()), mode.getWin(mode.getIndex()));
        updateColorButtons(mode.getColor());
        updatePlayerButtons(mode.getPlayer());
        // An incomplete stored match triggers the resume dialog on top of the freshly built
        // screen.
        CurrentMatchDetail currentMatchDetail = PreferenceHelper.getInstance().getCurrentMatchDetail();
        if (!currentMatchDetail.isGameCompleted()) {
            showLastMatchInfo();
        }
    }


    private void goBack() {
        handleBack();
        game.analytics.logEvent("SelectOnline.back");
    }

    /**
     * Moves one stake step up, clamped to the last index of OnlineMode.winValues in both online
     * and private modes; with five values, index 4 stays 4.
     */
    private void increaseEntry() {
        int index = mode.getIndex() + 1;
        if (index > OnlineMode.winValues.length - 1) {
            index = OnlineMode.winValues.length - 1;
        }
        mode.setIndex(index);
        refreshLabels();
        game.analytics.logEvent("SelectOnline.Increase");
    }

    /**
     * Moves one stake step down, clamped at 0, then refreshes both labels from the new index.
     */
    private void decreaseEntry() {
        int index = mode.getIndex() - 1;
        if (index < 0) {
            index = 0;
        }
        mode.setIndex(index);
        refreshLabels();
        game.analytics.logEvent("SelectOnline.Decrease");
    }

    /**
     * Stores the action in mode and re-applies the layout for it; the change reaches preferences
     * only when startGame saves mode.
     */
    private void selectAction(PrivateMode.Action action) {
        mode.setAction(action);
        updateActionButtons(mode.getAction());
        game.analytics.logEvent("SelectOnline:" + action);
    }

    private void refreshLabels() {
        int index = this.mode.getIndex();
        setStatLabels(mode.getEntry(index), mode.getWin(index));
    }

    private void selectColor(ComputerMode.COLOR color) {
        mode.setColor(color);
        updateColorButtons(mode.getColor());
        game.analytics.logEvent("SelectOnline:" + color);
    }

    private void selectPlayerCount(ComputerMode.Player selectedPlayer) {
        mode.setPlayer(selectedPlayer);
        updatePlayerButtons(mode.getPlayer());
        game.analytics.logEvent("SelectOnline:" + selectedPlayer);
    }

    /**
     * Unchecks both action buttons, then checks the active one and reshapes the lobby area. Only
     * private mode creates these buttons, and only private mode calls this method.
     */
    private void updateActionButtons(PrivateMode.Action activeAction) {
        ImageButton joinCheckButton = findActor("joinCheckButton");
        if (joinCheckButton != null) {
            joinCheckButton.setChecked(false);
        }
        ImageButton createCheckButton = findActor("createCheckButton");
        if (createCheckButton != null) {
            createCheckButton.setChecked(false);
        }

        switch (activeAction) {
            case JOIN:
                //hide lobby selection and move start button up
                joinCheckButton.setChecked(true);
                lobbyGroup.setVisible(false);
                // JOIN hides the whole lobby and lifts the start button scaleByHeight(150) above
                // startY to fill the gap.
                startImage.setPosition(startImage.getX(), startY + Constants.scaleByHeight(150));
                break;
            case CREATE:
                // CREATE shows the lobby without the win row, shrinks the background to the entry
                // row's height and re-centres minus and plus on it. The start button returns to
                // exactly startY.
                createCheckButton.setChecked(true);
                //show lobby selection with entry row only
                lobbyGroup.setVisible(true);
                winGroup.setVisible(false);
                lobbyBgImage.setHeight(entryGroup.getHeight());
                minusImage.setY(lobbyBgImage.getY(Align.center) - minusImage.getHeight() / 2);
                plusImage.setY(lobbyBgImage.getY(Align.center) - plusImage.getHeight() / 2);
                startImage.setY(startY);
        }
    }

    /**
     * Unchecks all four colour buttons found by name, then checks the one for activeColor; any
     * colour without its own case checks red.
     */
    private void updateColorButtons(ComputerMode.COLOR activeColor) {
        ImageButton selectRedButton = findActor("selectRedColor");
        if (selectRedButton != null) {
            selectRedButton.setChecked(false);
        }

        ImageButton selectGreenButton = findActor("selectGreenColor");
        if (selectGreenButton != null) {
            selectGreenButton.setChecked(false);
        }
        ImageButton selectYellowColor = findActor("selectYellowColor");
        if (selectYellowColor != null) {
            selectYellowColor.setChecked(false);
        }
        ImageButton selectBlueColor = findActor("selectBlueColor");
        if (selectBlueColor != null) {
            selectBlueColor.setChecked(false);
        }
        switch (activeColor) {
            case RED:
                selectRedButton.setChecked(true);
                break;
            case GREEN:
                selectGreenButton.setChecked(true);
                break;
            case YELLOW:
                selectYellowColor.setChecked(true);
                break;
            case BLUE:
                selectBlueColor.setChecked(true);
                break;
            default:
                selectRedButton.setChecked(true);
        }
    }

    /**
     * Null checks let this run before the stat rows exist; the amounts are written as plain
     * decimal text.
     */
    private void setStatLabels(int entry, int win) {
        if (entryLabel != null) {
            entryLabel.setText(String.valueOf(entry));
        }
        if (winLabel != null) {
            winLabel.setText(String.valueOf(win));
        }

    }

    /**
     * Unchecks every player-count button found by name, then checks the one matching
     * selectedPlayer.
     */
    private void updatePlayerButtons(ComputerMode.Player selectedPlayer) {
        ImageButton select2PlayerButton = findActor("select2Player");
        if (select2PlayerButton != null) {
            select2PlayerButton.setChecked(false);
        }

        ImageButton select3PlayerButton = findActor("select3Player");
        if (select3PlayerButton != null) {
            select3PlayerButton.setChecked(false);
        }
        ImageButton select4PlayerButton = findActor("select4Player");
        if (select4PlayerButton != null) {
            select4PlayerButton.setChecked(false);
        }

        switch (selectedPlayer) {
            case TWO_PLAYER:
                select2PlayerButton.setChecked(true);
                break;
            case THREE_PLAYER:
                select3PlayerButton.setChecked(true);
                break;
            case FOUR_PLAYER:
                select4PlayerButton.setChecked(true);
                break;
        }
    }


    /**
     * Replaces any open dialog with a modal ResumeMatchDialog whose two answers either decline or
     * resume the stored match.
     */
    private void showLastMatchInfo() {
        disposeDialog();
        dialog = (ResumeMatchDialog) openPanel(ResumeMatchDialog.class);
        dialog.setModal(true);
        dialog.setListener(new ResumeMatchDialog.ResumeListener() {
            @Override
            public void onNo() {
                try {
                    CurrentMatchDetail currentMatchDetail = PreferenceHelper.getInstance().getCurrentMatchDetail();
                    currentMatchDetail.setGameOverMatchId(currentMatchDetail.getMatchId());
                    PreferenceHelper.getInstance().setCurrentMatchDetail(currentMatchDetail);
                    OnlineGame onlineGame = PreferenceHelper.getInstance().getOnlineGame();
                    PrivateMode mode = new Json().fromJson(PrivateMode.class, onlineGame.gameText);
                    int gamePlayerCount = Constants.getPlayerCount(mode);

                    String playerCountStr = "";
                    if (gamePlayerCount == 2) {
                        playerCountStr = "2";
                    } else if (gamePlayerCount == 4) {
                        playerCountStr = "4";
                    }
                    if (!playerCountStr.isEmpty()) {
                        game.getServices().showMatchInfo(false, playerCountStr/* no of players */, 0, false);
                    }
                } catch (Exception e) {
                    String aEmsg = "showLastMatchInfoDialog.No:" + e.getMessage();
                    ToastHelper.getInstance().showLongToast(TAG, aEmsg);
                }
            }

            @Override
            public void onYes() {
                try {
                    OnlineGame onlineGame = null;
                    if (Constants.onlineGame != null && !Constants.onlineGame.gameText.isEmpty()) {
                        onlineGame = Constants.onlineGame;
                    } else {
                        onlineGame = PreferenceHelper.getInstance().getOnlineGame();
                    }
                    Constants.onlineGame = onlineGame;
                    if (Constants.onlineGame != null) {
                        Constants.onlineGame.lastMatch = true;
                        transitionTo(OnlineGameScreen.class);
                    }

                } catch (Exception e) {
                    ToastHelper.getInstance().showLongToast(TAG, e.getMessage());
                }


            }
        });
    }

    private void selectTwoPlayers() {
        selectPlayerCount(ComputerMode.Player.TWO_PLAYER);
    }

    private void selectCreate() {
        selectAction(PrivateMode.Action.CREATE);
    }

    private void selectJoin() {
        selectAction(PrivateMode.Action.JOIN);
    }

    /**
     * The stored player directory is deleted before the coin check, so it is removed even when the
     * start is refused.
     */
    private void startGame() {
        deleteOtherPlayersDir();
        int entry = mode.getEntry(mode.getIndex());
        // The coin check runs only when Constants.statistics is loaded: if the entry for the
        // current index exceeds the value from getC().getTc(), a toast is shown and nothing else
        // happens.
        if (Constants.statistics != null && entry > Constants.statistics.getC().getTc()) {
            showToast(stage.getRoot(), "You have low coin !!!");
            return;
        }

        // Both branches save mode to their own preference slot and build an OnlineGame in INIT
        // status. Its gameText is the JSON of mode and its current colour is mapped from the
        // chosen colour; only the game type (RANDOM or PRIVATE) and the analytics event differ.
        if (Constants.onlineMode) {
            game.getPreferences().setOnlineMultiMode(mode);
            OnlineGame onlineGame = new OnlineGame();
            onlineGame.type = OnlineGame.GameType.RANDOM;
            onlineGame.gameText = (new Json()).toJson(mode);
            onlineGame.status = OnlineGame.Status.INIT;
            onlineGame.currentPlayerColor = Constants.computerColorToTokenColor(mode.getColor());
            Constants.onlineGame = onlineGame;
            game.analytics.logEvent("SelectOnline.Play.Random");
        } else {
            game.getPreferences().setPrivateOnlineMultiMode(mode);
            OnlineGame onlineGame = new OnlineGame();
            onlineGame.type = OnlineGame.GameType.PRIVATE;
            onlineGame.gameText = (new Json()).toJson(mode);
            onlineGame.status = OnlineGame.Status.INIT;
            onlineGame.currentPlayerColor = Constants.computerColorToTokenColor(mode.getColor());
            Constants.onlineGame = onlineGame;
            game.analytics.logEvent("SelectOnline.Play.Friends");
        }
        // The serialised game is reported as the analytics game state; then the spinner is shown
        // while the interstitial runs, and its callback carries the result into postResult.
        game.analytics.setGameState((new Json()).toJson(Constants.onlineGame));
        tokenMoveImage.setVisible(true);
        game.getServices().showInterstitial(result -> postResult(result));

    }

    /**
     * Stage actors are changed only on the render thread, so the result is handed over with
     * postRunnable before afterResult touches tokenMoveImage or changes screens.
     */
    private void postResult(Boolean result) {
        Gdx.app.postRunnable(() -> afterResult(result));
    }

    /**
     * A true result opens OnlineGameScreen with the game already stored in Constants.onlineGame;
     * the spinner is hidden in both cases, so a false result leaves the player on this screen.
     */
    private void afterResult(Boolean result) {
        if (result) {
            transitionTo(OnlineGameScreen.class);
        }
        tokenMoveImage.setVisible(false);
    }
}
