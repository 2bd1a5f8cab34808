/*
 * Asks the user to confirm going back, using a titled panel with a message and Yes and No buttons
 * built on top of BaseDialog's pop-in. Either button first dismisses the dialog, which removes it
 * and notifies the close listeners, and then calls the matching ConfirmListener method if one is
 * set. Tapping the dimmed layer dismisses without calling the listener.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.Constants;
import app.common.GameConfig;
import app.game.LudoGame;
import listeners.ActionClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class ConfirmBackDialog extends BaseDialog {

    public ConfirmBackDialog(LudoGame game) {
        super(game);
    }

    private ConfirmListener listener;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Reached only from the Yes button; being private, it does not override BaseDialog's onShown,
     * so the end of the pop-in animation does not trigger it.
     */
    private void onShown() {
        // Dismissing first means the dialog is already gone and its close listeners notified
        // before onYes runs.
        dismiss();
        if (listener != null) {
            listener.onYes();
        }

    }


    private void onNo() {
        dismiss();
        if (listener != null) {
            listener.onNo();
        }
    }

    @Override
    protected void buildLayout() {
        // Puts the group at the origin before the base animation scales it about its centre, since
        // the children below are positioned in screen coordinates.
        content.setPosition(0, 0);
        super.buildLayout();

        // Background panel
        Image background = new Image(GameAssets.instance.ludoUiAtlas.createPatch("profile_bg"));
        background.setSize(Constants.scaleByHeight(900),Constants.scaleByHeight(1350));
        // Both sides come from scaleByHeight, so the panel keeps its shape relative to screen
        // height; it is centred on the GameConfig area.
        background.setPosition(GameConfig.scaleX / 2, GameConfig.scaleY / 2, Align.center);
        content.addActor(background);

        // Dialog title
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.boldFont;
        Label titleLabel = new Label("Alert", labelStyle);
        titleLabel.setSize(100, 60);
        // Centred horizontally on the panel, with its centre one label height (60) below the
        // panel's top edge.
        titleLabel.setPosition(background.getX() + background.getWidth() / 2, background.getY() + background.getHeight() - titleLabel.getHeight(), Align.center);
        content.addActor(titleLabel);

        Label messageLabel = new Label("Are you sure to \n go back?", labelStyle);
        messageLabel.setAlignment(Align.center,Align.center);
        messageLabel.setSize(background.getWidth() - 100,100);
        messageLabel.setPosition(background.getX() + background.getWidth() / 2, background.getY() + background.getHeight()/2, Align.center);
        content.addActor(messageLabel);

        // Yes / No buttons
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = GameAssets.instance.boldFont;

        buttonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion("create_join_btn_bg")).getDrawable();

        TextButton yesButton = new TextButton("Yes", buttonStyle);
        // Yes is centred one button width left of the panel's centre and No one width right, so
        // their centres are two widths apart with one width of gap between them; both centres sit
        // one button height plus 50 above the panel's bottom.
        yesButton.setPosition(background.getX() + background.getWidth() / 2 - yesButton.getWidth(), background.getY() + yesButton.getHeight() + 50, Align.center);
        yesButton.setTransform(true);
        content.addActor(yesButton);
        yesButton.addListener(new ActionClickListener(yesButton,()-> onShown()));

        TextButton noButton = new TextButton("No", buttonStyle);
        // Uses yesButton's height for y so both buttons share one line.
        noButton.setPosition(background.getX() + background.getWidth() / 2 + noButton.getWidth(), background.getY() + yesButton.getHeight() + 50, Align.center);
        noButton.setTransform(true);
        content.addActor(noButton);
        noButton.addListener(new ActionClickListener(noButton,()-> onNo()));

    }

    public interface ConfirmListener {
        void onNo();

        void onYes();
    }
}
