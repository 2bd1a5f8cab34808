/*
 * Shows a modal notice titled App Message with one line of text and an Ok button that only
 * dismisses the dialog. The text always comes from the static defaultMessage, so callers set it
 * before showing the dialog and every instance shares it. The widgets are built in afterShown
 * around a square background centred on screen.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.GameConfig;
import app.common.Constants;
import app.game.LudoGame;
import listeners.ActionClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class MessageDialog extends BaseDialog {
    /**
     * Static and shared by all instances; it keeps its last value until it is reassigned.
     */
    public static String defaultMessage = "Empty app message" ;


    private String getMessage() {
        return defaultMessage;
    }

    private void onOk() {
        dismiss();
    }

    @Override
    protected void afterShown() {
        super.afterShown();

        Image msgBg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("lobbyselectionbg"));
        // Both sides use the same expression, so the background is a square whose side is the
        // screen width less a height-scaled margin.
        msgBg.setSize(GameConfig.scaleX - Constants.scaleByHeight(150), GameConfig.scaleX - Constants.scaleByHeight(150));
        msgBg.setPosition(GameConfig.scaleX / 2 - msgBg.getWidth() / 2, GameConfig.scaleY / 2 - msgBg.getHeight() / 2);
        content.addActor(msgBg);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.boldFont;

        Label title = new Label("App Message", labelStyle);
        // The title is centred horizontally and sits one label height plus a scaled 30-unit gap
        // below the background's top edge.
        title.setPosition(msgBg.getX(Align.center) - title.getWidth() / 2, msgBg.getY(Align.top) - (title.getHeight() + Constants.scaleByHeight(30)));
        content.addActor(title);

        Label.LabelStyle normTextStyle = new Label.LabelStyle();
        normTextStyle.font = GameAssets.instance.defaultFont;

        Label message = new Label(getMessage(), normTextStyle);
        // The label's bottom edge sits on the background's vertical centre.
        message.setPosition(msgBg.getX(Align.center) - message.getWidth() / 2, msgBg.getY(Align.center));
        message.setAlignment(Align.center, Align.center);
        content.addActor(message);

        TextButton.TextButtonStyle okButtonstyle = new TextButton.TextButtonStyle();
        okButtonstyle.font = GameAssets.instance.boldFont;
        okButtonstyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion("create_join_btn_bg")).getDrawable();
        TextButton okButton = new TextButton("Ok", okButtonstyle);
        okButton.setPosition(msgBg.getX(Align.bottom) - okButton.getWidth() / 2, msgBg.getY(Align.bottom) + (okButton.getHeight() + Constants.scaleByHeight(20)));
        okButton.setTransform(true);
        content.addActor(okButton);

        okButton.addListener(new ActionClickListener(okButton, ()->onOk()));

    }

    public MessageDialog(LudoGame game) {
        super(game);
    }
}
