package listeners;

import app.common.GameAssets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A tap on a button: the click sound, a short scale bounce of the target (callers set
 * setTransform(true)), then the callback. Big buttons (third argument) bounce less.
 */
public class ActionClickListener extends ClickListener {
    public interface Callback {
        void onClick();
    }

    private final Actor target;
    private final Callback callback;
    private final float pressScale;

    public ActionClickListener(Actor target, Callback callback) {
        this(target, callback, false);
    }

    public ActionClickListener(Actor target, Callback callback, boolean big) {
        this.target = target;
        this.callback = callback;
        this.pressScale = big ? 0.95f : 0.9f;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        GameAssets.SoundPlayer.playSound("click");
        target.addAction(Actions.sequence(Actions.scaleTo(pressScale, pressScale, 0.05f), Actions.scaleTo(1f, 1f, 0.05f)));
        callback.onClick();
    }
}
