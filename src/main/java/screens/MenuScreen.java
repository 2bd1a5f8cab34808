/*
 * Builds the main menu of a Ludo game in show(): it lays out the profile, coin, leaderboard,
 * collect, logo and play-mode rows on the stage and wires each tappable actor through
 * ActionClickListener to a private handler. The handlers gate online and coin features on
 * Constants.loggedIn, set flags in Constants and switch screens with transitionTo. A repeating
 * Timer task counts down to the next coin collection. The wheel, daily bonus and free-coin paths
 * all end in showSpinDialog, whose close re-runs updateCoinDisplay to check for the daily bonus.
 * First-run players get a tutorial prompt that starts a four-player game once board, dice and
 * sound loads all report success, and hide() cancels the countdown.
 */
package screens;

import app.common.ButtonStyles;
import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.PlayerColors;
import app.common.PreferenceHelper;
import app.common.ProfileImageLoader;
import app.common.ScheduleTimer;
import app.common.ToastHelper;
import app.download.ImageDownloader;
import app.game.LudoGame;
import app.ui.dialog.GuestPromptDialog;
import app.ui.dialog.RewardDialog;
import app.ui.dialog.SettingsDialog;
import app.ui.dialog.ThemeSelectDialog;
import app.ui.dialog.UserProfileScreen;
import app.ui.dialog.WheelSpinDialog;

import ui.CoinImage;
import actions.ActionFactory;
import app.ads.AdPlacement;
import app.ads.GameEvent;
import types.DialogType;
import listeners.ActionClickListener;
import callbacks.ConfirmCallback;
import app.ui.MenuButton;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Align;
import com.nortavo.multiplayer.game.core.models.Coins;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.PlayerDetails;
import com.nortavo.multiplayer.game.core.models.PromoAdsHelper;
import com.nortavo.multiplayer.game.core.models.UserProfile;

import java.util.Calendar;
import java.util.Objects;
import java.util.Random;

public class MenuScreen extends BaseScreen {

    /**
     * When LudoGame.debugEnabled is set, the tag gains a "test" suffix, so logScreen in show()
     * reports a different screen name in debug builds.
     */
    private static final String TAG = MenuScreen.class.getSimpleName() + (LudoGame.debugEnabled ? "test" : "");


    /**
     * Shows either the countdown text written by updateCollectTimer or "Collect" once
     * onCollectReady runs; it is created in show(), so the timer methods need show() to have run
     * first.
     */
    private Label collectLabel;
    private Image logoImage;
    Random random = new Random();
    /**
     * The repeating countdown task; at most one is live because startCollectTimer cancels the
     * previous one through cancelDailyTimer before scheduling.
     */
    private Timer.Task dailyTimerTask;

    /**
     * Whole seconds left before coins can be collected, decremented by each tick of
     * dailyTimerTask.
     */
    int remainingSeconds;

    WheelSpinDialog dailyBonusDialog;
    /**
     * The open RewardDialog, or null; updateCoinDisplay offers the daily bonus only while this is
     * null.
     */
    RewardDialog spinDialog;
    private WheelSpinDialog coinCollectDialog;
    boolean spinShowing;
    private Image promoImage;
    private PromoAdsHelper promoAdsHelper;
    private Image tokenMoveImage;
    /**
     * Tutorial asset flags; launchGame runs when a load callback finds all three true. A load that
     * reports false leaves its flag false, so the tutorial game does not start.
     */
    boolean diceLoaded;
    boolean soundLoaded;
    boolean boardLoaded;
    /**
     * Stage centre of the coin icon, recorded in show(); each flying coin of playCoinFlyAnimation
     * ends centred here.
     */
    private float coinCenterX;
    private float coinCenterY;

    public MenuScreen(LudoGame game, String screenName) {
        super(game, screenName);
    }

    /**
     * Signed-in players open their profile panel; others go to the login screen.
     */
    private void onProfileClick() {
        if (Constants.loggedIn) {
            openPanel(UserProfileScreen.class);
        } else {
            game.showLoginScreen();
        }
    }

    private void onThemeClick() {
        game.analytics.logClick("MenuScreen.themeButton");
        openThemeDialog();
    }

    /**
     * The turn order for four players is built from RED; the human takes colors[0] as "You" and
     * three computer players take the rest. The tutorial is marked played before any asset loads,
     * so the prompt is not offered again even if loading never completes.
     */
    private void onTutorialYesClick() {
        game.getServices().logEvent("tutorialGameYes", "4 player");
        PreferenceHelper.getInstance().setTutPlayed(true);
        PlayerDetails.PlColor colors[] = Constants.getTurnOrder(4, PlayerDetails.PlColor.RED);
        PlayerDetails[] players = new PlayerDetails[]{
                new PlayerDetails(PlayerDetails.PLtype.HUMAN, colors[0], "You", Constants.getTokenRegion(colors[0]), true),
                new PlayerDetails(PlayerDetails.PLtype.COMPUTER, colors[1], "Computer" + " 1", Constants.getTokenRegion(colors[1]), true),
                new PlayerDetails(PlayerDetails.PLtype.COMPUTER, colors[2], "Computer" + " 2", Constants.getTokenRegion(colors[2]), true),
                new PlayerDetails(PlayerDetails.PLtype.COMPUTER, colors[3], "Computer" + " 3", Constants.getTokenRegion(colors[3]), true)
        };
        startTutorialGame(players);
    }

    /**
     * Declining also marks the tutorial played, so show() stops scheduling the prompt.
     */
    private void onTutorialNoClick() {
        PreferenceHelper.getInstance().setTutPlayed(true);
        game.getServices().logEvent("tutorialGameNo", "4 player");
    }

