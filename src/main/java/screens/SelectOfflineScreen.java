/*
 * Builds the offline game setup screen as a scene2d stage: a top bar with a back icon and title,
 * then stacked rows of checkable image buttons for difficulty (computer games only), player count
 * and colour, a pulsing Start image, and a hidden loading token. The working choice lives in
 * selectedMode, which is read from preferences at the end of show and changed by the apply
 * methods; each apply method re-syncs its row by looking buttons up by actor name. Start saves the
 * mode and builds a PlayerDetails array, either local humans directly or one human plus computers
 * after the TokenOutDialog. prepareGame then requests dice, sounds and possibly the default board,
 * and when all three readiness flags are true openGame stores the players and switches to
 * LudoGameScreen.
 */
package screens;

import actions.ActionFactory;
import app.common.ButtonStyles;
import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.PreferenceHelper;
import app.common.ToastHelper;
import app.game.LudoGame;
import listeners.ActionClickListener;
import app.ads.AdPlacement;
import app.ads.GameEvent;
import app.ui.dialog.TokenOutDialog;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.PlayerDetails;

import java.util.Objects;

/**
 * Screen for choosing an offline game. With Constants.vsComputer it sets up a game against the
 * computer: difficulty, two or four players, and a colour. Otherwise it sets up local multiplayer
 * with two, three or four players and a colour. The choice is kept in selectedMode and saved when
 * Start is pressed.
 */
public class SelectOfflineScreen extends BaseScreen{

    /**
     * Analytics screen name, with a "test" suffix added when LudoGame.debugEnabled is set.
     */
    private static final String screenName = "SelectOfflineScreen" + (LudoGame.debugEnabled ? "test" : "");
    /**
     * One ComputerMode object serves both flows, holding difficulty, player count and colour. It
     * is null until show assigns it, so the click handlers and the start methods depend on show
     * having run first.
     */
    ComputerMode selectedMode;
    /**
     * Loading indicator, built hidden in show and made visible by prepareGame while assets load;
     * openGame hides it again.
     */
    private Image tokenImage;
    /**
     * Readiness flags written by the asset callbacks. openGame runs only when dice, sound and
     * board are all true at once.
     */
    boolean diceLoaded;
    boolean soundLoaded;
    boolean boardLoaded;

    public SelectOfflineScreen(LudoGame game, String reqScreenWidth) {
        super(game, reqScreenWidth);
    }

