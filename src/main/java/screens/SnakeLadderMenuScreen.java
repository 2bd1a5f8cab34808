/*
 * Builds and runs the snake-and-ladder main menu. show() lays out stage actors from the top down
 * using one shared spacing, and wires each tappable actor to a handler that logs analytics and
 * then checks login, shows a toast, opens a panel or changes screen. A one-second countdown task
 * copies ScheduleTimer's remaining time into the collect label. When that time has run out,
 * tapping the collect area opens a spin wheel whose result goes through the reward dialog, and
 * that dialog launches coins that fly to the coin icon's centre. The back button and the bottom
 * logo both request the default background before moving to MenuScreen.
 */
package screens;

import app.ads.AdPlacement;
import app.ads.GameEvent;
import actions.ActionFactory;
import app.common.ButtonStyles;
import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.PlayerColors;
import app.common.ProfileImageLoader;
import app.common.ScheduleTimer;
import app.common.ToastHelper;
import app.game.LudoGame;
import ui.CoinImage;
import app.ui.MenuButton;
import app.ui.dialog.RewardDialog;
import app.ui.dialog.SettingsDialog;
import app.ui.dialog.UserProfileScreen;
import app.ui.dialog.WheelSpinDialog;
import listeners.ActionClickListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.UserProfile;

import java.util.Calendar;
import java.util.Random;

public class SnakeLadderMenuScreen extends BaseScreen {

    /**
     * Also passed to logScreen in show(), so debug builds report the screen under a name with a
     * test suffix.
     */
    private static final String TAG = "SnakeNLadderMenu" + (LudoGame.DEBUG_ENABLED ? "test" : "");

    /**
     * The single repeating task that ticks the collect countdown; it is null when none is
     * scheduled, and cancelCountdown keeps it that way after cancelling.
     */
    private Timer.Task countdownTask;
    /**
     * Whole seconds still to wait. startCountdown seeds it from ScheduleTimer, and each tick
     * decrements it before the label is refreshed.
     */
    int secondsLeft;
    private Label collectLabel;
    /**
     * Centre of the coin icon beside the coin balance, recorded in show(); spawnCoins flies every
     * coin to this point.
     */
    private float coinX, coinY;
    private Image logoImage;
    private Image glowImage;
    private Image tokenMoveIcon;
    /**
     * Set from the moment a reward is reported until the reward dialog launches its coins or is
     * dismissed; while it is set, showRewardDialog skips reportReward.
     */
    boolean moveInProgress;
    /**
     * The current spin wheel panel, dismissed and replaced whenever startRollIfReady opens a new
     * one.
     */
    private WheelSpinDialog coinCollectDialog;
    RewardDialog rewardDialog;

    public SnakeLadderMenuScreen(LudoGame ludoGame, String text) {
        super(ludoGame, text);
    }


