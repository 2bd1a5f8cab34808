package app.game;

import screens.BaseScreen;
import screens.LoginScreen;
import screens.MenuScreen;
import screens.SplashScreen;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.Pair;
import app.common.PreferenceHelper;
import app.common.ToastHelper;

import app.download.ImageDownloader;
import app.download.ThemeParser;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;
import com.nortavo.multiplayer.game.core.models.UserProfile;

import java.util.List;
import java.util.Objects;

import app.ads.AdPlacement;
import types.DialogType;
import app.util.ExternalLink;
import app.ads.GameEvent;

import listeners.DialogCallback;
import callbacks.Analytics;
import callbacks.AuthAccount;
import callbacks.ConfirmCallback;
import callbacks.GameCallbacks;
import callbacks.GameEventListener;
import listeners.OnlineListener;
import app.callback.ResultCallback;
import callbacks.ThemeInfoCallback;
import callbacks.UserDataListener;

import app.auth.LoginProvider;

import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Main game class: manages screens, input, viewport, preferences and theme loading.
 */
public class LudoGame extends Game {

    // Debug mode flag
    public static boolean DEBUG = true;
    public static boolean debugEnabled = DEBUG, testMode = DEBUG, DEBUG_ENABLED = DEBUG;

    // Core LibGDX shared objects
    SpriteBatch batch;
    private Viewport viewport;
    private InputMultiplexer inputMultiplexer;

    // Preferences for saving user settings
    private volatile PreferenceHelper preferences;

    // Analytics provided by the platform callbacks
    public Analytics analytics;

    // Current theme info
    private String currentTheme;
    /**
     * Set by every loadTheme path that finishes; render releases the splash screen only once this
     * is set.
     */
    private boolean themeLoaded;

    // Class of the previously shown screen
    private Class lastScreenClass;

    // Set once the assets have finished loading
    boolean started;

    /**
     * Records whether input was attached at pause, so resume restores it only in that case.
     */
    private boolean wasInputActive = false;


    /**
     * Listener for login results and loaded user data.
     */
    private final UserDataListener gameListener = new UserDataListener() {
        @Override
        public void onLoginResult(boolean success, String message) {
            // Posted so the login flag and the dialog's dismissal run on the render thread.
            Gdx.app.postRunnable(() -> {
                setLoggedIn(success);
            });
        }

        private void setLoggedIn(boolean success) {
            Constants.loggedIn = success;
            if(success){
                dismissLoggedDialog();
            }
        }

        @Override
        public void onStatsLoaded(LudoStatisticsFirestore stats) {
            LudoGame.this.updateUserStats(stats);
        }

        @Override
        public void onProfileLoaded(UserProfile profile) {
            LudoGame.this.updateUserProfile(profile);
        }
    };

