package com.testing.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.nortavo.multiplayer.game.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.Constants;
import app.common.GameAssets;
import app.game.LudoGame;
import screens.BaseScreen;

/**
 * Starts the program as Android does: MyApp (the manifest's application) is already created, the
 * launcher ConsentActivity is started with the given launch intent, and the activity it starts
 * next is started in turn. The main looper's clock drives the splash timer and the game's frames.
 * Each test runs as a new process of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidFragmentApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AndroidStart {
    protected ActivityController<ConsentActivity> consent;
    protected ActivityController<MainActivity> main;

    /**
     * Robolectric keeps static fields from one test to the next; a new process starts without the
     * singletons of the last one.
     */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{MainActivity.class, app.ads.ConsentManager.class,
                app.ads.InterstitialAdsHelper.class, app.ads.RewardedVideoManager.class,
                app.gameutil.AppPreferences.class, app.auth.FirebaseSignInManager.class,
                app.common.PreferenceHelper.class, app.download.ImageDownloader.class,
                com.google.firebase.auth.FirebaseAuth.class}) {
            set(type, "instance", null);
        }
        set(app.gameutil.ClickFeedback.class, "lastClickTime", 0L);
        set(com.google.firebase.functions.FirebaseFunctions.class, "instance", null);
        Constants.loggedIn = false;   // the game's "signed in"
        Constants.userProfile = null;
        Constants.statistics = null;
        MainActivity.instanceRef = null;
        // Android creates the manifest's content providers as the process starts; the sandbox is
        // shared between tests, so what they set up is made anew for this test's application.
        Application app = RuntimeEnvironment.getApplication();
        set(WorkManagerImpl.class, "sDefaultInstance", null);
        set(WorkManagerImpl.class, "sDelegatedInstance", null);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        // what the androidx-startup provider's WorkManagerInitializer does
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    /**
     * The process ends: the process lifecycle starts anew for the next test's application, which
     * registers with it as it is created.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        // The app closes: MainActivity finishes and the game is disposed.
        if (main != null && !main.get().isDestroyed()) {
            main.get().finish();
            if (main.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) main.pause();
            if (main.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) main.stop();
            main.destroy();
        }
        ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(process, "mRegistry", new LifecycleRegistry(process));
        set(process, "mStartedCounter", 0);
        set(process, "mResumedCounter", 0);
        set(process, "mPauseSent", true);
        set(process, "mStopSent", true);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    protected void launch(Intent launch) {
        consent = Robolectric.buildActivity(ConsentActivity.class, launch).setup();
        idle(3100);
        Intent next = shadowOf(consent.get()).getNextStartedActivity();
        if (next == null) throw new AssertionError("the splash started nothing");
        main = Robolectric.buildActivity(MainActivity.class, next);
        consent.pause();
        main.setup();
        consent.stop().destroy();
    }

    protected void launch() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Lets the main looper's clock run; the game renders a frame every 16 ms of it. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the game render n frames. */
    protected static void frames(int n) {
        idle(n * ShadowAndroidFragmentApplication.FRAME_MS);
    }

    /** Touches the middle of the actor through its stage, as a finger would: the device reports the finger down meanwhile. */
    protected static boolean touch(Actor actor) {
        Stage stage = actor.getStage();
        Vector2 at = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        ShadowAndroidFragmentApplication.KeyInput.touched = true;
        stage.touchDown((int) at.x, (int) at.y, 0, 0);
        ShadowAndroidFragmentApplication.KeyInput.touched = false;
        return stage.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    /** Runs frames until cond holds (assets load on real threads, so real time bounds the wait). */
    protected static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(ShadowAndroidFragmentApplication.FRAME_MS);
        }
    }

    protected static LudoGame game() {
        return (LudoGame) Gdx.app.getApplicationListener();
    }

    /** The game's current screen, by its class name. */
    protected static String screen() {
        return game().getScreen() == null ? "none" : game().getScreen().getClass().getSimpleName();
    }

    /** The stage of the game's current screen (its background is named "bg"). */
    protected static Stage stage() {
        Actor background = ((BaseScreen) game().getScreen()).findActor("bg");
        return background == null ? null : background.getStage();
    }

    /** Touches the game's button of that label (see label) where it shows, as a finger would. */
    protected static void tapGame(String label) {
        Actor actor = find(stage().getRoot(), label);
        if (actor == null) throw new AssertionError("nothing labelled " + label);
        float[] parts = {0.5f, 0.4f, 0.6f, 0.3f, 0.7f, 0.2f, 0.8f, 0.1f, 0.9f};   // from the middle out
        for (float fy : parts) {
            for (float fx : parts) {
                // a finger touches whole screen pixels; the game sees that point on its stage
                Vector2 at = stage().stageToScreenCoordinates(actor.localToStageCoordinates(
                        new Vector2(actor.getWidth() * fx, actor.getHeight() * fy)));
                int x = (int) at.x, y = (int) at.y;
                Vector2 seen = stage().screenToStageCoordinates(new Vector2(x, y));
                Actor hit = stage().hit(seen.x, seen.y, true);
                if (hit == null || !hit.isDescendantOf(actor)) continue;   // covered there
                stage().touchDown(x, y, 0, 0);
                stage().touchUp(x, y, 0, 0);
                idle(500);
                return;
            }
        }
        throw new AssertionError(label + " is covered");
    }

    /** Whether a label showing under group says text. */
    protected static boolean says(Group group, String text) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(text)) return true;
            if (actor instanceof Group && says((Group) actor, text)) return true;
        }
        return false;
    }

    private static Actor find(Group group, String label) {
        for (Actor actor : group.getChildren()) {
            if (actor.isVisible() && clickable(actor) && label.equals(label(actor))) return actor;
            Actor inside = actor instanceof Group ? find((Group) actor, label) : null;
            if (inside != null) return inside;
        }
        return null;
    }

    protected static boolean clickable(Actor actor) {
        for (EventListener listener : actor.getListeners()) {
            if (listener instanceof ClickListener) return true;
        }
        return false;
    }

    /** What a user reads on an actor: a button's text, its name, or the UI atlas image it shows. */
    protected static String label(Actor actor) {
        if (actor instanceof TextButton) return ((TextButton) actor).getText().toString();
        if (actor.getName() != null) return actor.getName();
        Drawable drawable = actor instanceof Image ? ((Image) actor).getDrawable() : null;
        TextureRegion region = drawable instanceof TextureRegionDrawable ? ((TextureRegionDrawable) drawable).getRegion()
                : drawable instanceof SpriteDrawable ? ((SpriteDrawable) drawable).getSprite() : null;
        if (region != null) {
            for (TextureAtlas.AtlasRegion named : GameAssets.instance.ludoUiAtlas.getRegions()) {
                if (named.getTexture() == region.getTexture() && named.getRegionX() == region.getRegionX()
                        && named.getRegionY() == region.getRegionY()) return named.name;
            }
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                if (child instanceof Label) return ((Label) child).getText().toString();
            }
        }
        return actor.getClass().getSimpleName();
    }

    /**
     * Closes the game's open panels (the first start's offers) with the back key, as a user
     * would, until the app asks whether to exit, and answers no.
     */
    protected void closePanels() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            main.get().onBackPressed();
            idle(700);
            Dialog exit = ShadowDialog.getLatestDialog();
            if (exit != null && exit.isShowing()) {
                tap(exit.findViewById(R.id.exitNo));
                return;
            }
        }
        throw new AssertionError("the panels stay open");
    }

    /** A user's next tap on an Android view comes after its click debounce (500 ms, real time). */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(550);
        view.performClick();
        idle(500);
    }
}
