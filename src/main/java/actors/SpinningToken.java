/*
 * Image that shows a token region pulsing and spinning for as long as it stays on stage. It is
 * named from its index and ignores touches.
 */
package actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class SpinningToken extends Image {
    public SpinningToken(TextureRegion drawable, int index) {
        super(drawable);
        this.setName(index + "tokenMove");
        this.setTouchable(Touchable.disabled);
        // The pulse scales to 1.2 and back over 0.2 s; rotateBy(-5) has no duration, so the repeat
        // applies another instant 5-degree clockwise step on each act.
        ParallelAction parallelAction = parallel(repeat(RepeatAction.FOREVER, sequence(scaleTo(1.2f, 1.2f, 0.1f), scaleTo(1, 1, 0.1f))), repeat(RepeatAction.FOREVER, Actions.rotateBy(-5)));
        RepeatAction loop = new RepeatAction();
        loop.setCount(RepeatAction.FOREVER);
        loop.setAction(parallelAction);
        this.addAction(loop);
    }




    @Override
    public void act(float delta) {
        // Exceptions raised while the actions run are caught and ignored, so they do not propagate
        // out of the stage's act pass.
        try {
            super.act(delta);
        } catch (Exception e) {
        }
    }
}