    GameCallbacks callbacks = new GameCallbacks() {

        @Override
        public void logEvent(String id, String desc) {

        }

        @Override
        public void setGameListener(UserDataListener userDataListener) {

        }

        @Override
        public Pair<String, String> getEmojiRange() {
            return null;
        }

        @Override
        public void recordEntry(boolean vsComputer, String mode, int coins) {

        }

        @Override
        public void recordResult(boolean vsComputer, String mode, int coins, boolean win) {

        }

        @Override
        public void openUrl(String url) {

        }

        @Override
        public void removeAds() {

        }

        @Override
        public void loadAd(AdPlacement placement) {

        }

        @Override
        public Analytics getAnalytics() {
            // Every call builds a new Analytics whose methods do nothing.
            return new Analytics() {
                @Override
                public void logEvent(String eventName, String paramsJson) {

                }

                @Override
                public void setUserId(String token) {

                }

                @Override
                public void setUserProperty(String name, String value) {

                }

                @Override
                public void logLogin(String method) {

                }

                @Override
                public void logSignUp(String method) {

                }

                @Override
                public void logTiming(String category, String label, boolean success) {

                }

                @Override
                public void logScreen(String screenName, String screenClass) {

                }

                @Override
                public void logError(String reason, String desc) {

                }

                @Override
                public void logPurchase(String id) {

                }

                @Override
                public void logTutorial(String step) {

                }
            };
        }

        @Override
        public float getDefaultScale() {
            return 0;
        }

        @Override
        public void openLink(ExternalLink link) {

        }

        @Override
        public GameEventListener createOnlineSession(OnlineListener listener) {
            return null;
        }

        @Override
        public void showPredefinedMessages(GameEventListener eventListener) {

        }

        /**
         * Reports an allowed result to the callback right away.
         */
        @Override
        public void showAd(AdPlacement placement, ResultCallback<Boolean> callback) {
            // No approval system here, always allow
            if (callback != null) {
                // Runs synchronously, so the callback fires before showAd returns.
                callback.onResult(true);
            }
        }

        @Override
        public void login(LoginProvider provider) {

        }

        @Override
        public void showInterstitial(ResultCallback<Boolean> cb) {

        }

        @Override
        public void logout() {

        }

        @Override
        public void checkAppInstalled(String packageName, ResultCallback<Boolean> callback) {

        }

        @Override
        public void showRewardedAd(GameEvent event, ResultCallback<Boolean> callback) {
            // Default: accept event
            if (callback != null) {
                callback.onResult(true);
            }
        }

        @Override
        public void watchVideo(String theme, SingleThemeInfo info, ThemeInfoCallback callback) {

        }

        @Override
        public void fetchThemeInfo(String theme, ThemeInfoCallback callback) {
            if (callback != null) {
                // The same index fills both numeric fields of the theme info.
                int idx = Constants.themeIndex(theme);
                SingleThemeInfo info = new SingleThemeInfo(true, idx, idx);
                callback.onThemeInfo(theme, info);
            }
        }

        @Override
        public List<AuthAccount> getAccounts() {
            return null;
        }

        @Override
        public void shareRoomCode(String code) {

        }

        @Override
        public void showDialog(DialogType type, DialogCallback callback) {

        }

        @Override
        public void showLeaderboard() {

        }

        @Override
        public void hideSoftKeyboard() {

        }

        @Override
        public void reportSpinReward(int reward, int day, boolean daily) {

        }

        @Override
        public void onScreenShown() {

        }

        @Override
        public void recordCapture(boolean vsComputer, String mode) {

        }

        @Override
        public void recordCaptured(boolean vsComputer, String mode) {

        }

        @Override
        public void handleEvent(DialogType type, ConfirmCallback callback) {

        }

        @Override
        public void showToast(String title, String text, boolean isLong) {

        }

    };

    public GameCallbacks services;

    /**
     * Constructor
     *
     * @param services Platform-dependent callbacks.
     */
    public LudoGame(GameCallbacks services) {
        this.services = services;
    }

    /**
     * Leave the login screen once login completes successfully.
     */
    private void dismissLoggedDialog() {
        Gdx.app.log("LudoGdxGametest", "dismissLoggedDialog");
        // Only a login screen is replaced; any other current screen stays.
        if(getScreen()!=null && getScreen() instanceof LoginScreen){
            setScreen(new MenuScreen(this, ""));
        }
    }

    /**
     * Add another InputProcessor to the multiplexer.
     */
    private void addInputProcessor(InputProcessor inputProcessor) {
        Gdx.app.log("LudoGdxGametest", "addInputProcessor");
        // The multiplexer is cleared on every setScreen, so processors added before a screen
        // change are dropped.
        inputMultiplexer.addProcessor(inputProcessor);
    }

    /**
     * Pass the selected theme to the menu screen.
     */
    private void applyTheme(String theme) {
        Screen screen = getScreen();
        // Only the menu screen reacts to a theme; any other current screen ignores it.
        if (screen instanceof MenuScreen) {
            ((MenuScreen) screen).trackEvent(theme);
        }
    }

