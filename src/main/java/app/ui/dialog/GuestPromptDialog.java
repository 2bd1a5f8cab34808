/*
 * Offers a new player a first match, using a panel with a welcome title, a wrapped message and
 * Play Now and No buttons laid out after BaseDialog's pop-in setup. Each button dismisses the
 * dialog and then calls onAccept or onDecline on the PromptListener if one is set. Tapping the
 * dimmed layer only dismisses.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;
import listeners.ActionClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class GuestPromptDialog extends BaseDialog {

    private PromptListener listener;

    public GuestPromptDialog(LudoGame game) {
        super(game);
    }

    /**
     * Called only by the Play Now button; as a private method it is separate from the BaseDialog
     * onShown that the show animation calls.
     */
    private void onShown() {
        dismiss();
        if (listener != null) {
            listener.onAccept();
        }
    }

    private void onDeclined() {
        dismiss();
        if (listener != null) {
            listener.onDecline();
        }
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        // Background panel
        Image background = new Image(GameAssets.instance.ludoUiAtlas.createPatch("profile_bg"));
        // Height is derived from scaleX, not scaleY: with scaleX 1080 the panel is 980 wide and
        // 540 tall.
        background.setSize(GameConfig.scaleX - 100, GameConfig.scaleX / 2);
        background.setPosition(GameConfig.scaleX / 2, GameConfig.scaleY / 2, Align.center);
        content.addActor(background);

        // Title label ("Welcome")
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.captionFont;
        Label titleLabel = new Label("Welcome", labelStyle);
        titleLabel.setSize(100, 60);
        // getX(Align.center) and getY(Align.top) give the panel's centre x and top edge, so the
        // title's centre sits 60 below the top.
        titleLabel.setPosition(background.getX(Align.center), background.getY(Align.top) - titleLabel.getHeight(), Align.center);
        content.addActor(titleLabel);

        // Prompt message
        Label promptLabel = new Label("New to the game? Try your first Ludo match now and start the fun!", labelStyle);
        promptLabel.setAlignment(Align.center, Align.center);
        promptLabel.setSize(background.getWidth() - 50, 150);
        // Wrapping within the panel width minus 50 lets the long sentence break over several lines
        // instead of running past the panel.
        promptLabel.setWrap(true);
        promptLabel.setPosition(background.getX(Align.center), background.getY(Align.center), Align.center);
        content.addActor(promptLabel);

        // Buttons
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = GameAssets.instance.boldFont;

        buttonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion("create_join_btn_bg")).getDrawable();

        TextButton yesButton = new TextButton("Play Now", buttonStyle);
        // Both buttons are centred on the panel's bottom edge, so they straddle it; Play Now sits
        // one width right of centre and No one width left.
        yesButton.setPosition(background.getX(Align.center) + yesButton.getWidth(), background.getY(Align.bottom), Align.center);
        yesButton.setTransform(true);
        content.addActor(yesButton);
        yesButton.addListener(new ActionClickListener(yesButton, () -> onShown()));

        TextButton noButton = new TextButton("No", buttonStyle);
        noButton.setPosition(background.getX(Align.center) - noButton.getWidth(), background.getY(Align.bottom), Align.center);
        noButton.setTransform(true);
        content.addActor(noButton);
        noButton.addListener(new ActionClickListener(noButton, () -> onDeclined()));
    }

    public void setListener(PromptListener promptListener) {
        this.listener = promptListener;

    }

    public interface PromptListener {
        void onDecline();

        void onAccept();
    }
}