    /**
     * Can be called repeatedly, because clearing the field after cancel means a later call finds
     * null and does nothing.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Stops the countdown so the timer no longer writes to collectLabel while the screen is
        // hidden; show() starts a fresh one.
        cancelCountdown();
    }

    /**
     * Below 1000 the number is printed as is. Otherwise exp is the power of 1000 below the value
     * and picks the suffix letter: 1500 gives log(1500)/log(1000) ≈ 1.06, so exp is 1 and the
     * result is "1.5 k"; 2500000 gives exp 2 and "2.5 M".
     */
    private String formatCoins(long coins) {
        if (coins < 1000) {
            return "" + coins;
        }
        int exp = (int) (Math.log(coins) / Math.log(1000));
        return String.format("%.1f %c", coins /
                Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * Puts 35 coins at the launch point on the hidden overlay, raised above the other actors. The
     * first five fly at once with their random delay, and the rest first wait half that delay
     * through a stage action, so the burst arrives staggered. Each delay lies in [0.5, 1.5)
     * seconds; a delay of 0.8 gives a 0.4 s wait, then flyTo with 0.8.
     */
    private void spawnCoins(float startX, float startY) {
        Random random = new Random();
        hiddenLayer.setVisible(true);
        hiddenLayer.setZIndex(Integer.MAX_VALUE);

        for (int i = 0; i < 35; i++) {
            CoinImage coin = new CoinImage();
            // Subtracting half the coin size puts the coin's centre, not its corner, on the launch
            // point; the same offset is applied to the target.
            coin.setPosition(startX - coin.getWidth() / 2.0f, startY - coin.getHeight() / 2.0f);
            hiddenLayer.addActor(coin);

            float delay = random.nextFloat() + 0.5f;

            if (i < 5) {
                coin.flyTo(coinX - coin.getWidth() / 2, coinY - coin.getHeight() / 2, delay);
            } else {
                // Add delay before starting movement
                stage.addAction(Actions.sequence(
                        Actions.delay(delay / 2),
                        Actions.run(() -> moveCoin(coin, delay))
                ));

            }
        }

        GameAssets.SoundPlayer.playSound("coin_flip");
    }

    private void moveCoin(CoinImage coin, float delay) {
        coin.flyTo(coinX - coin.getWidth() / 2, coinY - coin.getHeight() / 2, delay);
    }

    /**
     * Shows the loading icon over the menu while the default background is requested
     * asynchronously.
     */
    private void showTokenMoveAvailable() {
        if (tokenMoveIcon != null) tokenMoveIcon.setVisible(true);

        GameAssets.instance.requestDefaultBg(this::onTokenMoveAccepted);
    }

    /**
     * Hides the loading icon and moves to MenuScreen whatever Boolean the background request
     * answers with.
     */
    private void onTokenMoveAccepted(Boolean accepted) {
        if (tokenMoveIcon != null) tokenMoveIcon.setVisible(false);

        transitionTo(MenuScreen.class);
    }

    /**
     * Spin wheel callback that shows the won amount as a non-daily reward. startCountdown comes
     * after the schedule calls so that it reads the remaining time as they leave it, and the label
     * then shows the new wait instead of "Collect".
     */
    private void onSpinResult(int reward) {
        showRewardDialog(reward, 0, false);
        ScheduleTimer.markCoinCollected();
        ScheduleTimer.startSchedule();

        startCountdown();
    }

    /**
     * Outcome of the home-screen ad shown in show(): a rewarded result resets Constants.level to
     * 0, and any other result loads another home-screen ad.
     */
    private void onHomeResult(Boolean rewarded) {
        if (rewarded) {
            Constants.level = 0;
        } else {
            game.getServices().loadAd(AdPlacement.HOME_SCREEN);
        }
    }

    private void onProfileClicked() {
        // When loggedIn is false this hands over to game.showLoginScreen() instead of opening the
        // panel. Several other handlers use the same gate.
        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }
        openPanel(UserProfileScreen.class);
    }

    private void onSettingsClicked() {
        showSettingsDialog();
    }

    private void onLogoClicked() {
        showTokenMoveAvailable();
    }

    /**
     * Clears vsComputer before the board is requested, so the flag already matches this button
     * when onLocalPlayConfirmed moves on to SnakeGameSelectionScreen.
     */
    private void onPlayLocalClicked() {
        game.analytics.logEvent("play_local_snake");
        game.analytics.logEventParam("PlayAsLocalSnake", "");
        Constants.vsComputer = false;
        promptPlayMode();
    }

    /**
     * Same path as onPlayLocalClicked, with vsComputer set to true.
     */
    private void onPlayComputerClicked() {
        game.analytics.logEvent("play_computer_snake");
        game.analytics.logEventParam("PlayAsComputerSnake", "");
        Constants.vsComputer = true;
        promptPlayMode();
    }

    /**
     * Handler for the bottom remove-ads icon; onRemoveAdTapped makes the same two calls for the
     * button beside the logo.
     */
    private void onRemoveAdsClicked() {
        game.getServices().removeAds();
        game.analytics.logEvent("MenuScreenSnake.removeAd");
    }

    /**
     * A logged-in player gets a rewarded video, and the 1000 coins are shown only if
     * onFreeCoinGranted receives true.
     */
    private void onAddCoinClicked() {
        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }

        game.analytics.logEvent("AddMoreCoin");
        requestFreeCoin();
    }