    /**
     * Callback from asset loading: theme loaded.
     */
    private void onThemeLoaded(Boolean aBoolean) {
        Gdx.app.log("LudoGdxGametest", "new theme loaded!!!");
        themeLoaded=true;
        // Saves currentTheme as the selected key and pushes it to the menu screen on the render
        // thread.
        setTheme(currentTheme);
    }
    /**
     * Callback from asset loading: default theme loaded.
     */
    private void onThemeReady(Boolean aBoolean) {
        themeLoaded=true;
        setTheme(currentTheme);
    }

    /**
     * Resume input after being paused.
     */
    private void resumeInputProcessor() {
        Gdx.app.log("LudoGdxGametest", "resumeInputProcessor");
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Update user profile inside UI components.
     */
    private void applyUserProfile(UserProfile profile) {
        Screen scr = getScreen();
        if (scr instanceof MenuScreen) {
            ((MenuScreen)scr).updateUserProfile(profile);
        }
    }

    /**
     * Apply loaded statistics to the menu screen.
     */
    private void applyUserStats(LudoStatisticsFirestore stats) {
        Screen scr = getScreen();
        if (scr instanceof MenuScreen) {
            ((MenuScreen)scr).updateCoinDisplay(stats);
        }
    }

    /**
     * Update user profile and apply changes to UI.
     */
    private void updateUserProfile(UserProfile profile) {
        Gdx.app.log("LudoGdxGametest", "updateUserProfileUi");
        // Stored globally right away, so a screen shown later can read it even if the menu is not
        // current now.
        Constants.userProfile = profile;
        Gdx.app.postRunnable(() -> {
            LudoGame.this.applyUserProfile(profile);
        });
    }

    private void setTheme(String theme) {
        // The preference is written on the calling thread, while the menu update is deferred to
        // the render thread.
        getPreferences().setSelectedKey(theme);
        Gdx.app.postRunnable(() -> {
            LudoGame.this.applyTheme(theme);
        });
    }

    /**
     * Apply high-quality settings.
     */
    public static void setHighQuality() {
        // Quality presets write shared GameConfig fields. They take effect at the next create or
        // resize, both of which read worldWidth and worldHeight.
        GameConfig.sizeClass = "high";
        GameConfig.debugEnabled = true;
        GameConfig.targetFps = 60;
        GameConfig.worldWidth = 1080;
        GameConfig.worldHeight = 1920;

    }

    /**
     * Apply low-quality (performance mode) config.
     */
    public static void setLowQuality() {
        GameConfig.sizeClass = "low";
        GameConfig.debugEnabled = false;
        GameConfig.targetFps = 30;
        GameConfig.worldWidth = 480;
        GameConfig.worldHeight = 800;
    }

    /**
     * Apply medium settings.
     */
    public static void setMediumQuality() {
        GameConfig.sizeClass = "medium";
        GameConfig.debugEnabled = true;
        GameConfig.targetFps = 45;
        GameConfig.worldWidth = 720;
        GameConfig.worldHeight = 1280;
    }

    /**
     * Load theme asset (or default theme).
     */
    public void loadTheme(String themeRaw) {
        // The same key is not requested again. It is only marked loaded, so render can still
        // release the splash screen.
        if(Objects.equals(currentTheme, themeRaw)){
            Gdx.app.log("LudoGdxGametest", "Already loaded!");
            themeLoaded=true;
            return;
        }
        // Recorded before loading completes, so a repeat call with the same key returns early.
        currentTheme = themeRaw;
        if (!Objects.equals(themeRaw, "default")) {
            // Without services a non-default theme is never requested, and themeLoaded keeps its
            // previous value.
            if(services!=null){
                Pair<String, String> theme = ThemeParser.parse(themeRaw);
                // If either part is empty, the preference falls back to "default" and the theme
                // counts as loaded, and no request is sent.
                if(theme.first.isEmpty() || theme.second.isEmpty()){
                    PreferenceHelper.getInstance().setSelectedKey("default");
                    themeLoaded = true;
                    return;
                }
                Gdx.app.log("LudoGdxGametest", "theme: first:"+theme.first+" second:"+theme.second);
                GameAssets.instance.requestTheme(this::onThemeLoaded, theme);
            }
        } else {
            // The "default" key loads only the default background.
            GameAssets.instance.requestDefaultBg(this::onThemeReady);
        }
    }

    /**
     * Switch to the login screen unless it is already shown.
     */
    public void showLoginScreen() {
        if(getScreen()!=null){
            if(!(getScreen() instanceof LoginScreen)){
                setScreen(new LoginScreen(this, ""));
            }
        }

    }

    /**
     * Refresh the panels of the current screen.
     */
    public void refreshScreen() {
        Screen gameScreen = getScreen();
        if(gameScreen instanceof BaseScreen){
            ((BaseScreen)gameScreen).updatePanels();
        }
    }

    /**
     * Store statistics and apply them to the UI on the render thread.
     */
    public void updateUserStats(LudoStatisticsFirestore stats) {
        Gdx.app.log("LudoGdxGametest", "updateUserStatsUi");
        // Stored globally before the menu screen is updated on the render thread.
        Constants.statistics = stats;
        Gdx.app.postRunnable(() -> {
            LudoGame.this.applyUserStats(stats);
        });
    }

    /**
     * Entry point when the app is created.
     */
    @Override
    public void create() {

        ToastHelper.getInstance().setListener(services);
        services.getDefaultScale();
        preferences = PreferenceHelper.getInstance();
        batch = new SpriteBatch();

        // Increase the app open count
        int cnt = preferences.getAppOpenCount();
        // Counts every create call, not just fresh installs.
        preferences.setAppOpenCount(cnt+1);

        if(services!=null){
            analytics = services.getAnalytics();
        }

        // Setup input multiplexing
        inputMultiplexer = new InputMultiplexer();
        // The same multiplexer instance stays installed; setScreen clears its contents, not the
        // instance.
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Catch the back key (key code 4)
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Sized from the current quality preset, so a preset must be applied before this point to
        // affect the first layout.
        viewport = new ExtendViewport(GameConfig.worldWidth, GameConfig.worldHeight);
        viewport.setWorldSize(GameConfig.worldWidth, GameConfig.worldHeight);

        GameConfig.scaleX = (int) viewport.getWorldWidth();
        GameConfig.scaleY = (int) viewport.getWorldHeight();

        GameAssets.init();
        // Asset loading is queued before the theme request and the splash screen. render then
        // polls both until they are ready.
        GameAssets.instance.reload();
        loadTheme(preferences.getSelectedKey());
        // The splash screen is shown last, after loadTheme has started. render marks it ready once
        // assets and theme are done.
        setScreen(new SplashScreen(this,""));
    }

    /**
     * Called when the size of the screen changes
     */
    @Override
    public void resize(int width, int height) {
        Gdx.app.log("LudoGdxGametest", "resize::width:"+width+" height:"+height);

        services.getDefaultScale();

        ((ExtendViewport)viewport).setMinWorldWidth(GameConfig.worldWidth);
        ((ExtendViewport)viewport).setMinWorldHeight(GameConfig.worldHeight);
        // The minimum world size is reset on every resize, so a preset changed since the last
        // resize applies here.
        viewport.setWorldSize(GameConfig.worldWidth, GameConfig.worldHeight);


        viewport.update(width, height, true);

        GameConfig.scaleX = (int) viewport.getWorldWidth();
        GameConfig.scaleY = (int) viewport.getWorldHeight();

        Gdx.app.log("LudoGdxGametest", "resize:worldWidth:"+GameConfig.scaleX
                +" worldHeight:"+GameConfig.scaleY);

        // These hold the raw window size in pixels, unlike scaleX and scaleY, which are in world
        // units.
        GameConfig.designWidth = width;
        GameConfig.designHeight = height;

        // Called after GameConfig is updated, so the current screen's resize sees the new values.
        super.resize(width, height);
    }

    /**
     * Clears the screen, renders the active screen and tells the splash screen when everything is ready.
     */
    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // color and depth buffers, plus the coverage buffer when coverage sampling is used
        Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        super.render();

        // update is polled every frame. onLudoUiLoaded runs only on the first frame it reports
        // completion.
        if(GameAssets.instance.update()){
            if(!started){
                GameAssets.instance.onLudoUiLoaded();
                started = true;
            }
        }
        // setReady is called every frame while the splash screen is current, not just once.
        if(started && themeLoaded){
            Screen scr = getScreen();
            if(scr instanceof SplashScreen){
                ((SplashScreen)scr).setReady(started);
            }
        }
    }