    private void onSettingsClick() {
        showSettingsDialog();
    }

    /**
     * Collecting needs an account; guests are sent to login without the click being logged.
     */
    private void onCollectLabelClick() {
        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }
        game.analytics.logClick("CollectLabel");
        showCoinCollect();
    }

    private void onLeaderboardClick() {
        game.analytics.logClick("Leaderboard");
        if (game.getServices() != null) {
            game.getServices().showLeaderboard();
        }
    }

    private void onRemoveAdsClick() {

        game.getServices().removeAds();
        game.analytics.logClick("remove_ad_menu_screen");
    }

    /**
     * The enlarged token image serves as a loading indicator while the snake background loads;
     * onMoveAnimationDone hides it and switches screens whatever the load result.
     */
    private void onSnakeLadderLogoClick() {

        if (tokenMoveImage != null) {
            tokenMoveImage.setVisible(true);
        }
        GameAssets.instance.requestSnakeBg(loaded -> onMoveAnimationDone(loaded));
    }

    private void onBackClick() {
        game.analytics.logClick("MenuScreen.onBack");
        handleBack();
    }

    private void onCollectBgClick() {
        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }
        game.analytics.logClick("CollectBg");
        showCoinCollect();
    }

    private void onPlayComputerClick() {
        game.analytics.logClick("PlayComputer");
        game.analytics.logEvent("PlayAsComputer", "");
        // vsComputer is the only state that differs from onPlayLocalClick; both open
        // SelectOfflineScreen.
        Constants.vsComputer = true;
        transitionTo(SelectOfflineScreen.class);
    }

    /**
     * Clears the flag set by onPlayComputerClick before opening the same SelectOfflineScreen.
     */
    private void onPlayLocalClick() {
        game.analytics.logClick("PlayLocal");
        game.analytics.logEvent("PlayAsLocal", "");
        Constants.vsComputer = false;
        transitionTo(SelectOfflineScreen.class);

    }

    /**
     * Guests are sent to login; signed-in players get a rewarded video whose result reaches
     * onFreeCoinResult.
     */
    private void onAddCoinClick() {
        if (!Constants.loggedIn) {
            game.showLoginScreen();
            return;
        }
        game.analytics.logClick("AddMoreCoin");
        openFreeCoinOffer();
    }

    /**
     * Follows the same flow as onPlayOnlineClick but sets Constants.onlineMode to false before
     * opening SelectOnlineScreen.
     */
    private void onPlayFriendsClick() {
        game.analytics.logClick("PlayFriends");
        game.analytics.logEvent("PlayAsFriends", "");
        if (!Constants.internetAvailable) {
            showToast(stage.getRoot(), "You have no internet connection. Please connect to internet !");
        }
        if (Constants.loggedIn) {
            Constants.onlineMode = false;
            transitionTo(SelectOnlineScreen.class);
        } else {
            showToast(stage.getRoot(), "You have not logged. Please login !!!");
        }
        if (!Constants.loggedIn) {
            game.showLoginScreen();
        }
    }

    private void onPlayOnlineClick() {
        game.analytics.logClick("PlayOnline");
        game.analytics.logEvent("PlayAsRandom", "");
        // The no-connection toast does not stop what follows. Constants.loggedIn alone chooses
        // between opening SelectOnlineScreen and the login toast followed by game.showLoginScreen().
        if (!Constants.internetAvailable) {
            showToast(stage.getRoot(), "You have no internet connection. Please connect to internet !");
        }
        if (Constants.loggedIn) {
            Constants.onlineMode = true;
            transitionTo(SelectOnlineScreen.class);
        } else {
            showToast(stage.getRoot(), "You have not logged. Please login !!!");
        }
        if (!Constants.loggedIn) {
            game.showLoginScreen();
        }
    }

    /**
     * Does nothing while ScheduleTimer still reports time left. Otherwise any earlier wheel is
     * dismissed first so one stays open, and the new wheel's result goes to onSpinResult, which
     * shows the reward and restarts the countdown.
     */
    void showCoinCollect() {
        if (ScheduleTimer.getRemainingTime() <= 0) {
            if (coinCollectDialog != null) {
                coinCollectDialog.dismiss();
                coinCollectDialog = null;
            }
            coinCollectDialog = (WheelSpinDialog) openPanel(WheelSpinDialog.class);
            coinCollectDialog.setSpinListener(reward -> onSpinResult(reward));
        }
    }


    /**
     * Runs on the tick that reaches zero: it stops the repeating task, shows "Collect" when
     * ScheduleTimer reports a schedule, and resets the stored remaining time.
     */
    void onCollectReady() {
        cancelDailyTimer();
        if (ScheduleTimer.isScheduled()) {
            collectLabel.setText("Collect");
        }
        ScheduleTimer.resetRemainingTime();
    }

    /**
     * Converts seconds back to milliseconds for ScheduleTimer.formatDuration; for example 125
     * seconds is passed as 125000.
     */
    void updateCollectTimer() {
        String timeText = ScheduleTimer.formatDuration(remainingSeconds * 1000);
        collectLabel.setText(timeText);
    }

    /**
     * No wheel is shown for the daily bonus: a random angle is drawn and mapped to its prize, and
     * the RewardDialog opens directly with today's day of month and daily set to true.
     */
    void showDailyBonus() {
        if (dailyBonusDialog != null) {
            dailyBonusDialog.dismiss();
            dailyBonusDialog = null;
        }
        game.analytics.logShow("ShowDailyBonusSpin");
        int angle = WheelSpinDialog.randomSpinAngle();
        int prize = WheelSpinDialog.prizeForAngle(angle);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        showSpinDialog(prize, day, true);
    }

    /**
     * The theme panel is opened with its dismiss lock set, as are the reward and tutorial panels.
     */
    void openThemeDialog() {
        ThemeSelectDialog dialog = openPanel(ThemeSelectDialog.class);
        dialog.setDismissLocked(true);
    }

    /**
     * Nothing happens when platform services are absent; otherwise the rewarded video's outcome
     * decides in onFreeCoinResult whether the 1000-coin reward opens.
     */
    void openFreeCoinOffer() {
        if (game.getServices() != null) {
            game.getServices().showRewardedAd(GameEvent.GET_FREE_COIN, loaded -> onFreeCoinResult(loaded));
        }
    }

    /**
     * Any running countdown is cancelled first. The remaining milliseconds are truncated to whole
     * seconds, so 3500 ms gives 3. Because the first tick runs at once and decrements before
     * showing, the label reads 2 s immediately, then 1 s, and the third tick calls onCollectReady.
     * With no time left, the first tick goes straight to onCollectReady.
     */
    public void startCollectTimer() {
        cancelDailyTimer();
        remainingSeconds = (int) (ScheduleTimer.getRemainingTime() / 1000L);
        dailyTimerTask = new Timer.Task() {
            @Override
            public void run() {
                if (--remainingSeconds <= 0) {
                    onCollectReady();
                } else {
                    updateCollectTimer();
                }
            }
        };
        // Tick once per second, starting immediately
        Timer.schedule(dailyTimerTask, 0f, 1f);
    }

    /**
     * Replaces any open reward dialog with a new one showing reward. The day value goes only to
     * reportSpinReward, while daily goes both there and to the dialog; non-daily callers pass day
     * 0.
     */
    void showSpinDialog(int reward, int day, boolean daily) {

        if (spinDialog != null) {
            spinDialog.dismiss();
            spinDialog = null;
        }
        // spinShowing makes the reward get reported once per dialog. It is cleared when the dialog
        // closes (Collect, the back key or the dismiss above) or its coins are launched, so each
        // dialog reports its own reward.
        if (game.getServices() != null && !spinShowing) {
            game.getServices().reportSpinReward(reward, day, daily);
            spinShowing = true;
        }
        spinDialog = (RewardDialog) openPanel(RewardDialog.class);
        spinDialog.setDismissLocked(true);
        spinDialog.setDaily(daily);
        spinDialog.setRewardAmount(reward);

        spinDialog.setListener(new RewardDialog.RewardListener() {
            @Override
            public void onDismissed() {
                // Clearing spinDialog first matters: updateCoinDisplay skips the daily bonus while
                // it is non-null.
                spinDialog = null;
                spinShowing = false;
                // the daily bonus waited while the panel showed
                Gdx.app.postRunnable(() -> updateCoinDisplay(Constants.statistics));
            }

            @Override
            public void onCoinsLaunched(float x, float y, int totalCoins) {
                // The coins fly from the point the dialog reports toward the coin icon.
                playCoinFlyAnimation(x, y);
                spinShowing = false;
            }
        });
    }

    /**
     * Three loads are requested and each callback checks all three flags, so their arrival order
     * does not matter; the one that finds all true calls launchGame. A non-default board theme
     * skips the board load and counts as loaded at once. tokenMoveImage comes from show(), which
     * must have run first.
     */
    private void startTutorialGame(PlayerDetails[] players) {

        tokenMoveImage.setVisible(true);

        game.getServices().logEvent("tutorialGameDefLudoLoading", "4 player");
        if (Objects.equals(PreferenceHelper.getInstance().getSelectedKey(), "default")) {
            GameAssets.instance.requestDefaultBoard(loaded -> onBoardLoaded(players, loaded));
        } else {
            boardLoaded = true;
            game.getServices().logEvent("tutorialGameDefLudoLoaded", "isLudoBoardLoaded:" + boardLoaded);
        }

        game.getServices().logEvent("tutorialGameDiceLoading", "4 player");
        GameAssets.instance.requestDiceLoad(loaded -> onDiceLoaded(players, loaded));

        game.getServices().logEvent("tutorialGameSoundLoading", "4 player");
        GameAssets.instance.requestGameSounds(loaded -> onSoundLoaded(players, loaded));
    }

    /**
     * Publishes the players through Constants.players, enables chat and hides the loading token
     * before moving to LudoGameScreen.
     */
    private void launchGame(PlayerDetails[] players) {
        Constants.chatEnabled = true;
        tokenMoveImage.setVisible(false);
        Constants.players = players;
        transitionTo(LudoGameScreen.class);
        game.getServices().logEvent("tutorialGamePlaying", "4 player");
    }

    /**
     * Accept and decline both mark the tutorial played; accept alone builds the players and starts
     * loading.
     */
    private void showTutorialDialog() {
        GuestPromptDialog dialog = openPanel(GuestPromptDialog.class);
        dialog.setDismissLocked(true);
        dialog.setListener(new GuestPromptDialog.PromptListener() {
            @Override
            public void onAccept() {
                onTutorialYesClick();
            }

            @Override
            public void onDecline() {
                onTutorialNoClick();
            }
        });
    }

    /**
     * Returns without change when the name or picture is missing. The label named "playerName" in
     * show() gets the trimmed name, centred. For verified users a tick is placed at the
     * bottom-left corner of the profile image and added to the stage on each call.
     */
    public void updateUserProfile(UserProfile _userProfile) {
        Gdx.app.log(TAG, "updateUserProfile::" + _userProfile.toString());
        if (_userProfile.getN() == null || _userProfile.getP() == null) {
            return;
        }
        Image playerProfileImage = findActor("playerProfileImage");
        Label playerNameLabel = findActor("playerName");
        float centerX = playerNameLabel.getX(Align.center);
        playerNameLabel.setText(_userProfile.getN().trim());
        playerNameLabel.layout();
        playerNameLabel.setAlignment(Align.center);

        ProfileImageLoader.updateMyProfileImage(_userProfile.getP(), playerProfileImage);
        if (_userProfile.isV) {
            Image tickLabel = Constants.loadIcon("verified_tick");
            tickLabel.setPosition(playerProfileImage.getX(Align.left), playerProfileImage.getY(Align.bottom));
            stage.addActor(tickLabel);
        }
    }

    /**
     * Shows the total coins in compact form through formatCoins, then may open the daily bonus.
     * Missing statistics or coin data leave the display unchanged.
     */
    public void updateCoinDisplay(LudoStatisticsFirestore _statistics) {
        if (_statistics == null || _statistics.getC() == null) {
            return;
        }


        Label playerCoinLabel = findActor("playerCoinValue");

        playerCoinLabel.setText(formatCoins(_statistics.getC().getTc()));

        Coins coins = _statistics.getC();
        // The daily bonus needs at least one coin and a stored day that differs from today. While
        // a reward panel shows it waits; the panel's close looks again.
        // Coins.getD is compared with DAY_OF_MONTH alone, so only the day number counts.
        boolean eligibleForDaily = coins.getTc() >= 1 && coins.getD() != Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (eligibleForDaily && Constants.loggedIn && spinDialog == null) {
            showDailyBonus();
        }
    }

    /**
     * Makes the hidden layer visible and topmost, then spawns 35 coins centred on the given point.
     * The first five fly at once; the other 30 start after half their own duration. Durations run
     * from 0.5 s up to just under 1.5 s, so nextFloat 0.4 gives 0.9 s, started after 0.45 s. The
     * sound plays once per burst.
     */
    private void playCoinFlyAnimation(float pointX, float pointY) {
        Random coinRandom = new Random();
        hiddenLayer.setVisible(true);
        hiddenLayer.setZIndex(Integer.MAX_VALUE);
        for (int index = 0; index < 35; index++) {
            CoinImage coin = new CoinImage();

            coin.setPosition(
                    pointX - coin.getWidth() / 2,
                    pointY - coin.getHeight() / 2
            );

            hiddenLayer.addActor(coin);

            float duration = 0.5f + coinRandom.nextFloat();
            if (index < 5) {
                coin.flyTo(
                        coinCenterX - coin.getWidth() / 2,
                        coinCenterY - coin.getHeight() / 2,
                        duration
                );
            } else {

                stage.addAction(
                        Actions.sequence(
                                Actions.delay(duration / 2), // delay before starting
                                Actions.run(() -> animateCoin(coin, duration))
                        )
                );
            }
        }
        GameAssets.SoundPlayer.playSound("coin_flip");

    }

    /**
     * The 1000-coin reward opens only when rewardGranted is true, for a video watched to its
     * reward. postRunnable moves the dialog onto the render thread, where scene2d actors are changed.
     */
    private void onFreeCoinResult(Boolean rewardGranted) {
        // The free coins are only for a video watched to its reward.
        if (rewardGranted) Gdx.app.postRunnable(this::openSpinDefault);
    }

    /**
     * The target is the coin icon centre from show(), offset by half the coin size so the coin's
     * centre lands there.
     */
    private void animateCoin(CoinImage coin, float dur) {
        coin.flyTo(coinCenterX - coin.getWidth() / 2,
                coinCenterY - coin.getHeight() / 2, dur);
    }

    /**
     * For a wheel outcome, the reward dialog opens as non-daily with day 0, the collection is
     * recorded, and the schedule and countdown restart, so the label shows the time to the next
     * collect.
     */
    private void onSpinResult(int reward) {
        showSpinDialog(reward, 0, false);
        ScheduleTimer.markCoinCollected();
        ScheduleTimer.startSchedule();
        startCollectTimer();
    }

    /**
     * Fixed 1000-coin reward for a completed rewarded video, reported as non-daily with day 0.
     */
    private void openSpinDefault() {
        showSpinDialog(1000, 0, false);
    }

    /**
     * When the interstitial was shown, Constants.level is reset to 0; when it was not, another one
     * is preloaded for the home placement.
     */
    private void onHomeTransition(Boolean shown) {

        if (shown) {
            Constants.level = 0;
        } else {
            game.getServices().loadInterstitial(AdPlacement.HOME_SCREEN);
        }
    }

    /**
     * Looks up the actor named "bg" and replaces its drawable with a freshly built background,
     * ignoring the loaded flag.
     */
    private void onBackgroundLoaded(Boolean loaded) {
        Image backgroundImg = findActor("bg");
        backgroundImg.setDrawable(Constants.createBackgroundImage().getDrawable());
    }

    private void onMoveAnimationDone(Boolean loaded) {

        if (tokenMoveImage != null) {
            tokenMoveImage.setVisible(false);
        }
        transitionTo(SnakeLadderMenuScreen.class);
    }

    /**
     * Each of the three load callbacks stores its own flag, logs the result and launches only when
     * all three are true.
     */
    private void onSoundLoaded(PlayerDetails[] players, Boolean loaded) {
        game.getServices().logEvent("tutorialGameSoundLoaded", "isGameSoundLoaded:" + loaded);
        soundLoaded = loaded;
        if (diceLoaded && soundLoaded && boardLoaded) {
            launchGame(players);
        }
    }

    private void onDiceLoaded(PlayerDetails[] players, Boolean loaded) {
        diceLoaded = loaded;
        game.getServices().logEvent("tutorialGameDiceLoaded", "isDiceLoaded:" + loaded);
        if (diceLoaded && soundLoaded && boardLoaded) {
            launchGame(players);
        }
    }


    private void onBoardLoaded(PlayerDetails[] players, Boolean loaded) {
        boardLoaded = loaded;
        game.getServices().logEvent("tutorialGameDefLudoLoaded", "isLudoBoardLoaded:" + loaded);
        if (diceLoaded && soundLoaded && boardLoaded) {
            launchGame(players);
        }
    }

    /**
     * The back-pressed confirm is requested from the services only when super.handleBack() returns
     * true; confirming exits the app and cancelling does nothing. The return value is false either
     * way.
     */
    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            this.game.services.handleSystemEvent(DialogType.BACK_PRESSED, new ConfirmCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    Gdx.app.exit();
                }
            });
        }
        return false;
    }


    /**
     * For the "invert" and "default" keys the default background is loaded first and applied in
     * onBackgroundLoaded; any other key rebuilds the background at once.
     */
    @Override
    public void trackEvent(String eventKey) {
        super.trackEvent(eventKey);
        if (Objects.equals(eventKey, "invert") || Objects.equals(eventKey, "default")) {
            GameAssets.instance.requestDefaultBg(loaded -> onBackgroundLoaded(loaded));
        } else {
            Image backgroundImg = findActor("bg");
            backgroundImg.setDrawable(Constants.createBackgroundImage().getDrawable());
        }

    }

    /**
     * The snake-and-ladder backdrop and board are unloaded on entry. Every actor here is created
     * anew, so fields such as collectLabel, logoImage, promoImage and tokenMoveImage are set only
     * after this runs.
     */
    @Override
    public void show() {
        super.show();
        GameAssets.instance.unloadSnakeBg();
        GameAssets.instance.unloadSnakeBoard();
        if (game.services != null) {
            game.services.setGameListener(game.getGameListener());
        }

        game.analytics.logScreen(MenuScreen.TAG);
        // The collect schedule is started before startCollectTimer reads its remaining time later
        // in this method.
        ScheduleTimer.startSchedule();


        stage.addActor(Constants.createBackgroundImage());
        // Past level seven an interstitial is shown and its result goes to onHomeTransition;
        // otherwise one is only preloaded. Both branches need services.
        if (game.getServices() != null && Constants.isLevelAboveSeven()) {
            game.getServices().showInterstitial(AdPlacement.HOME_SCREEN, loaded -> onHomeTransition(loaded));
        } else if (game.getServices() != null) {
            game.getServices().loadInterstitial(AdPlacement.HOME_SCREEN);
        }


        promoImage = new Image();
        float promoSize = Constants.scaleByHeight(200);
        promoImage.setSize(promoSize, promoSize);
        Image profileBg = new Image(GameAssets.instance.ludoUiAtlas.createSprite("profile_bg"));

        Label titleLabel = new Label("Timepass Ludo", ButtonStyles.createLabelStyle(GameAssets.instance.defaultFont, PlayerColors.amber));
        TextButton leaderboardButton = new TextButton(GameAssets.instance.bundle.get("leaderboard"), ButtonStyles.createLeaderboardButtonStyle());
        logoImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("logo"));

        MenuButton onlineFriends = new MenuButton(GameAssets.instance.bundle.format("friends"), "onlinefriends", ButtonStyles.createTextButtonStyle(PlayerColors.green, "friends"));

        MenuButton computer = new MenuButton(GameAssets.instance.bundle.format("computer"), "computerPlay", ButtonStyles.createTextButtonStyle(PlayerColors.red, "computer"));

        Image adFree = Constants.loadIcon("ads_free");

        // These are the heights of the seven rows used for spacing. For example, scaleY 1920 with
        // 1400 of content and a 180 gap leaves 340, so spaceBetween is about 48.6.
        float contentHeight = profileBg.getHeight() + titleLabel.getHeight()
                + leaderboardButton.getHeight() + logoImage.getHeight()
                + onlineFriends.getHeight() + computer.getHeight() + adFree.getHeight();

        float gap = Constants.scaleByHeight(180);
        float totalGap = GameConfig.scaleY - (contentHeight + gap);

        // Free vertical space is spread over the seven rows
        float spaceBetween = totalGap / 7;

        profileBg.setName("playerProfileImage");

        // The right edge sits 100 scaled units from the screen's right, and the top sits half a
        // gap below the screen top.
        profileBg.setPosition(
                GameConfig.scaleX - profileBg.getWidth() - Constants.scaleByHeight(100), GameConfig.scaleY - profileBg.getHeight() - spaceBetween / 2
        );

        stage.addActor(profileBg);

        profileBg.addListener(new ActionClickListener(profileBg, () -> onProfileClick()));

        titleLabel.setName("playerName");
        // The title is centred under the profile image, 10 units below its bottom edge.
        titleLabel.setPosition(profileBg.getX(Align.center) - titleLabel.getWidth() / 2, profileBg.getY(Align.bottom) - (titleLabel.getHeight() + 10));

        stage.addActor(titleLabel);

        Image coinBg = new Image(GameAssets.instance.ludoUiAtlas.createSprite("coin_bg"));
        // The coin panel is at the left margin, vertically centred on the profile image.
        coinBg.setPosition(Constants.scaleByHeight(100), profileBg.getY(Align.center) - coinBg.getHeight() / 2);
        stage.addActor(coinBg);

        Image coinImg = new Image(GameAssets.instance.ludoUiAtlas.createSprite("coin"));
        // The coin icon straddles the panel's left edge; its centre is kept as the fly-animation
        // target.
        coinImg.setPosition(coinBg.getX() - coinImg.getWidth() / 2, coinBg.getY(Align.center) - coinImg.getHeight() / 2);
        coinCenterX = coinImg.getX(Align.center);
        coinCenterY = coinImg.getY(Align.center);
        stage.addActor(coinImg);

        Image addCoinButton = new Image(GameAssets.instance.ludoUiAtlas.createSprite("plus"));
        addCoinButton.setOrigin(Align.center);
        // The plus button is centred on the panel's right edge.
        addCoinButton.setPosition(coinBg.getX(Align.right) - addCoinButton.getWidth() / 2, coinBg.getY(Align.center) - addCoinButton.getHeight() / 2);
        stage.addActor(addCoinButton);
        addCoinButton.addListener(new ActionClickListener(addCoinButton, () -> onAddCoinClick()));

        // Placeholder digits give the label a width for the initial centring; updateCoinDisplay
        // replaces the text.
        Label playerCoinLabel = new Label("123654789", ButtonStyles.createLabelStyle(GameAssets.instance.defaultFont, PlayerColors.amber));
        playerCoinLabel.setName("playerCoinValue");

        playerCoinLabel.setPosition(coinBg.getX(Align.center) - playerCoinLabel.getWidth() / 2, coinBg.getY(Align.center) - playerCoinLabel.getHeight() / 2);
        playerCoinLabel.setAlignment(Align.center);
        stage.addActor(playerCoinLabel);

        // Right-aligned like the profile image, a gap below the name label.
        leaderboardButton.setPosition(GameConfig.scaleX - leaderboardButton.getWidth() - Constants.scaleByHeight(100), (titleLabel.getY(Align.bottom) - leaderboardButton.getHeight() - spaceBetween));

        leaderboardButton.setTransform(true);
        stage.addActor(leaderboardButton);

        leaderboardButton.addListener(new ActionClickListener(leaderboardButton, () -> onLeaderboardClick()));


        Image collectBg = new Image(GameAssets.instance.ludoUiAtlas.createSprite("collectbg"));
        // The collect panel shares the coin panel's x and is centred on the leaderboard button's
        // height.
        collectBg.setPosition(coinBg.getX(), leaderboardButton.getY(Align.center) - collectBg.getHeight() / 2);
        stage.addActor(collectBg);

        collectBg.addListener(new ActionClickListener(collectBg, () -> onCollectBgClick()));

        Image spin = new Image(GameAssets.instance.ludoUiAtlas.createSprite("spin"));

        // The spin icon is centred 20 units right of the panel's left edge and turned by the
        // factory's spin animation.
        spin.setPosition(collectBg.getX(Align.left) + 20 - spin.getWidth() / 2, collectBg.getY(Align.center) - spin.getHeight() / 2);
        spin.setOrigin(Align.center);

        stage.addActor(spin);
        ActionFactory.applySpinAnimation(spin);

        collectLabel = new Label(GameAssets.instance.bundle.get("collect"), ButtonStyles.createLabelStyle(GameAssets.instance.defaultFont, PlayerColors.amber));
        collectLabel.setName("collectLabel");
        // Sits 50 scaled units right of the spin icon; tapping it behaves as tapping the panel
        // apart from the logged click name.
        collectLabel.setPosition(spin.getX(Align.right) + Constants.scaleByHeight(50), spin.getY(Align.center) - collectLabel.getHeight() / 2);
        stage.addActor(collectLabel);

        collectLabel.addListener(new ActionClickListener(collectBg, () -> onCollectLabelClick()));

        // The logo is centred horizontally, a gap below the leaderboard.
        logoImage.setPosition(GameConfig.scaleX / 2f - logoImage.getWidth() / 2f, leaderboardButton.getY(Align.bottom) - (logoImage.getHeight() + spaceBetween));
        logoImage.setOrigin(Align.center);
        ActionFactory.applyLogoAnimation(logoImage);
        // The promo image stands on the logo's top edge and is added before the logo, so the logo
        // draws over it where they meet.
        promoImage.setPosition(logoImage.getX(Align.center) - promoImage.getWidth() / 2, logoImage.getY(Align.top));

        stage.addActor(promoImage);
        stage.addActor(logoImage);

        Image backImg = new Image(GameAssets.instance.ludoUiAtlas.createSprite("back"));

        // The back button is centred in the strip left of the logo, at half the logo's left x.
        backImg.setPosition(logoImage.getX(Align.left) / 2 - backImg.getWidth() / 2, logoImage.getY(Align.center) - backImg.getHeight() / 2);

        backImg.setOrigin(Align.center);
        stage.addActor(backImg);
        backImg.addListener(new ActionClickListener(backImg, () -> onBackClick()));


        Image themeButton = new Image(GameAssets.instance.ludoUiAtlas.createSprite("theme_button"));
        // The theme button is centred in the strip right of the logo.
        float logoEndX = logoImage.getX(Align.right);
        float remainingWidth = GameConfig.scaleX - logoEndX;
        themeButton.setPosition(
                logoEndX + (remainingWidth / 2) - (themeButton.getWidth() / 2),
                logoImage.getY(Align.center) - themeButton.getHeight() / 2
        );

        themeButton.setOrigin(Align.center);
        stage.addActor(themeButton);
        themeButton.addAction(ActionFactory.createAttentionAction(5, 10));
        // Click
        themeButton.addListener(new ActionClickListener(themeButton, () -> onThemeClick()));


        MenuButton onlineRandom = new MenuButton(GameAssets.instance.bundle.get("online"), "onlinerandom", ButtonStyles.createTextButtonStyle(PlayerColors.purple, "online"));
        // The play rows use quarter columns, with centres at one quarter and three quarters of the
        // width. The online row is a gap below the logo, and the friends button shares its bottom.
        onlineRandom.setPosition(GameConfig.scaleX / 4 - onlineRandom.getWidth() / 2, logoImage.getY(Align.bottom) - (onlineRandom.getHeight() + spaceBetween));

        onlineRandom.setOrigin(Align.center);
        onlineRandom.setTransform(true);
        stage.addActor(onlineRandom);
        onlineRandom.addListener(new ActionClickListener(onlineRandom, () -> onPlayOnlineClick(), true));

        onlineFriends.setPosition(GameConfig.scaleX * 3 / 4 - onlineFriends.getWidth() / 2, onlineRandom.getY(Align.bottom));

        onlineFriends.setOrigin(Align.center);
        onlineFriends.setTransform(true);
        stage.addActor(onlineFriends);

        onlineFriends.addListener(new ActionClickListener(onlineFriends, () -> onPlayFriendsClick(), true));


        MenuButton localPlay = new MenuButton(GameAssets.instance.bundle.get("local"), "localMultiPlay", ButtonStyles.createTextButtonStyle(PlayerColors.orange, "offline"));
        // Local and computer form the next row, a gap lower.
        localPlay.setPosition(GameConfig.scaleX / 4 - localPlay.getWidth() / 2, onlineRandom.getY(Align.bottom) - (localPlay.getHeight() + spaceBetween));

        localPlay.setOrigin(Align.center);
        localPlay.setTransform(true);

        stage.addActor(localPlay);
        localPlay.addListener(new ActionClickListener(localPlay, () -> onPlayLocalClick(), true));


        computer.setPosition(GameConfig.scaleX * 3 / 4 - computer.getWidth() / 2, localPlay.getY(Align.bottom));

        computer.setOrigin(Align.center);
        computer.setTransform(true);

        stage.addActor(computer);
        computer.addListener(new ActionClickListener(computer, () -> onPlayComputerClick(), true));

        // The ad-free row is last; settings and the half-size snake-and-ladder logo share its
        // centre line, at the right quarter and the middle.
        adFree.setPosition(GameConfig.scaleX / 4 - adFree.getWidth() / 2, localPlay.getY(Align.bottom) - (adFree.getHeight() + spaceBetween));
        adFree.setOrigin(Align.center);
        stage.addActor(adFree);
        adFree.addListener(new ActionClickListener(adFree, () -> onRemoveAdsClick()));
        adFree.addAction(ActionFactory.createAttentionAction(5, 8));

        Image settingImg = new Image(GameAssets.instance.ludoUiAtlas.createSprite("setting"));

        settingImg.setPosition(GameConfig.scaleX * 3 / 4 - settingImg.getWidth() / 2, adFree.getY(Align.center) - settingImg.getHeight() / 2);

        stage.addActor(settingImg);

        settingImg.addListener(new ActionClickListener(settingImg, () -> onSettingsClick()));

        Image snakeLadderImg = new Image(GameAssets.instance.ludoUiAtlas.createSprite("snakeladder_logo"));
        snakeLadderImg.setSize(snakeLadderImg.getWidth() * 0.5f, snakeLadderImg.getHeight() * 0.5f);
        snakeLadderImg.setPosition(GameConfig.scaleX / 2 - snakeLadderImg.getWidth() / 2, adFree.getY(Align.center) - snakeLadderImg.getHeight() / 2);
        snakeLadderImg.setOrigin(Align.center);
        stage.addActor(snakeLadderImg);
        snakeLadderImg.addListener(new ActionClickListener(snakeLadderImg, () -> onSnakeLadderLogoClick()));
        // A four-times enlarged loading token, centred on screen and hidden; the tutorial and
        // snake-and-ladder paths show it while assets load.
        tokenMoveImage = new Image(GameAssets.instance.ludoUiAtlas.createSprite("token_move_avail"));
        tokenMoveImage.setSize(tokenMoveImage.getWidth() * 4, tokenMoveImage.getHeight() * 4);
        tokenMoveImage.setPosition(GameConfig.scaleX / 2 - tokenMoveImage.getWidth() / 2, GameConfig.scaleY / 2 - tokenMoveImage.getHeight() / 2);
        tokenMoveImage.setOrigin(Align.center);
        tokenMoveImage.addAction(ActionFactory.createLoadingAction());
        stage.addActor(tokenMoveImage);
        tokenMoveImage.setVisible(false);
        // The profile and coin views are filled from cached Constants data here, and
        // updateCoinDisplay may open the daily bonus straight away.
        startCollectTimer();
        showPromotionalAd();
        if (Constants.userProfile != null) {
            updateUserProfile(Constants.userProfile);
        }

        if (Constants.statistics != null) {
            updateCoinDisplay(Constants.statistics);
        }
        // For an unplayed tutorial, the prompt is scheduled 0.8 s later through a stage action
        // instead of being opened during show().
        if (!PreferenceHelper.getInstance().isTutPlayed()) {
            game.getServices().logEvent("tutorialGameAskToPlay", "4 player");
            scheduleTutorialPrompt();
        }
    }

    /**
     * Any exception while opening the panel is shown as a long toast instead of propagating.
     * MenuRouteListener is built with this screen.
     */
    void showSettingsDialog() {
        try {
            game.analytics.logClick("SettingIcon");
            SettingsDialog dialog = openPanel(SettingsDialog.class);
            dialog.setListener(new MenuRouteListener(MenuScreen.this));
        } catch (Exception e) {
            String msg = "showSettingsDialog:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, msg);
        }
    }

    private void onPromoClicked(PromoAdsHelper.Games game) {
        openPromoLink(game.getId(), game.getRedirect_url());
    }


    /**
     * Moves loadPromoImage onto the render thread through postRunnable, where scene2d actors are
     * changed.
     */
    private void onPromoSearchCompleted(PromoAdsHelper.Games game, boolean isAppInstalled) {
        Gdx.app.log(TAG, "onAppSearchCompleted:" + isAppInstalled);
        try {

            Gdx.app.postRunnable(() -> loadPromoImage(isAppInstalled, game));
        } catch (Exception e) {
            Gdx.app.log(TAG, "onAppSearchCompleted:" + e.getMessage());

        }
    }

    /**
     * Does nothing when in-app promos are turned off. The promo JSON stored in preferences is
     * parsed on first use and kept in promoAdsHelper. One game is drawn at random, and it goes on
     * to the installed-app check only when its visibility is 1. An empty games list makes nextInt
     * throw, which the catch shows as a long toast.
     */
    private void showPromotionalAd() {

        try {
            if (!PreferenceHelper.getInstance().isShowInApp()) {
                Gdx.app.log(TAG, "do not show promo ad");
                return;
            }
            String promoAd = PreferenceHelper.getInstance().getPromotionAds();
            if (promoAdsHelper == null) {
                promoAdsHelper = new Json().fromJson(PromoAdsHelper.class, promoAd);
            }
            if (promoAdsHelper == null) {
                return;
            }
            PromoAdsHelper.Games model = promoAdsHelper.getGames().get(random.nextInt(promoAdsHelper.getGames().size()));
            if (model.getVisibility() == 1) {
                game.getServices().checkAppInstalled(model.getPackage_name(), loaded -> onPromoAdResult(model, loaded));
            }
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, "showPromotionalAppAd:" + e.getMessage());
        }
    }

    private void onPromoAdResult(PromoAdsHelper.Games model, Boolean loaded) {
        onPromoSearchCompleted(model, loaded);
    }

    /**
     * For an app not yet installed, the cover image is downloaded into promoImage with the
     * helper's access code and given an attention action on arrival, and a tap opens the promo
     * link. Errors in this path are logged.
     */
    private void loadPromoImage(boolean isAppInstalled, PromoAdsHelper.Games game) {
        try {
            if (!isAppInstalled) {
                String imageUrl = game.getCover_image();
                promoImage.setOrigin(Align.center);
                ImageDownloader.getInstance().loadPromoImageWithView(imageUrl, promoImage, promoAdsHelper.getAccessCode(), new ImageDownloader.ImageCallback() {
                    @Override
                    public void onLoaded(Texture texture, Actor view) {
                        try {
                            ((Image) view).setDrawable(new Image(texture).getDrawable());
                            ((Image) view).setOrigin(Align.center);
                            ((Image) view).addAction(ActionFactory.createAttentionAction(5, 8));
                        } catch (Exception e) {
                            Gdx.app.log(TAG, "onImageDownloaded.exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Gdx.app.log(TAG, "getPromoImage.error:" + e.getMessage());
                    }
                });
                promoImage.addListener(new ActionClickListener(promoImage, () -> onPromoClicked(game)));

            } else {
                // The promoted app is already installed, so cached promo images are no longer needed
                com.badlogic.gdx.files.FileHandle rootFavFolder = Gdx.files.local("promoImg");
                if (rootFavFolder.exists()) {
                    rootFavFolder.deleteDirectory();
                }
            }
        } catch (Exception e) {
            Gdx.app.log(TAG, "postRunnable.exception:" + e.getMessage());
        }
    }

    /**
     * Trims the URL before asking services to open it; a null URL or a failing call ends in a long
     * toast with the exception message.
     */
    private void openPromoLink(String f_key, String url) {
        try {
            String marketUrl = url.trim();

            game.getServices().openUrl(marketUrl);
        } catch (Exception e) {
            ToastHelper.getInstance().showLongToast(TAG, e.getMessage());
        }
    }

    /**
     * Below 1000 the plain number is returned. Otherwise the value is scaled to one decimal: 1500
     * gives exp 1 and "1.5 k", and 2,500,000 gives exp 2 and "2.5 M". String.format uses the
     * default locale, so the decimal separator follows it.
     */
    private String formatCoins(long coins) {
        if (coins < 1000) {
            return "" + coins;
        }
        // Power of 1000 selects the suffix: k, M, G, ...
        int exp = (int) (Math.log(coins) / Math.log(1000));
        return String.format("%.1f %c",
                coins / Math.pow(1000, exp),
                "kMGTPE".charAt(exp - 1));
    }


    /**
     * Shows the tutorial dialog 0.8 s after show(), through a stage action so it runs during stage
     * updates on the render thread.
     */
    private void scheduleTutorialPrompt() {
        stage.addAction(Actions.sequence(
                Actions.delay(0.8f),
                Actions.run(this::showTutorialDialog)
        ));
    }
    /**
     * Stops the countdown when the screen is left, so no tick writes to collectLabel afterwards.
     */
    @Override
    public void hide() {
        super.hide();
        cancelDailyTimer();
    }

    /**
     * Nulls the field after cancelling, so repeated calls do nothing.
     */
    private void cancelDailyTimer() {
        if (dailyTimerTask != null) {
            dailyTimerTask.cancel();
            dailyTimerTask = null;
        }
    }
}