    private void onLeaderboardClicked() {
        game.analytics.logEvent("Leaderboard");
        // When getServices() returns null, the tap is only logged.
        if (null != game.getServices()) {
            game.getServices().showLeaderboard();
        }
    }

    /**
     * Both the collect box and the collect label lead here through the login gate; the wheel still
     * opens only if ScheduleTimer reports no time left.
     */
    private void onCollectBgClicked() {
        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }

        game.analytics.logEvent("CollectBg");
        startRollIfReady();
    }

    private void onCollectLabelClicked() {
        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }

        game.analytics.logEvent("CollectLabel");
        startRollIfReady();
    }

    private void onBackClicked() {
        game.analytics.logEvent("MenuScreen.onBack");

        handleBack();
    }

    private void onRemoveAdTapped() {
        game.analytics.logEvent("MenuScreenSnake.removeAd");
        game.getServices().removeAds();
    }

    /**
     * Never changes screen. Without internet a toast is shown and the checks continue. A logged-in
     * player gets onlineMode set to true and an "available soon" toast, and anyone else gets a
     * login toast followed by the login screen.
     */
    private void onPlayOnlineClicked() {
        game.analytics.logEvent("PlayOnline");
        game.analytics.logEventParam("PlayAsRandom", "");
        if (!Constants.internetAvailable) {
            showToast(stage.getRoot(), "You have no internet connection. Please connect to internet !");
        }
        if (Constants.loggedIn) {
            Constants.onlineMode = true;
            showToast(stage.getRoot(), "I will be available soon. Please try later !!!");
        } else {
            showToast(stage.getRoot(), "You have not logged. Please login !!!");
        }

        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }
    }

    /**
     * Same flow as onPlayOnlineClicked, except that a logged-in player gets onlineMode set to
     * false.
     */
    private void onPlayFriendsClicked() {
        game.analytics.logEvent("PlayFriends");
        game.analytics.logEventParam("PlayAsFriends", "");
        if (!Constants.internetAvailable) {
            showToast(stage.getRoot(), "You have no internet connection. Please connect to internet !");
        }

        if (Constants.loggedIn) {
            Constants.onlineMode = false;
            showToast(stage.getRoot(), "I will be available soon. Please try later !!!");
        } else {
            showToast(stage.getRoot(), "You have not logged. Please login !!!");
        }

        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }
    }


    /**
     * Callback of the snake board request; a false answer leaves the menu as it is.
     */
    private void onLocalPlayConfirmed(Boolean accepted) {
        if (accepted) {
            transitionTo(SnakeGameSelectionScreen.class);
        }
    }


    /**
     * Does nothing unless both the name and the picture are present. The actors are found by the
     * names show() gives them, so this relies on show() having run. A verified profile gets a tick
     * icon at the bottom-left corner of the profile image.
     */
    public void updateProfileUi(UserProfile profile) {
        Gdx.app.log(TAG, "updateUserProfile::" + profile.toString());
        if (profile.getN() != null && profile.getP() != null) {
            Image profileImage = findActor("playerProfileImage");
            Label name = findActor("playerName");
            name.getX(Align.center);
            name.setText(profile.getN().trim());
            name.layout();
            name.setAlignment(Align.center);
            ProfileImageLoader.updateMyProfileImage(profile.getP(), profileImage);
            if (profile.isV) {
                Actor verifiedTick = Constants.loadIcon("verified_tick");
                verifiedTick.setPosition(profileImage.getX(Align.left), profileImage.getY(Align.bottom));
                stage.addActor(verifiedTick);
            }
        }
    }

    public void updateStatsUi(LudoStatisticsFirestore statistics) {

        // Returns early when there is no coin data; otherwise the total coin count goes through
        // formatCoins, so 1500 is shown as "1.5 k".
        if (statistics == null || statistics.getC() == null) {
            return;
        }
        Label coin = findActor("playerCoinValue");
        Gdx.app.log(TAG, "updateUserStatsUi:coin::" + statistics.getC().getTc());
        coin.setText("" + formatCoins(statistics.getC().getTc()));

        if (statistics.getC().getD() != Calendar.getInstance().get(Calendar.DATE)) {
            if (Constants.vsComputer) {
            }
        }
    }

    /**
     * Handles the back button action.
     */
    @Override
    public boolean handleBack() {
        // When the base class accepts the back press, leaving goes through showTokenMoveAvailable
        // and ends in MenuScreen; false is returned in every case.
        if (super.handleBack()) {
            showTokenMoveAvailable();
        }
        return false;
    }

    void startRollIfReady() {
        // Runs only when the remaining time is zero or below. Any earlier wheel panel is dismissed
        // first so that at most one is held, and the spin result comes back through onSpinResult.
        if (ScheduleTimer.getRemainingTime() <= 0) {
            if (null != coinCollectDialog) {
                coinCollectDialog.dismiss();
                coinCollectDialog = null;
            }
            coinCollectDialog = openPanel(WheelSpinDialog.class);
            coinCollectDialog.setSpinListener(this::onSpinResult);
        }
    }

    @Override
    public void show() {
        super.show();
        // Unloads the snake background and board; promptPlayMode requests the board again once a
        // game mode is chosen.
        GameAssets.instance.unloadDefaultBg("snake");
        GameAssets.instance.unloadSnakeBoard();
        game.analytics.logScreen(TAG);
        ScheduleTimer.startSchedule();

        // Background
        Actor background = Constants.loadOptionalBackground();
        stage.addActor(background);

        // With services present, players above level seven see the home-screen ad now, with
        // onHomeResult handling its outcome; other players only have the ad loaded.
        if (this.game.getServices() != null && Constants.isLevelAboveSeven()) {
            this.game.getServices().showAd(AdPlacement.HOME_SCREEN, this::onHomeResult);
        } else if (this.game.getServices() != null) {
            this.game.getServices().loadAd(AdPlacement.HOME_SCREEN);
        }

        // Glow effect behind logo
        glowImage = new Image();
        float glowSize = Constants.scaleByHeight(200f);
        glowImage.setSize(glowSize, glowSize);

        // Profile UI
        Actor profileImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("profile_bg"));
        Actor name = new Label("Timepass Ludo", ButtonStyles.createLabelStyle(GameAssets.instance.defaultFont, PlayerColors.amber));
        TextButton leaderboard = new TextButton(GameAssets.instance.bundle.get("leaderboard"), ButtonStyles.createLeaderboardButtonStyle());

        // Logo setup
        logoImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("snakeladder_logo"));
        logoImage.setSize(logoImage.getWidth() * 0.8f, logoImage.getHeight() * 0.8f);

        // Menu Buttons
        MenuButton friendBtn = new MenuButton(GameAssets.instance.bundle.format("friends"), "onlinefriends", ButtonStyles.createTextButtonStyle(PlayerColors.green, "friends"));
        MenuButton computerBtn = new MenuButton(GameAssets.instance.bundle.format("computer"), "computerPlay", ButtonStyles.createTextButtonStyle(PlayerColors.red, "computer"));

        Image removeAdIcon = Constants.loadIcon("ads_free");

        // Vertical layout
        float elementHeight = profileImage.getHeight()
                + name.getHeight() + leaderboard.getHeight() + logoImage.getHeight() + friendBtn.getHeight()
                + computerBtn.getHeight() + removeAdIcon.getHeight();
        // The height left after the seven measured elements and a margin scaled from 180 is split
        // into seven gaps. With scaleY 1920, elements totalling 1200 and a margin of 180, spacing
        // is 540 / 7 ≈ 77.
        float spacing = GameConfig.scaleY - (elementHeight + Constants.scaleByHeight(180f));

        spacing /= 7.0f;

        // Profile Image
        profileImage.setName("playerProfileImage");
        // Elements are placed from the top down, each from the previous one's edge, so changing
        // one height or gap shifts everything below it.
        profileImage.setPosition(GameConfig.scaleX - (profileImage.getWidth() + Constants.scaleByHeight(100)),
                GameConfig.scaleY - (profileImage.getHeight() + spacing / 2));
        stage.addActor(profileImage);
        profileImage.addListener(new ActionClickListener(profileImage, this::onProfileClicked));

        // Name
        name.setName("playerName");
        name.setPosition(profileImage.getX(Align.center) - name.getWidth() / 2,
                profileImage.getY(Align.bottom) - (name.getHeight() + 10));
        stage.addActor(name);

        // Coin Display
        Actor coinBg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("coin_bg"));
        coinBg.setPosition(Constants.scaleByHeight(100), profileImage.getY(Align.center) - coinBg.getHeight() / 2);
        stage.addActor(coinBg);

        Actor coinImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("coin"));
        coinImage.setPosition(coinBg.getX() - coinImage.getWidth() / 2,
                coinBg.getY(Align.center) - coinImage.getHeight() / 2);
        // The coin's centre is read after it is positioned; spawnCoins uses it as the flight
        // target.
        coinX = coinImage.getX(Align.center);
        coinY = coinImage.getY(Align.center);
        stage.addActor(coinImage);

        Actor plusIcon = new Image(GameAssets.instance.ludoUiAtlas.findRegion("plus"));
        plusIcon.setOrigin(Align.center);
        plusIcon.setPosition(coinBg.getX(Align.right) - plusIcon.getWidth() / 2,
                coinBg.getY(Align.center) - plusIcon.getHeight() / 2);
        stage.addActor(plusIcon);

        plusIcon.addListener(new ActionClickListener(plusIcon, this::onAddCoinClicked));

        // The placeholder digits give the label a width for centring until updateStatsUi sets the
        // real balance.
        Label coinText = new Label("123654789", ButtonStyles.createLabelStyle(GameAssets.instance.defaultFont, PlayerColors.amber));
        coinText.setName("playerCoinValue");
        coinText.setPosition(coinBg.getX(Align.center) - coinText.getWidth() / 2,
                coinBg.getY(Align.center) - coinText.getHeight() / 2);
        coinText.setAlignment(Align.center);
        stage.addActor(coinText);

        // Leaderboard
        leaderboard.setPosition(GameConfig.scaleX - (leaderboard.getWidth() + Constants.scaleByHeight(100)),
                name.getY(Align.bottom) - (leaderboard.getHeight() + spacing));
        leaderboard.setTransform(true);
        stage.addActor(leaderboard);
        leaderboard.addListener(new ActionClickListener(leaderboard, this::onLeaderboardClicked));

        // Collect spin box
        Actor collectBox = new Image(GameAssets.instance.ludoUiAtlas.findRegion("collectbg"));
        collectBox.setPosition(coinBg.getX(), leaderboard.getY(Align.center) - collectBox.getHeight() / 2);
        stage.addActor(collectBox);
        collectBox.addListener(new ActionClickListener(collectBox, this::onCollectBgClicked));

        Image spinIcon = new Image(GameAssets.instance.ludoUiAtlas.findRegion("spin"));
        spinIcon.setPosition(collectBox.getX(Align.left) + 20 - spinIcon.getWidth() / 2,
                collectBox.getY(Align.center) - spinIcon.getHeight() / 2);
        spinIcon.setOrigin(Align.center);
        stage.addActor(spinIcon);
        ActionFactory.animateSpinIcon(spinIcon);

        collectLabel = new Label(GameAssets.instance.bundle.get("collect"), ButtonStyles.createLabelStyle(GameAssets.instance.defaultFont, PlayerColors.amber));
        collectLabel.setName("collectLabel");
        collectLabel.setPosition(spinIcon.getX(Align.right) + Constants.scaleByHeight(50),
                spinIcon.getY(Align.center) - collectLabel.getHeight() / 2);
        stage.addActor(collectLabel);
        collectLabel.addListener(new ActionClickListener(collectBox, this::onCollectLabelClicked));

        // Logo
        logoImage.setPosition(GameConfig.scaleX / 2.0f - logoImage.getWidth() / 2,
                leaderboard.getY(Align.bottom) - (logoImage.getHeight() + spacing));
        logoImage.setOrigin(Align.center);
        ActionFactory.animateLogo(logoImage);
        // The glow is added before the logo so the logo draws over it.
        glowImage.setPosition(logoImage.getX(Align.center) - glowImage.getWidth() / 2, logoImage.getY(Align.top));
        stage.addActor(glowImage);
        stage.addActor(logoImage);

        // Back Button
        Actor backButton = new Image(GameAssets.instance.ludoUiAtlas.findRegion("back"));
        // Centred halfway between the screen's left edge and the logo's left edge.
        backButton.setPosition(logoImage.getX(Align.left) / 2.0f - backButton.getWidth() / 2,
                logoImage.getY(Align.center) - backButton.getHeight() / 2);
        backButton.setOrigin(Align.center);
        stage.addActor(backButton);
        backButton.addListener(new ActionClickListener(backButton, this::onBackClicked));

        // Remove Ad Button
        Actor removeAdButton = new Image(removeAdIcon.getDrawable());
        // Centred between the logo's right edge and the screen's right edge.
        removeAdButton.setPosition(logoImage.getX(Align.right) + ((GameConfig.scaleX - logoImage.getX(Align.right)) / 2) - removeAdButton.getWidth() / 2,
                logoImage.getY(Align.center) - removeAdButton.getHeight() / 2);
        removeAdButton.setOrigin(Align.center);
        stage.addActor(removeAdButton);
        removeAdButton.addAction(ActionFactory.attentionAction(5, 10.0f));
        removeAdButton.addListener(new ActionClickListener(removeAdButton, this::onRemoveAdTapped));

        // Play Online Button
        MenuButton onlineBtn = new MenuButton(
                GameAssets.instance.bundle.get("online"),
                "onlinerandom",
                ButtonStyles.createTextButtonStyle(PlayerColors.purple, "online")
        );

        // The buttons form two columns at one quarter and three quarters of the width, and each
        // right-hand button copies the bottom of its left partner.
        onlineBtn.setPosition(GameConfig.scaleX / 4.0f - onlineBtn.getWidth() / 2, logoImage.getY(Align.bottom) - (onlineBtn.getHeight() + spacing));
        onlineBtn.setOrigin(Align.center);
        onlineBtn.setTransform(true);
        stage.addActor(onlineBtn);
        onlineBtn.addListener(new ActionClickListener(onlineBtn, this::onPlayOnlineClicked, true));

        // Play Friends Button
        friendBtn.setPosition(GameConfig.scaleX * 3.0f / 4.0f - friendBtn.getWidth() / 2, onlineBtn.getY(Align.bottom));
        friendBtn.setOrigin(Align.center);
        friendBtn.setTransform(true);
        stage.addActor(friendBtn);
        friendBtn.addListener(new ActionClickListener(friendBtn, this::onPlayFriendsClicked, true));

        // Local Button
        MenuButton localBtn = new MenuButton(
                GameAssets.instance.bundle.get("local"),
                "localMultiPlay",
                ButtonStyles.createTextButtonStyle(PlayerColors.orange, "snakeladder_offline")
        );

        localBtn.setPosition(GameConfig.scaleX / 4.0f - localBtn.getWidth() / 2, onlineBtn.getY(Align.bottom) - (localBtn.getHeight() + spacing));
        localBtn.setOrigin(Align.center);
        localBtn.setTransform(true);
        stage.addActor(localBtn);
        localBtn.addListener(new ActionClickListener(localBtn, this::onPlayLocalClicked, true));

        // Computer Button
        computerBtn.setPosition(GameConfig.scaleX * 3.0f / 4.0f - computerBtn.getWidth() / 2, localBtn.getY(Align.bottom));
        computerBtn.setOrigin(Align.center);
        computerBtn.setTransform(true);
        stage.addActor(computerBtn);
        computerBtn.addListener(new ActionClickListener(computerBtn, this::onPlayComputerClicked, true));

        // Remove Ad
        removeAdIcon.setPosition(GameConfig.scaleX / 4.0f - removeAdIcon.getWidth() / 2, localBtn.getY(Align.bottom) - (removeAdIcon.getHeight() + spacing));
        removeAdIcon.setOrigin(Align.center);
        stage.addActor(removeAdIcon);
        removeAdIcon.addListener(new ActionClickListener(removeAdIcon, this::onRemoveAdsClicked));
        removeAdIcon.addAction(ActionFactory.attentionAction(5, 8.0f));

        // Settings Button
        Actor settingsBtn = new Image(GameAssets.instance.ludoUiAtlas.findRegion("setting"));
        settingsBtn.setPosition(GameConfig.scaleX * 3.0f / 4.0f - settingsBtn.getWidth() / 2, removeAdIcon.getY(Align.center) - settingsBtn.getHeight() / 2);
        stage.addActor(settingsBtn);
        settingsBtn.addListener(new ActionClickListener(settingsBtn, this::onSettingsClicked));

        // Logo Image
        Actor logo = new Image(GameAssets.instance.ludoUiAtlas.findRegion("logo"));
        logo.setSize(logo.getWidth() * 0.6f, logo.getHeight() * 0.6f);

        logo.setPosition(GameConfig.scaleX / 2.0f - logo.getWidth() / 2,
                removeAdIcon.getY(Align.center) - logo.getHeight() / 2);
        logo.setOrigin(Align.center);
        stage.addActor(logo);
        logo.addListener(new ActionClickListener(logo, this::onLogoClicked));

        // Token Move Icon
        tokenMoveIcon = new Image(GameAssets.instance.ludoUiAtlas.findRegion("token_move_avail"));
        // Drawn at four times its region size and centred on the screen. It is added after the
        // other actors so it draws over them, and it stays hidden until showTokenMoveAvailable.
        tokenMoveIcon.setSize(tokenMoveIcon.getWidth() * 4f, tokenMoveIcon.getHeight() * 4.f);
        tokenMoveIcon.setPosition(GameConfig.scaleX / 2.0f - tokenMoveIcon.getWidth() / 2,
                GameConfig.scaleY / 2.0f - tokenMoveIcon.getHeight() / 2);
        tokenMoveIcon.setOrigin(Align.center);
        tokenMoveIcon.addAction(ActionFactory.loadingAction());
        stage.addActor(tokenMoveIcon);
        tokenMoveIcon.setVisible(false);

        // Countdown timer
        startCountdown();

        // Cached profile and statistics are applied here because the labels they fill exist only
        // from this point on.
        if (null != Constants.userProfile) {
            updateProfileUi(Constants.userProfile);
        }

        if (null != Constants.statistics) {
            updateStatsUi(Constants.statistics);
        }
    }

    /**
     * Runs on the tick that brings secondsLeft to zero or below. It stops the ticking, shows
     * "Collect" only when ScheduleTimer is scheduled, and resets the remaining time.
     */
    void onCountdownFinished() {
        cancelCountdown();
        if (ScheduleTimer.isScheduled()) {
            collectLabel.setText("Collect");
        }
        ScheduleTimer.resetRemainingTime();
    }

    void updateCountdownText() {
        // secondsLeft is multiplied back to milliseconds for formatDuration.
        String formatted = ScheduleTimer.formatDuration(secondsLeft * 1000);
        collectLabel.setText(formatted);
    }

    void requestFreeCoin() {
        // Without services no ad is requested and the tap has no effect.
        if (game.getServices() != null) {
            game.getServices().showRewardedAd(GameEvent.GET_FREE_COIN, this::onFreeCoinGranted);
        }
    }

    private void showDefaultReward() {
        // A fixed 1000-coin, non-daily reward for a watched video.
        showRewardDialog(1000, 0, false);
    }

    /**
     * The 1000-coin dialog opens only for a video watched to its reward.
     */
    private void onFreeCoinGranted(Boolean rewarded) {
        // Ensure we are on the main thread before updating stage.
        if (rewarded) Gdx.app.postRunnable(this::showDefaultReward);
    }

    public void startCountdown() {
        // This is cancelled first so that only one task ticks secondsLeft, even when show() and
        // onSpinResult both start a countdown.
        cancelCountdown();

        // Remaining milliseconds are truncated to whole seconds, so 65999 ms gives 65.
        int seconds = (int) (ScheduleTimer.getRemainingTime() / 1000);
        secondsLeft = seconds;

        // Each run decrements before it checks. schedule(task, 0, 1) runs the task at once and
        // then every second, so 65 seconds shows 64 straight away, and a remaining time under one
        // second finishes on the first run.
        countdownTask = new Timer.Task() {
            @Override
            public void run() {
                secondsLeft--;
                if (secondsLeft <= 0) {
                    onCountdownFinished();
                    return;
                }
                updateCountdownText();
            }
        };

        Timer.schedule(countdownTask, 0, 1);
    }

    void showRewardDialog(int amount, int day, boolean daily) {
        // Any open reward dialog is replaced. reportReward is skipped while moveInProgress is set,
        // so a report still waiting on its coins blocks a second report.
        if (null != rewardDialog) {
            rewardDialog.dismiss();
            rewardDialog = null;
        }

        if (null != game.getServices() && !moveInProgress) {
            game.getServices().reportReward(amount, day, daily);
            moveInProgress = true;
        }

        rewardDialog = openPanel(RewardDialog.class);
        rewardDialog.setDismissLocked(true);
        rewardDialog.setDaily(daily);
        rewardDialog.setRewardAmount(amount);
        rewardDialog.setListener(new RewardDialog.RewardListener() {

            @Override
            public void onCoinsLaunched(float startX, float startY, int coinMultiplier) {
                // Coins burst from the point the dialog reports, and clearing the flag lets the
                // next reward be reported.
                spawnCoins(startX, startY);
                moveInProgress = false;
            }

            @Override
            public void onDismissed() {
                rewardDialog = null;
                moveInProgress = false;
            }
        });
    }

    void showSettingsDialog() {
        // Any exception while the panel opens is shown as a long toast instead of propagating; the
        // route listener is handed this screen.
        try {
            game.analytics.logEvent("SettingIcon");
            SettingsDialog settings = openPanel(SettingsDialog.class);
            settings.setListener(new GameRouteListener(this));
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "showSettingsDialog:" + e.getMessage());
        }
    }

    private void promptPlayMode() {
        // Asks for the snake board asynchronously; onLocalPlayConfirmed moves on only when the
        // answer is true.
        GameAssets.instance.requestSnakeBoard(this::onLocalPlayConfirmed);
    }
}
