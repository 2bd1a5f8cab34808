package app.game;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import app.common.GameAssets;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.AndroidStart;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app started as Android starts it (MainActivity hosts the game, the main looper drives its
 * frames), in the menu with the first start's tutorial offer declined. The game runs on the test's
 * thread, so its actors are read directly.
 */
public abstract class GameStart extends AndroidStart {
    @Before
    public void toTheMenu() {
        launch();
        until(() -> screen().equals("MenuScreen"));
        // a first run's menu offers the tutorial game after 0.8 s: decline it
        until(() -> button(stage().getRoot(), "No") != null);
        tap(button(stage().getRoot(), "No"));
    }

    /** Lets frames run until cond holds, for at most millis of real time (the computer plays on real timers). */
    public static void until(long millis, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            frames(1);
        }
    }

    /** The actor drawing the ludoui atlas region `region` (each region has its own place on the page). */
    public static Actor showing(String region) {
        return showing(() -> GameAssets.instance.ludoUiAtlas, region);
    }

    /** The actor drawing the region `region` of the atlas that `atlas` gives. */
    public static Actor showing(Supplier<TextureAtlas> atlas, String region) {
        return find(stage().getRoot(), atlas.get().findRegion(region));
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

    /** The text button saying `text` under g. */
    public static TextButton button(Group g, String text) {
        for (Actor a : g.getChildren()) {
            if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) return (TextButton) a;
            TextButton in = a instanceof Group ? button((Group) a, text) : null;
            if (in != null) return in;
        }
        return null;
    }

    /** Touches the middle of the actor, then lets the game see it. */
    public static void tap(Actor a) {
        touch(a);
        frames(1);
    }

    /** The host's exit confirmation (an Android dialog) shows; the user answers it. */
    protected static void answerExit(boolean yes) {
        idle(100);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != null && exit.isShowing());
        exit.findViewById(yes ? R.id.exitYes : R.id.exitNo).performClick();
        idle(500);
    }
}
