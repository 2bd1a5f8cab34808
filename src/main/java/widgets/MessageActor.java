/*
 * Animates an Image by swapping the region inside one drawable on every act, so the actor keeps
 * its size. The frame clock starts at construction and only moves while act is called.
 */
package widgets;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

/** An image that loops through its frames. */
public class MessageActor extends Image {
    private final Animation<TextureRegion> animation;
    private final TextureRegionDrawable frame;
    private float time;

    public MessageActor(Array<? extends TextureRegion> frames, float frameDuration) {
        animation = new Animation<>(frameDuration, frames, Animation.PlayMode.LOOP);
        // The drawable starts on frame 0 and is reused from then on; act changes only its region.
        frame = new TextureRegionDrawable(animation.getKeyFrame(0));
        setDrawable(frame);
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // time grows without bound and LOOP mode wraps it. Example: with 0.05 s frames and 4
        // frames, time 0.23 gives index 4 (0.23 / 0.05 = 4.6, cut to 4), and 4 mod 4 is frame 0.
        time += delta;
        frame.setRegion(animation.getKeyFrame(time));
    }
}