    /**
     * Clean up when game ends.
     */
    @Override
    public void dispose() {
        // An exception in any step skips the later disposals and is only reported as a toast.
        try {
            batch.dispose();
            if(screen!=null){
                screen.dispose();
            }
            GameAssets.instance.dispose();
            ImageDownloader.getInstance().dispose();
        }catch (Exception e){
            ToastHelper.getInstance().showLongToast("LudoGdxGametest", "LudoGame.dispose::"+e.getMessage());
        }
    }

    /**
     * Change the active screen.
     */
    @Override
    public void setScreen(Screen screen) {
        // Cleared before the switch. super.setScreen hides the old screen and shows the new one,
        // so processors the new screen adds in show survive.
        inputMultiplexer.clear();
        if(getScreen()!=null){
            // The only place lastScreenClass is written; it stays null until a second screen is
            // set.
            lastScreenClass = getScreen().getClass();
        }
        super.setScreen(screen);
        // Runs after the new screen's show, so its panels are updated with the screen already
        // active.
        refreshScreen();
    }

    /**
     * Called when the app is paused, e.g. minimized.
     */
    @Override
    public void pause() {
        super.pause();
        Gdx.app.log("LudoGdxGametest", "pause called()");
        // Input is detached entirely while paused. The multiplexer and its processors are kept for
        // resume.
        if (Gdx.input.getInputProcessor() != null) {
            clearInputProcessor();
            wasInputActive = true;
        } else {
            wasInputActive = false;
        }
    }