    @Override
    public void show () {
        super.show();

        game.analytics.setCurrentScreen(screenName);

        stage.addActor(Constants.createBackgroundImage());

        // The ad is shown only when platform services exist and the level check passes; its
        // callback resetTurnCounter clears Constants.level when the ad reports ready.
        if(game.getServices() != null && Constants.isLevelAboveSeven()) game.getServices().showAd(AdPlacement.HOME_SCREEN,SelectOfflineScreen::resetTurnCounter);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GameAssets.instance.boldFont;

        TextureRegion patch = GameAssets.instance.ludoUiAtlas.createSprite("topbar");

        Actor titleLabel;

        if(Constants.vsComputer) titleLabel = new Label("Computer", style);
        else titleLabel = new Label("Local", style);

        // A nine-patch with 2-unit borders lets the topbar sprite stretch to the full screen width
        // while keeping its edges intact.
        NinePatch ninePatch = new NinePatch(patch,2,2,2,2);
        Actor backPatch = new Image(ninePatch);
        backPatch.setSize(GameConfig.scaleX,backPatch.getHeight());
        // Anchored by its top-left corner 15 scaled units below the top of the screen, so the bar
        // hangs down from that point.
        backPatch.setPosition(0,GameConfig.scaleY-Constants.scaleByHeight(15), Align.topLeft);

        Actor backIcon = new Image(GameAssets.instance.ludoUiAtlas.createSprite("back_action"));
        backIcon.setHeight(backPatch.getHeight());
        // The back icon takes the bar's height and is centred vertically on it; its width stays at
        // the sprite's own width.
        backIcon.setPosition(0,backPatch.getY(Align.center)-backIcon.getHeight()/2);

        // The title starts 10 units to the right of the back icon and is centred on the bar's
        // vertical middle.
        titleLabel.setPosition(backIcon.getX(Align.right)+10,backPatch.getY(Align.center)-titleLabel.getHeight()/2);

        stage.addActor(backPatch);
        stage.addActor(backIcon);
        stage.addActor(titleLabel);

        // Only the back icon reacts to taps, not the rest of the bar.
        backIcon.addListener(new ActionClickListener(backIcon, SelectOfflineScreen.this::onBackClicked));

        // previousElement holds the bottom Y of the last row placed. Each later section places
        // itself below this value, so the sections stack downward and move up when an optional
        // block is left out.
        float previousElement = backPatch.getY(Align.bottom);

        if(Constants.vsComputer) {

            Actor selectOfflineLevelLabel = new Image(GameAssets.instance.ludoUiAtlas.createSprite("selectlevel"));
            // Centred horizontally with its top edge 120 scaled units below the previous element:
            // y = previous - (gap + height) puts the bottom at that point minus its own height.
            selectOfflineLevelLabel.setPosition(GameConfig.scaleX / 2 - selectOfflineLevelLabel.getWidth() / 2, previousElement - (Constants.scaleByHeight(120) + selectOfflineLevelLabel.getHeight()));
            stage.addActor(selectOfflineLevelLabel);

            ImageButton easyBtn = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "easy"));
            // These names are the lookup keys used by refreshDifficultyButtons; a button renamed
            // here would stop being checked or unchecked.
            easyBtn.setName("easyButton");
            // Easy is centred at a quarter of the width and normal at three quarters on the same
            // row, and hard is centred below them. With scaleX 720 the centres are 180, 540 and
            // 360.
            easyBtn.setPosition(GameConfig.scaleX / 4 - easyBtn.getWidth() / 2, selectOfflineLevelLabel.getY(Align.bottom) - (Constants.scaleByHeight(40) + easyBtn.getHeight()));
            stage.addActor(easyBtn);
            // A Table-based button ignores scale and rotation unless transform is enabled, so this
            // is needed for any scale or rotate action run on it.
            easyBtn.setTransform(true);
            easyBtn.addListener(new ActionClickListener(easyBtn, SelectOfflineScreen.this::onEasyClicked));

