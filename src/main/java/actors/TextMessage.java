/*
 * Label that shows a chat text over a backdrop bubble, animates it across the screen and then
 * removes itself. The constructor sets the whole script: it places the text in the left or right
 * quarter of the screen by the sender's half, waits 1.5 s, glides to screen centre over 2 s,
 * blinks, then dismisses itself. act keeps the bubble centred on the label every frame, and draw
 * paints the bubble first so the text sits on top.
 */
package actors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.common.GameAssets;
import app.common.GameConfig;
import app.common.ImageHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class TextMessage extends Label {
    private final Image bubble;

    public TextMessage(CharSequence text, LabelStyle labelStyle, float fromPosX,
                       float fromPosY) {
        super(text, labelStyle);
        setAlignment(Align.center);
        setWrap(true);
        float padding = 5;
        // The bubble is sized from the label at construction plus 5 on each side, e.g. 100x20 text
        // gives a 110x30 bubble, and is not resized afterwards.
        bubble = ImageHelper.createBackdropImage(1f, getWidth() + padding * 2, getHeight() + padding * 2);
        // sequence() returns a SequenceAction, a subclass of ParallelAction, so the ten fade pairs
        // added below run one after another for 10 s in total.
        ParallelAction fadeAction = sequence();
        int blinkCount = 10;
        for (int i = 0; i < blinkCount; i++) {
            fadeAction.addAction(sequence(fadeOut(0.5f), fadeIn(0.5f)));
        }
        float screenWidth = GameConfig.scaleX;

        // With scaleX 800, a sender at x 600 gives 600 minus half the label width, and a sender at
        // x 300 gives 200 minus half.
        float fromX = fromPosX > screenWidth / 2 ? (screenWidth / 4 * 3) - getWidth() / 2 : (screenWidth / 4) - getWidth() / 2;
        addAction(sequence(
                moveTo(fromX, fromPosY),
                delay(1.5f),
                moveTo(GameConfig.scaleX / 2 - getWidth() / 2, GameConfig.scaleY / 2 - getHeight() / 2, 2),
                fadeAction,
                Actions.run(new Runnable() {
                    public void run() {
                        dismiss();
                    }

                })));

        // Centres the bubble once before the first act call, so it lines up from the first frame.
        bubble.setPosition(getX(Align.center) - bubble.getWidth() / 2, getY(Align.center) - bubble.getHeight() / 2);

    }

    public static LabelStyle createLabelStyle() {
        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = GameAssets.instance.captionFont;
        labelStyle.fontColor = Color.WHITE;
        return labelStyle;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (bubble != null) {
            bubble.setPosition(getX(Align.center) - bubble.getWidth() / 2, getY(Align.center) - bubble.getHeight() / 2);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (bubble != null) {
            bubble.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean remove() {
        Gdx.app.log("PlayerTextMessage ", "remove");
        clearActions();
        if (getParent() != null) {
            // When the label has a parent, this returns the parent's removeActor result without
            // calling super.remove.
            return getParent().removeActor(this);
        }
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

    private void dismiss() {
        remove();
    }
}
