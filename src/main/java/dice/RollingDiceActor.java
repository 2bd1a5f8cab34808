package dice;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import widgets.MessageActor;

/** The rolling dice: the dice atlas frames ("untitled") played in a loop. */
public class RollingDiceActor extends MessageActor {
    public RollingDiceActor(Array<TextureAtlas.AtlasRegion> frames) {
        super(frames, 0.05f);
    }
}
