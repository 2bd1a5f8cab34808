/*
 * Shows a prompt asking whether to resume a running match, with Yes and No buttons. The layout is
 * built once in buildLayout. Each button first dismisses the dialog and then passes the choice to
 * the ResumeListener set through setListener; with no listener, a tap only closes the dialog.
 */
package app.ui.dialog;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import listeners.ActionClickListener;

public class ResumeMatchDialog extends BaseDialog {
    private ResumeListener listener;

    public ResumeMatchDialog(LudoGame game) {
        super(game);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        Image bg = new Image(GameAssets.instance.ludoUiAtlas.createPatch("profile_bg"));
        // The panel is the screen width less a scaled margin of 100, and its height is half the
        // screen width, so its shape depends on width alone; it is then centred on the screen.
        float width = GameConfig.scaleX - Constants.scaleByHeight(100);
        float height = GameConfig.scaleX / 2f;
        bg.setSize(width, height);

        bg.setPosition(GameConfig.scaleX / 2f, GameConfig.scaleY / 2f, Align.center);

        content.addActor(bg);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.captionFont;

        Label title = new Label("Alert", labelStyle);
        title.setSize(Constants.scaleByHeight(100), Constants.scaleByHeight(60));

        // Centres the title one title-height below the panel's top edge.
        title.setPosition(bg.getX(Align.center), bg.getY(Align.top) - (title.getHeight()), Align.center);
        content.addActor(title);
        Label message = new Label("Your last match is running.\n would you like to play?", labelStyle);

        message.setAlignment(Align.center, Align.center);
        message.setSize(bg.getWidth() - Constants.scaleByHeight(50), Constants.scaleByHeight(150));
        message.setPosition(bg.getX(Align.center), bg.getY(Align.center), Align.center);

        content.addActor(message);


        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = GameAssets.instance.boldFont;
        textButtonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion("create_join_btn_bg")).getDrawable();

        TextButton btn = new TextButton("Yes", textButtonStyle);
        // Both buttons are centred on the panel's bottom edge, so they straddle the border. Yes is
        // shifted left of the panel's centre by its own width and No right by its own width, which
        // keeps the pair symmetric.
        btn.setPosition(bg.getX(Align.center) - btn.getWidth(), bg.getY(Align.bottom), Align.center);
        btn.setTransform(true);

        content.addActor(btn);

        ResumeMatchDialog dialog = this;
        btn.addListener(new ActionClickListener(btn, () -> dialog.onShown()));

        btn = new TextButton("No", textButtonStyle);
        btn.setPosition(bg.getX(Align.center) + btn.getWidth(), bg.getY(Align.bottom), Align.center);
        btn.setTransform(true);

        content.addActor(btn);

        btn.addListener(new ActionClickListener(btn, () -> dialog.onNoClicked()));
    }

    private void onNoClicked() {
        dismiss();

        if (listener != null) {
            listener.onNo();
        }
    }

    /**
     * Runs for the Yes button: it closes the dialog before calling onYes.
     */
    private void onShown() {
        dismiss();

        if (listener != null) {
            listener.onYes();
        }
    }

    public void setListener(ResumeListener listener) {
        this.listener = listener;
    }

    public interface ResumeListener {
        void onNo();

        void onYes();
    }
}
