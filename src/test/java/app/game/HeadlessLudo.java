package app.game;

import app.common.Constants;
import app.common.GameAssets;
import app.common.Pair;
import callbacks.Analytics;
import callbacks.ConfirmCallback;
import callbacks.GameCallbacks;
import callbacks.ThemeInfoCallback;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;
import device.DeviceGraphics;
import device.NoOpGL20;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import listeners.DialogCallback;

/**
 * Runs LudoGame on libGDX's headless backend (GL device stand-in, 720x1280 screen, 1/30 s frames)
 * with a minimal host that records each call by name and answers callbacks at once. Frames run as
 * fast as the machine allows; a tap is seen by Gdx.input as a finger down, as on the phone.
 */
public class HeadlessLudo {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();   // by method name
    public volatile boolean confirm = true;
    public final LudoGame game = new LudoGame(proxy(GameCallbacks.class));
    private volatile Throwable failure;
    private volatile boolean disposed;
    private volatile long frame;
    private boolean touching;   // a finger is down: Gdx.input reports it as the phone's touchscreen does
    private final String prefsDir = ".prefs/ludo-test";

    public HeadlessLudo() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 200000;
        config.preferencesDirectory = prefsDir;
        new HeadlessApplication(new ApplicationAdapter() {
            public void create() {
                Gdx.graphics = new DeviceGraphics(720, 1280, 1 / 30f);
                Gdx.gl = Gdx.gl20 = new NoOpGL20();
                Gdx.input = new MockInput() {
                    @Override
                    public boolean isTouched() { return touching; }
                };
                guard(() -> { game.create(); game.resize(720, 1280); });
            }

            public void render() { frame++; if (failure == null) guard(game::render); }

            public void dispose() { guard(game::dispose); disposed = true; }
        }, config);
        until(() -> game.getScreen() instanceof screens.MenuScreen);
        if (call(() -> app.common.PreferenceHelper.getInstance().isTutPlayed())) return;
        // a first run's menu offers the tutorial game after 0.8 s: decline it
        until(() -> button(stage().getRoot(), "No") != null);
        tap(call(() -> button(stage().getRoot(), "No")));
    }

    private void guard(Runnable r) {
        try { r.run(); } catch (Throwable t) { failure = t; }
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        InvocationHandler h = (p, m, args) -> {
            calls.add(m.getName() + (args != null && args.length > 0 && args[0] instanceof Enum ? " " + args[0] : ""));
            if (args != null) lastArgs.put(m.getName(), args);
            if (m.isDefault()) return InvocationHandler.invokeDefault(p, m, args);
            for (Object a : args == null ? new Object[0] : args) {
                if (a instanceof app.callback.ResultCallback) ((app.callback.ResultCallback<Boolean>) a).onResult(true);
                if (a instanceof ConfirmCallback) { if (confirm) ((ConfirmCallback) a).onConfirm(); else ((ConfirmCallback) a).onCancel(); }
                if (a instanceof DialogCallback) ((DialogCallback) a).onPrimary();
                // the user has watched the videos the theme needs
                if (a instanceof ThemeInfoCallback) { int n = Constants.themeIndex((String) args[0]); ((ThemeInfoCallback) a).onThemeInfo((String) args[0], new SingleThemeInfo(true, n, n)); }
            }
            if (m.getReturnType() == Analytics.class) return proxy(Analytics.class);
            if (m.getReturnType() == float.class) return 1f;
            if (m.getReturnType() == Pair.class) return new Pair<>("assets", "emoji/emoji.atlas");
            if (m.getReturnType() == List.class) return new ArrayList<>();
            return null;
        };
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, h);
    }

    /** Runs c on the game's thread before its next frame and returns its result. */
    public <T> T call(Callable<T> c) {
        CompletableFuture<T> f = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> { try { f.complete(c.call()); } catch (Throwable t) { f.completeExceptionally(t); } });
        try {
            return f.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(failure != null ? failure : e);
        }
    }

    /** Lets frames run until cond holds on the game's thread. */
    public void until(BooleanSupplier cond) {
        until(20000, cond);
    }

    public void until(long millis, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + millis;
        while (!call(cond::getAsBoolean)) {
            if (failure != null || System.currentTimeMillis() > end) throw new AssertionError("timed out", failure);
        }
    }

    public void frames(int n) {
        long target = frame + n;
        until(() -> frame >= target);
    }

    /** The actor drawing the ludoui atlas region `region` (each region has its own place on the page). */
    public Actor showing(String region) {
        return showing(() -> GameAssets.instance.ludoUiAtlas, region);
    }

    /** The actor drawing the region `region` of the atlas that `atlas` gives on the game's thread. */
    public Actor showing(Supplier<TextureAtlas> atlas, String region) {
        return call(() -> find(stage().getRoot(), atlas.get().findRegion(region)));
    }

    private static Actor find(Group g, TextureRegion r) {
        for (Actor a : g.getChildren()) {
            if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable) {
                TextureRegion t = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion();
                if (t.getTexture() == r.getTexture() && t.getRegionX() == r.getRegionX() && t.getRegionY() == r.getRegionY()) return a;
            }
            Actor in = a instanceof Group ? find((Group) a, r) : null;
            if (in != null) return in;
        }
        return null;
    }

    /** On the game's thread: the text button saying `text` under g. */
    public static TextButton button(Group g, String text) {
        for (Actor a : g.getChildren()) {
            if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) return (TextButton) a;
            TextButton in = a instanceof Group ? button((Group) a, text) : null;
            if (in != null) return in;
        }
        return null;
    }

    public Stage stage() {
        return ((screens.BaseScreen) game.getScreen()).findActor("bg").getStage();
    }

    /** Touches the middle of the actor through the stage, as a finger would. */
    public void tap(Actor a) {
        call(() -> touch(a));
    }

    /** tap(a) from the game's thread. */
    public boolean touch(Actor a) {
        Stage s = a.getStage();
        Vector2 p = s.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
        touching = true;
        s.touchDown((int) p.x, (int) p.y, 0, 0);
        touching = false;
        return s.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    public boolean exited() {
        long end = System.currentTimeMillis() + 10000;
        while (!disposed && System.currentTimeMillis() < end) Thread.yield();
        return disposed;
    }

    public void stop() {
        if (!disposed) Gdx.app.exit();
        exited();
        Constants.soundEnabled = false;
        new com.badlogic.gdx.files.FileHandle(new java.io.File(System.getProperty("user.home"), prefsDir)).deleteDirectory();
        new com.badlogic.gdx.files.FileHandle(new java.io.File("ludotheme")).deleteDirectory();   // local theme dirs made by a theme change
    }
}