            ImageButton normalBtn = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "normal"));
            normalBtn.setName("normalButton");
            normalBtn.setPosition((3 * GameConfig.scaleX) / 4 - normalBtn.getWidth() / 2, easyBtn.getY(Align.bottom));
            stage.addActor(normalBtn);
            normalBtn.setTransform(true);
            normalBtn.addListener(new ActionClickListener(normalBtn, SelectOfflineScreen.this::onNormalClicked));

            ImageButton hardBtn = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "hard"));
            hardBtn.setName("hardButton");
            hardBtn.setPosition(GameConfig.scaleX / 2 - hardBtn.getWidth() / 2, normalBtn.getY(Align.bottom) - (Constants.scaleByHeight(40) + normalBtn.getHeight()));
            stage.addActor(hardBtn);
            hardBtn.setTransform(true);
            hardBtn.addListener(new ActionClickListener(hardBtn, SelectOfflineScreen.this::onHardClicked));

            // The player section is placed below the hard button, the lowest difficulty row.
            previousElement = hardBtn.getY(Align.bottom);
        }

        Actor selectPlayerLabel = new Image(GameAssets.instance.ludoUiAtlas.createSprite("stripselectpp"));
        // Placed 120 scaled units below whichever came last: the difficulty block against the
        // computer, or the top bar for local play.
        selectPlayerLabel.setPosition(GameConfig.scaleX / 2 - selectPlayerLabel.getWidth() / 2, previousElement - (Constants.scaleByHeight(120) + selectPlayerLabel.getHeight()));
        stage.addActor(selectPlayerLabel);

        ImageButton two_player_icon = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player2selecticon"));
        two_player_icon.setName("select2Player");
        two_player_icon.setPosition(GameConfig.scaleX / 4 - two_player_icon.getWidth() / 2, selectPlayerLabel.getY(Align.bottom) - (Constants.scaleByHeight(40) + two_player_icon.getHeight()));
        // The two-player icon scales and rotates around its centre instead of its bottom-left
        // corner.
        two_player_icon.setOrigin(Align.center);
        two_player_icon.setTransform(true);
        two_player_icon.addListener(new ActionClickListener(two_player_icon, SelectOfflineScreen.this::onTwoPlayersClicked));
        stage.addActor(two_player_icon);

        ImageButton four_player_icon = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player4selecticon"));
        four_player_icon.setName("select4Player");
        four_player_icon.setPosition((3 * GameConfig.scaleX) / 4 - four_player_icon.getWidth() / 2, two_player_icon.getY(Align.bottom));
        stage.addActor(four_player_icon);
        four_player_icon.setTransform(true);
        four_player_icon.addListener(new ActionClickListener(four_player_icon, SelectOfflineScreen.this::onFourPlayersClicked));

        // The two and four player icons share one row. For local play the three-player row below
        // overwrites this value.
        previousElement = two_player_icon.getY(Align.bottom);

        // Three players are offered only in local multiplayer, so in computer mode no actor named
        // select3Player exists.
        if (!Constants.vsComputer) {
            ImageButton three_player_icon = new ImageButton(ButtonStyles.createSideImageButtonStyle("select_check", "player3selecticon"));
            three_player_icon.setName("select3Player");
            three_player_icon.setPosition(GameConfig.scaleX / 2 - three_player_icon.getWidth() / 2, two_player_icon.getY(Align.bottom) - (Constants.scaleByHeight(40) + three_player_icon.getHeight()));
            stage.addActor(three_player_icon);
            three_player_icon.setTransform(true);
            three_player_icon.addListener(new ActionClickListener(three_player_icon, SelectOfflineScreen.this::onThreePlayersClicked));
            previousElement = three_player_icon.getY(Align.bottom);
        }


        Actor selectColorLabel = new Image(GameAssets.instance.ludoUiAtlas.createSprite("selectcolor"));
        // The colour header uses a 130-unit gap instead of the 120 used by the other headers.
        selectColorLabel.setPosition(GameConfig.scaleX / 2 - selectColorLabel.getWidth() / 2, previousElement - (Constants.scaleByHeight(130) + selectColorLabel.getHeight()));
        stage.addActor(selectColorLabel);

        ImageButton redButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check","selectcolor_red"));
        redButton.setName("selectRedColor");
        // The width is split into quarters and each colour is centred in its own quarter at
        // i*scaleX/4 + scaleX/8. With scaleX 720 that gives 90, 270, 450 and 630 for red, green,
        // yellow and blue.
        redButton.setPosition(GameConfig.scaleX/4/2 - redButton.getWidth()/2,selectColorLabel.getY(Align.bottom) - (Constants.scaleByHeight(40)+redButton.getHeight()));
        stage.addActor(redButton);
        redButton.setTransform(true);
        redButton.addListener(new ActionClickListener(redButton, SelectOfflineScreen.this::onRedClicked));

        ImageButton greenButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check","selectcolor_green"));
        greenButton.setName("selectGreenColor");
        greenButton.setPosition(GameConfig.scaleX/4 + GameConfig.scaleX/4/2 - greenButton.getWidth()/2,redButton.getY(Align.bottom));
        stage.addActor(greenButton);
        greenButton.setTransform(true);
        greenButton.addListener(new ActionClickListener(greenButton, SelectOfflineScreen.this::onGreenClicked));

        ImageButton yellowButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check","selectcolor_yellow"));
        yellowButton.setName("selectYellowColor");
        yellowButton.setPosition(2*GameConfig.scaleX/4 + GameConfig.scaleX/4/2 - yellowButton.getWidth()/2,redButton.getY(Align.bottom));
        stage.addActor(yellowButton);
        yellowButton.setTransform(true);
        yellowButton.addListener(new ActionClickListener(yellowButton, SelectOfflineScreen.this::onYellowClicked));

        ImageButton blueButton = new ImageButton(ButtonStyles.createTopImageButtonStyle("select_check","selectcolor_blue"));
        blueButton.setName("selectBlueColor");
        blueButton.setPosition(3*GameConfig.scaleX/4 + GameConfig.scaleX/4/2 - blueButton.getWidth()/2,redButton.getY(Align.bottom));
        stage.addActor(blueButton);
        blueButton.setTransform(true);
        blueButton.addListener(new ActionClickListener(blueButton, SelectOfflineScreen.this::onBlueClicked));

        // The gap above Start depends on the mode: 90 scaled units against the computer, 130 for
        // local play.
        if(Constants.vsComputer) previousElement = blueButton.getY(Align.bottom) - Constants.scaleByHeight(90);
        else previousElement = blueButton.getY(Align.bottom) - Constants.scaleByHeight(130);

        Actor playInComputerBtn = new Image(GameAssets.instance.ludoUiAtlas.createSprite("start"));
        // Start is enlarged 1.4 times and its origin is centred, so the attention action animates
        // it around its middle.
        playInComputerBtn.setSize(playInComputerBtn.getWidth()*1.4f,playInComputerBtn.getHeight()*1.4f);
        playInComputerBtn.setPosition(GameConfig.scaleX/2 - playInComputerBtn.getWidth()/2,previousElement-playInComputerBtn.getHeight());
        playInComputerBtn.setOrigin(Align.center);
        stage.addActor(playInComputerBtn);
        playInComputerBtn.addListener(new ActionClickListener(playInComputerBtn, SelectOfflineScreen.this::onStartClicked));

        playInComputerBtn.addAction(ActionFactory.attentionAction(5,8));

        tokenImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("token_move_avail"));
        // The token is drawn four times its sprite size, centred on the screen, with the loading
        // action already attached so it animates as soon as it is shown.
        tokenImage.setSize(tokenImage.getWidth()*4,tokenImage.getHeight()*4);
        tokenImage.setPosition(GameConfig.scaleX/2-tokenImage.getWidth()/2,GameConfig.scaleY/2-tokenImage.getHeight()/2);
        tokenImage.setOrigin(Align.center);
        tokenImage.addAction(ActionFactory.loadingAction());
        stage.addActor(tokenImage);
        tokenImage.setVisible(false);

        // The saved mode is read only after every button exists, because the refresh methods find
        // buttons by name and would find none earlier. Difficulty is refreshed only against the
        // computer, the only case where those buttons are added.
        if(Constants.vsComputer) {
            selectedMode = game.getPreferences().getComputerMode();
            refreshDifficultyButtons(selectedMode.getDifficulty());
        }else {
            selectedMode = game.getPreferences().getLocalMultiMode();
        }

        refreshColorButtons(selectedMode.getColor());
        // Each refresh unchecks the whole row first. The null checks skip buttons that were never
        // added, such as the three-player icon in computer mode.
        refreshPlayerButtons(selectedMode.getPlayer());
    }

    /**
     * Ad callback: the turn counter in Constants.level returns to zero only when the ad reports
     * true.
     */
    private static void resetTurnCounter(Boolean ready) {
        if(ready) Constants.level = 0;
    }

    private void onBackClicked() {
        // Navigation happens before logging, so the back event is logged after transitionTo has
        // been requested.
        handleBack();
        game.analytics.logEvent("SelectOffline.onBack");
    }

    private void onYellowClicked() {
        applyColor(ComputerMode.COLOR.YELLOW);

        game.analytics.logEvent("SelectOffline.YELLOW");
    }

    private void onBlueClicked() {
        applyColor(ComputerMode.COLOR.BLUE);

        game.analytics.logEvent("SelectOffline.BLUE");
    }

    private void onStartClicked() {
        // In both branches the mode is saved before the game starts, so the next show restores
        // this choice. The computer path goes through the one-token-out dialog, and the local path
        // builds players immediately.
        if(Constants.vsComputer){
            game.getPreferences().setComputerMode(selectedMode);
            showOneTokenOutDialog();

            game.analytics.logEvent("SelectOffline.Play.Computer");
        }else {
            game.getPreferences().setLocalMultiMode(selectedMode);
            startLocalGame();

            game.analytics.logEvent("SelectOffline.Play.Local");
        }

        // The whole mode is serialised to JSON with libGDX Json and sent as analytics data after
        // either branch.
        game.analytics.logData(new Json().toJson(selectedMode));
    }

    private void onEasyClicked() {
        applyDifficulty(ComputerMode.Difficulty.EASY);

        game.analytics.logEvent("SelectOffline.EASY");
    }

    private void onNormalClicked() {
        applyDifficulty(ComputerMode.Difficulty.NORMAL);

        game.analytics.logEvent("SelectOffline.NORMAL");
    }

    private void onHardClicked() {
        applyDifficulty(ComputerMode.Difficulty.HARD);

        game.analytics.logEvent("SelectOffline.HARD");
    }

    private void onTwoPlayersClicked() {
        applyPlayerCount(ComputerMode.Player.TWO_PLAYER);

        game.analytics.logEvent("SelectOffline.TWO_PLAYER");
    }

    private void onFourPlayersClicked() {
        applyPlayerCount(ComputerMode.Player.FOUR_PLAYER);

        game.analytics.logEvent("SelectOffline.FOUR_PLAYER");
    }

    private void onThreePlayersClicked() {
        applyPlayerCount(ComputerMode.Player.THREE_PLAYER);

        game.analytics.logEvent("SelectOffline.THREE_PLAYER");
    }

    private void onRedClicked() {
        applyColor(ComputerMode.COLOR.RED);

        game.analytics.logEvent("SelectOffline.RED");
    }

    private void onGreenClicked() {
        applyColor(ComputerMode.COLOR.GREEN);

        game.analytics.logEvent("SelectOffline.GREEN");
    }

    /**
     * The three asset callbacks share one pattern: store the reported value, then open the game
     * only if all three flags are true. For example, if dice and sound report true and the board
     * has not yet reported, nothing opens until the board callback arrives with true. A false
     * report leaves its flag false.
     */
    private void onDiceLoaded(PlayerDetails[] details ,Boolean isReady) {
        diceLoaded = isReady;
        if(diceLoaded && soundLoaded && boardLoaded) openGame(details);
    }

    private void onSoundLoaded(PlayerDetails[] details,Boolean isReady) {
        soundLoaded = isReady;
        if(diceLoaded && soundLoaded && boardLoaded) openGame(details);
    }

    private void onBoardLoaded(PlayerDetails[] details, Boolean isReady) {
        boardLoaded = isReady;
        if(diceLoaded && soundLoaded && boardLoaded) openGame(details);
    }

    /**
     * Take care of setting properties to selectedMode and update buttons appropriately
     * @param difficulty computer difficulty to set
     */
    private void applyDifficulty(ComputerMode.Difficulty difficulty) {
        // The mode is written first and the buttons are then refreshed from the value read back,
        // so the checked button shows what the mode actually holds.
        selectedMode.setDifficulty(difficulty);
        refreshDifficultyButtons(selectedMode.getDifficulty());
    }

    /**
     * Same write-then-refresh pattern for colour.
     */
    private void applyColor(ComputerMode.COLOR color) {
        selectedMode.setColor(color);
        refreshColorButtons(selectedMode.getColor());
    }

    /**
     * Same write-then-refresh pattern for player count.
     */
    private void applyPlayerCount(final ComputerMode.Player player) {
        selectedMode.setPlayer(player);
        refreshPlayerButtons(selectedMode.getPlayer());
    }

    /**
     * Updates color buttons to reflect the chosen value inside {@link ComputerMode}
     * @param color chosen color
     */
    private void refreshColorButtons(final ComputerMode.COLOR color) {

        // All four colour buttons are unchecked before one is checked, so only the chosen colour
        // remains checked.
        Button selectRed = (ImageButton) findActor("selectRedColor");
        if (selectRed != null)
            selectRed.setChecked(false);
        Button selectgreen = (ImageButton) findActor("selectGreenColor");
        if (selectgreen != null)
            selectgreen.setChecked(false);
        Button selectyellow = (ImageButton) findActor("selectYellowColor");
        if (selectyellow != null)
            selectyellow.setChecked(false);
        Button selectblue = (ImageButton) findActor("selectBlueColor");
        if (selectblue != null)
            selectblue.setChecked(false);

        // GREEN, YELLOW and BLUE map to their own buttons; RED and any other value fall to the
        // default branch and check red.
        switch (color) {
            case GREEN:
                selectgreen.setChecked(true);
                break;

            case YELLOW:
                selectyellow.setChecked(true);
                break;
            case BLUE:
                selectblue.setChecked(true);
                break;
            default:
                selectRed.setChecked(true);
                break;
        }
    }

    private void refreshDifficultyButtons(final ComputerMode.Difficulty difficulty) {
        Button btnEasyLevel = (ImageButton) findActor("easyButton");
        if (btnEasyLevel != null)
            btnEasyLevel.setChecked(false);
        Button btnNormalLevel = (ImageButton) findActor("normalButton");
        if (btnNormalLevel != null)
            btnNormalLevel.setChecked(false);
        Button btnHardLevel = (ImageButton) findActor("hardButton");
        if (btnHardLevel != null)
            btnHardLevel.setChecked(false);

        // The switch has no default, so a difficulty outside these three leaves every difficulty
        // button unchecked.
        switch (difficulty) {
            case EASY:
                btnEasyLevel.setChecked(true);
                break;
            case NORMAL:
                btnNormalLevel.setChecked(true);
                break;

            case HARD:
                btnHardLevel.setChecked(true);
                break;
        }
    }

    private void refreshPlayerButtons(final ComputerMode.Player player) {
        Button btn2Player = (ImageButton) findActor("select2Player");
        if (btn2Player != null)
            btn2Player.setChecked(false);
        Button btn3Player = (ImageButton) findActor("select3Player");
        if (btn3Player != null)
            btn3Player.setChecked(false);
        Button btn4Player = (ImageButton) findActor("select4Player");
        if (btn4Player != null)
            btn4Player.setChecked(false);

        // Checks the button matching the count after the row has been cleared; a value outside the
        // three cases leaves all of them unchecked.
        switch (player) {
            case TWO_PLAYER:
                btn2Player.setChecked(true);
                break;
            case THREE_PLAYER:
                btn3Player.setChecked(true);
                break;
            case FOUR_PLAYER:
                btn4Player.setChecked(true);
                break;
        }
    }

    /**
     * Opens the TokenOutDialog before a computer game. Confirm asks the
     * services for the ONE_TOKEN_OUT reward, and the game starts with one token out only if that
     * request reports true. Cancel starts a normal game.
     */
    private void showOneTokenOutDialog(){

        // openPanel returns the dialog instance, and the listener is attached to it afterwards.
        TokenOutDialog dialog = openPanel(TokenOutDialog.class);

        dialog.setConfirmListener(new TokenOutDialog.ConfirmListener() {
            // Turns the reward outcome into the oneTokenOut flag: true starts the computer game
            // with one token out, false starts a normal one.
            private void handleResult(Boolean canYouCutThisToken) {
                if(canYouCutThisToken){
                    startComputerGame(true);
                }else {
                    startComputerGame(false);
                }
            }

            @Override
            public void onCancel() {
                startComputerGame(false);
            }

            @Override
            public void onConfirm() {
                // The game starts only when requestReward invokes handleResult, so nothing begins
                // until the services report back.
                game.getServices().requestReward(GameEvent.ONE_TOKEN_OUT, this::handleResult);
            }
        });
    }

    private void openGame(PlayerDetails[] details) {
        tokenImage.setVisible(false);

        // Players are handed over through the shared Constants.players field before the screen
        // changes.
        Constants.players = details;

        transitionTo(LudoGameScreen.class);
    }

    private void prepareGame(final PlayerDetails[] details,final String mode, boolean oneTokenOut) {
        // The loading token is made visible before the requests are made.
        tokenImage.setVisible(true);

        //load other actors and while completing moving to play screen

        GameAssets.instance.requestDiceLoad(isLoaded -> onDiceLoaded(details,isLoaded));

        //load soundfiles
        GameAssets.instance.requestGameSounds(isLoaded -> onSoundLoaded(details,isLoaded));

        //check for boardasset
        if (Objects.equals(PreferenceHelper.getInstance().getSelectedKey(), "default")) {
            // The board is requested only when the selected key equals "default"; Objects.equals
            // treats a null key as not equal. For any other key the board flag is set true without
            // a request.
            GameAssets.instance.requestDefaultBoard(isLoaded -> onBoardLoaded(details,isLoaded));
        }else {
            boardLoaded = true;
        }

    }

    void startLocalGame() {

        // Starts as an empty array. If building the players throws, a long toast shows the
        // exception message and this empty array is what reaches launchGame.
        PlayerDetails[] details = new PlayerDetails[0];

        try {

            // Two players use the two-seat turn order built from the chosen colour, with order[0]
            // as Player 1.
            if (Constants.getPlayerCount(selectedMode) == 2) {
                PlayerDetails.PlColor[] order = Constants.getTurnOrder(2, Constants.computerModeToColor(selectedMode));
                details = new PlayerDetails[]{
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[0], "Player" + " 1", Constants.getTokenRegion(order[0])),
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[1], "Player" + " 2", Constants.getTokenRegion(order[1]))
                };
                // Logged through platform services, separately from the analytics events in the
                // click handlers.
                game.getServices().logEvent("LocalMulti2PlayerPlay", "ComputerModeScreen.onLocalMultiplayerPlayBtnClick.2");
            } else if(Constants.getPlayerCount(selectedMode) == 3) {

                // Three players take the first three entries of the four-seat turn order.
                PlayerDetails.PlColor[] order = Constants.getTurnOrder(4, Constants.computerModeToColor(selectedMode));
                details = new PlayerDetails[] {
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[0], "Player" + " 1", Constants.getTokenRegion(order[0])),
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[1], "Player" + " 2", Constants.getTokenRegion(order[1])),
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[2], "Player" + " 3", Constants.getTokenRegion(order[2]))
                };
                game.getServices().logEvent("LocalMulti3PlayerPlay", "ComputerModeScreen.onLocalMultiplayerPlayBtnClick.3");
            }else {
                // Any count other than two or three gets all four seats of the four-seat order.
                PlayerDetails.PlColor[] order = Constants.getTurnOrder(4, Constants.computerModeToColor(selectedMode));
                details = new PlayerDetails[]{
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[0], "Player" + " 1", Constants.getTokenRegion(order[0])),
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[1], "Player" + " 2", Constants.getTokenRegion(order[1])),
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[2], "Player" + " 3", Constants.getTokenRegion(order[2])),
                        new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[3], "Player" + " 4", Constants.getTokenRegion(order[3]))
                };
                game.getServices().logEvent("LocalMulti4PlayerPlay", "ComputerModeScreen.onLocalMultiplayerPlayBtnClick.4");
            }

        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast("OnLocalButtonPLay", "ComputerModeScreen.onLocalMultiplayerPlayBtnClick.exception:" + e.getMessage());
        }
        launchGame(details,"LocalMultiplayerGame");
    }

    @Override
    public boolean handleBack() {
        // The base class decides whether back is handled here; only when it returns true does the
        // screen move to MenuScreen. The method returns false in every case.
        if(super.handleBack()) {
            transitionTo(MenuScreen.class);
        }
        return false;
    }
    void startComputerGame(boolean oneTokenOut) {
        PlayerDetails[] details;

        // Two players pair the human at order[0] with one computer. Any other count builds four
        // seats: the human first, then three numbered computers. Every player receives the same
        // oneTokenOut value.
        if (Constants.getPlayerCount(selectedMode) == 2) {
            PlayerDetails.PlColor[] order = Constants.getTurnOrder(2, Constants.computerModeToColor(selectedMode));
            details = new PlayerDetails[]{
                    new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[0], "You", Constants.getTokenRegion(order[0]),oneTokenOut),
                    new PlayerDetails(PlayerDetails.PLtype.COMPUTER, order[1], "Computer", Constants.getTokenRegion(order[1]),oneTokenOut)
            };
        } else {
            PlayerDetails.PlColor[] order = Constants.getTurnOrder(4, Constants.computerModeToColor(selectedMode));
            details = new PlayerDetails[]{
                    new PlayerDetails(PlayerDetails.PLtype.HUMAN, order[0], "You", Constants.getTokenRegion(order[0]),oneTokenOut),
                    new PlayerDetails(PlayerDetails.PLtype.COMPUTER, order[1], "Computer" + " 1", Constants.getTokenRegion(order[1]),oneTokenOut),
                    new PlayerDetails(PlayerDetails.PLtype.COMPUTER, order[2], "Computer" + " 2", Constants.getTokenRegion(order[2]),oneTokenOut),
                    new PlayerDetails(PlayerDetails.PLtype.COMPUTER, order[3], "Computer" + " 3", Constants.getTokenRegion(order[3]),oneTokenOut)
            };
        }

        // The source label passed here only reaches prepareGame's mode argument.
        launchGame(details, "ComputerGame");
    }
    
    /**
     * Forwards to prepareGame with startSource as the mode and false as its oneTokenOut argument.
     * The one-token-out choice for computer games travels inside each PlayerDetails.
     */
    private void launchGame(PlayerDetails[] details, String startSource) {

        prepareGame(details,startSource,false);
    }

}
