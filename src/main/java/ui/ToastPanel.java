/*
 * Shows a message banner that slides down from just above the screen, stays five seconds, slides
 * back up and removes itself. The constructor builds a backdrop, a message label and an Ok button
 * that starts hidden, kept as fields rather than children. act therefore moves them and draw
 * paints them each frame to follow the panel. Exceptions in act or draw are caught and shown
 * through ToastHelper instead of propagating.
 */
package ui;

import app.common.GameAssets;
import app.common.GameConfig;
import app.common.ImageHelper;
import app.common.ToastHelper;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import app.game.LudoGame;

import listeners.ActionClickListener;

public class ToastPanel extends Actor {
    private static final String LOG_TAG = ToastPanel.class.getSimpleName() + (LudoGame.debugEnabled ? "test" : "");
    Image icon;
    Label messageLabel;
    TextButton okButton;

    public ToastPanel(String message) {
        // Full width and one eighth of the screen tall, placed just above the top edge so it
        // starts out of view.
        setSize(GameConfig.scaleX, GameConfig.scaleY / 8f);
        setPosition(0, GameConfig.scaleY);
        icon = ImageHelper.createBackdrop(1);
        icon.setSize(getWidth(), getHeight());
        icon.setPosition(getX(), getY(Align.bottom));
        TextButton.TextButtonStyle okButtonStyle = new TextButton.TextButtonStyle();
        okButtonStyle.font = GameAssets.instance.defaultFont;
        okButtonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.createSprite("create_join_btn_bg")).getDrawable();
        okButton = new TextButton("Ok", okButtonStyle);
        okButton.setSize(okButton.getWidth() * 0.5f, okButton.getHeight() * 0.7f);
        // Right-aligned with a 15 px gap and centred vertically in the panel.
        okButton.setPosition(getX(Align.right) - (okButton.getWidth() + 15), getY(Align.center) - (okButton.getHeight() / 2));
        okButton.setTransform(true);
        okButton.setTouchable(Touchable.enabled);
        okButton.addListener(new ActionClickListener(okButton, this::dismiss));
        // While the button is hidden, draw skips it and the label below takes the full panel
        // width.
        okButton.setVisible(false);
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.captionFont;
        messageLabel = new Label(message, labelStyle);
        messageLabel.setSize(getWidth() - (okButton.getWidth() + 15), getHeight());
        if (!okButton.isVisible()) {
            messageLabel.setSize(getWidth(), getHeight());
        }
        messageLabel.setPosition(getX(), getY(Align.center) - (messageLabel.getHeight() / 2));
        messageLabel.setAlignment(Align.center);
        messageLabel.setWrap(true);

        // Slides in over 0.2 s, runs onShown, holds 5 s, then slides back to y = scaleY at the x
        // read here (0) before removing itself.
        addAction(Actions.sequence(Actions.moveTo(GameConfig.scaleX / 2f - getWidth() / 2, GameConfig.scaleY - getHeight(), .2f), Actions.run(ToastPanel::onShown), Actions.delay(5f), Actions.moveTo(getX(), GameConfig.scaleY, .2f), Actions.removeActor()));
    }

    private static void onShown() {
    }
    @Override
    public void act(float delta) {
        super.act(delta);
        try {
            setBounds(getX(), getY(), getWidth(), getHeight());
            // The parts are not children, so they are moved by hand to track the sliding panel.
            if (icon != null)
                icon.setPosition(getX(), getY(Align.bottom));
            if (messageLabel != null)
                messageLabel.setPosition(getX(), getY(Align.center) - (messageLabel.getHeight() / 2));
            if (okButton != null)
                okButton.setPosition(getX(Align.right) - (okButton.getWidth() + 15), getY(Align.center) - (okButton.getHeight() / 2));
        } catch (Exception e) {
            String message = "ToastPanel.act ::" + e.getMessage();
            ToastHelper.getInstance().showLongToast(LOG_TAG, message);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        try {
            if (icon != null)
                icon.draw(batch, parentAlpha);
            if (messageLabel != null)
                messageLabel.draw(batch, parentAlpha);
            // The button is painted only while visible.
            if (okButton != null)
            if (okButton.isVisible())
                okButton.draw(batch, parentAlpha);
        } catch (Exception e) {
            String message = "ToastPanel.draw ::" + e.getMessage();
            ToastHelper.getInstance().showLongToast(LOG_TAG, message);
        }
    }

    /**
     * Queues a removal action, which takes effect when the actor next acts.
     */
    private void dismiss() {
        addAction(Actions.removeActor());
    }
}