    /**
     * Called when the app is resumed.
     */
    @Override
    public void resume() {
        super.resume();
        Gdx.app.log("LudoGdxGametest", "resume called()");

        if (wasInputActive) {
            // Restored through a posted runnable so it happens on the render thread.
            resumeInputProcessorLater();
        }
    }

    // clears the multiplexer
    private void clearInputProcessors() {
        inputMultiplexer.clear();
    }

    public void clearInputProcessor() {
        // Only detaches the multiplexer from Gdx.input. Its processors stay, unlike
        // clearInputProcessors.
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Resume input processor on the render thread.
     */
    public void resumeInputProcessorLater() {
        //Run in rendering thread
        Gdx.app.postRunnable(() -> {
            LudoGame.this.resumeInputProcessor();
        });
    }

    /**
     * Add input processor on the render thread.
     */
    public void addInputProcessorLater(InputProcessor inputProcessor) {
        // Runs at the start of a later frame. A processor added during a screen's show therefore
        // lands after setScreen's clear and is kept.
        Gdx.app.postRunnable(() -> {
            LudoGame.this.addInputProcessor(inputProcessor);
        });
    }

    /**
     * clear the input processors on the render thread
     */
    public void clearInputProcessorsLater() {
        Gdx.app.postRunnable(() -> {
            LudoGame.this.clearInputProcessors();
        });
    }

    public UserDataListener getGameListener() {
        return gameListener;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public GameCallbacks getServices() {
        return services;
    }

    public PreferenceHelper getPreferences() {
        return preferences;
    }

    public Viewport getViewport() {
        return viewport;
    }

}
