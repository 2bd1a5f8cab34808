/*
 * Shows an emoji built from the emoji atlas regions matching the given name, and names the actor
 * after that emoji. slideAndRemove runs a timed script ending in removal, and remove clears
 * pending actions and detaches the actor from its parent.
 */
package actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.common.GameAssets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import widgets.MessageActor;

public class EmojiMessage extends MessageActor {

    public EmojiMessage(String emoji) {
        super(GameAssets.instance.emojiAtlas.findRegions(emoji), 0.1f);
        this.setName(emoji);
    }

    public void slideAndRemove(float startX, float startY, float endX, float endY) {
        // Subtracting half the size makes both points the actor's centre, e.g. a 40x40 emoji sent
        // to (100,100) sits at (80,80); the glide takes 3 s, then 6 s pass before removal.
        addAction(sequence(
                moveTo(startX - getWidth() / 2, startY - getHeight() / 2),
                moveTo(endX - getWidth() / 2, endY - getHeight() / 2, 3),
                delay(6),
                Actions.run(new Runnable() {
                    public void run() {
                        remove();
                    }

                })));
    }

    @Override
    public boolean remove() {
        Gdx.app.log("PlayerEmojiMessage ", "remove");
        clearActions();
        if (getParent() != null) getParent().removeActor(this);
        return super.remove();
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
    }
}
