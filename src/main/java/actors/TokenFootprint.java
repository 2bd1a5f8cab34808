/*
 * Short-lived tinted snowflake marker that removes itself 0.3 s after creation. The public
 * constructor chains to a private one that stores the region and its initial width, then sets the
 * tint, the starting pulse width and the removal timer. act moves a pulse width value between
 * growing and shrinking states, and draw paints the region over the actor's bounds in the tint.
 */
package actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.common.GameAssets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class TokenFootprint extends Image {
    private boolean growing;
    private Color tint;
    private TextureRegion region;
    private float pulseWidth;
    private float baseWidth;

    public TokenFootprint(Color tint, int index) {
        // The tint Color is kept by reference, so later changes to the caller's object change how
        // this marker draws.
        this(GameAssets.instance.ludoUiAtlas.findRegion("snowflake"));
        this.tint = tint;
        this.pulseWidth = 10;
        this.growing = true;
        this.setName("TokenFoot"+index);
         addAction(sequence(delay(0.3f), Actions.run(new Runnable() {
        @Override
        public void run() {
           remove();
        }
    })));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        try {
            // pulseWidth grows at 80 per second until it exceeds region.getRegionWidth(), then shrinks at 25
            // per second until it drops below half of that, and repeats.
            if (growing) {
                pulseWidth += delta * 80;
                if (pulseWidth > region.getRegionWidth()) {
                    growing = false;
                }
            } else {
                pulseWidth -= delta * 25;
                // getRegionWidth returns an int, so the half uses integer division, e.g. a width
                // of 33 gives a threshold of 16.
                if (pulseWidth < region.getRegionWidth() / 2) {
                    growing = true;
                }
            }
        } catch (Exception e) {
            Gdx.app.log("TokenFoot", e.getMessage());
        }
    }

    public void draw(Batch batch, float parentAlpha) {
        tint.set(tint.r, tint.g, tint.b, tint.a);
        float width = getWidth();
        float height = getHeight();
        // The batch color is saved and restored so the tint does not carry over to actors drawn
        // after this one.
        Color color = batch.getColor();
        batch.setColor(tint);
        // The draw position comes from the actor's centre minus half its size, which is the same
        // as its lower-left corner.
        batch.draw(this.region, this.getX(Align.center) - this.getWidth() / 2, this.getY(Align.center) - this.getHeight() / 2, this.getWidth(), this.getHeight());
        batch.setColor(color);
    }

    public boolean remove() {
        Gdx.app.log("tokenfoot ", "remove");
        clearActions();
        if (getParent() != null) getParent().removeActor(this);
        return super.remove();
    }

    private TokenFootprint(TextureRegion region) {
        super(region);
        this.region = region;
        this.baseWidth = getWidth();
    }
}
