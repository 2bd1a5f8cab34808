/*
 * Builds the wheel and pointer from the UI atlas and sizes the group to the wheel. A tap turns the
 * wheel two full turns plus a random 0 to 359 degrees over three seconds. When the turn ends, the
 * spinning flag is cleared and a slice index from 0 to 7 is taken from the final angle.
 */
package widgets;

import app.common.GameAssets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.Random;
import java.util.function.IntConsumer;

import listeners.ActionClickListener;

/** A wheel of eight slices under a pointer: a tap spins it once, then the slice it stops on is reported. */
public class SpinWheel extends Group {
    private final Image wheel;
    private final Image pointer;
    private IntConsumer onSpinFinished;
    private boolean spinning;

    public SpinWheel(int startSlice) {
        wheel = new Image(GameAssets.instance.ludoUiAtlas.findRegion("wheel_spin"));
        // Each slice spans 45 degrees, so slice n starts at n * 45 degrees.
        wheel.setRotation(startSlice * 45f);
        pointer = new Image(GameAssets.instance.ludoUiAtlas.findRegion("wheel_pointer"));
        addActor(wheel);
        addActor(pointer);
        setSize(wheel.getWidth(), wheel.getHeight());
        // The listener's callback is spin, so a tap during a spin still plays the click and
        // bounce, but spin returns at once.
        addListener(new ActionClickListener(this, this::spin));
    }

    @Override
    protected void sizeChanged() {
        wheel.setSize(getWidth(), getHeight());
        // The origin is set after the resize, so the wheel turns about its centre at the new size.
        wheel.setOrigin(Align.center);
        // Places the pointer's top centre at the middle of the group's top edge.
        pointer.setPosition(getWidth() / 2f, getHeight(), Align.top);
    }

    private void spin() {
        // Blocks a second spin while the rotate action is still running.
        if (spinning) return;
        spinning = true;
        GameAssets.SoundPlayer.playSound("wheel_spin");
        wheel.addAction(Actions.sequence(
                Actions.rotateBy(720f + new Random().nextInt(360), 3f, Interpolation.pow3Out),
                Actions.run(() -> {
                    spinning = false;
                    // The rotation adds up over spins, and % 360 brings it back to one turn before
                    // dividing by 45. Example: startSlice 2 gives 90, and a spin of 720 + 100
                    // brings it to 910; 910 % 360 is 190, and 190 / 45 is slice 4.
                    if (onSpinFinished != null) onSpinFinished.accept((int) (wheel.getRotation() % 360f) / 45);
                })));
    }

    public void setOnSpinFinished(IntConsumer onSpinFinished) {
        this.onSpinFinished = onSpinFinished;
    }
}
