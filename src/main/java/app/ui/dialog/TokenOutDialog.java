/*
 * Shows a token-out notice with an Ok button and a cancel button, and reports which one was
 * pressed through a ConfirmListener. The widgets are built in buildLayout: the notice image is
 * centred on screen and the other controls are placed relative to its edges. Both buttons dismiss
 * the dialog before calling the listener, and with no listener set they only dismiss it.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;
import listeners.ActionClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class TokenOutDialog extends BaseDialog {
    private ConfirmListener confirmListener;

    public TokenOutDialog(LudoGame game) {
        super(game);
    }


    @Override
    protected void buildLayout() {
        super.buildLayout();

        Image tokenOutTextImage = new Image(GameAssets.instance.ludoUiAtlas.createPatch("token_out"));
        // Align.center makes the given point the image's centre, so the notice sits in the middle
        // of the screen.
        tokenOutTextImage.setPosition(GameConfig.scaleX / 2, GameConfig.scaleY / 2, Align.center);
        content.addActor(tokenOutTextImage);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = GameAssets.instance.boldFont;
        buttonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.createPatch("restart_bt_bg")).getDrawable();
        TextButton okButton = new TextButton("Ok", buttonStyle);
        // Centres the button on the midpoint of the notice image's bottom edge.
        okButton.setPosition(tokenOutTextImage.getX() + tokenOutTextImage.getWidth() / 2, tokenOutTextImage.getY(), Align.center);
        content.addActor(okButton);

        //Here Ads
        Image adsImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("ads"));
        adsImage.setSize(adsImage.getWidth() * 0.7f, adsImage.getHeight() * 0.7f);
        // The image is scaled to 70% and centred on the Ok button's right edge at its vertical
        // middle, because the button's centre x plus half its width is that edge.
        adsImage.setPosition(okButton.getX(Align.center) + okButton.getWidth() / 2, okButton.getY(Align.center), Align.center);
        content.addActor(adsImage);

        // Add listener to Ok button
        okButton.addListener(new ActionClickListener(adsImage, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        }));


        // Cancel button
        Image cancelImg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("cancel"));
        Button cancelButton = new Button(cancelImg.getDrawable());
        // Centres the cancel button on the top-right corner of the notice image.
        cancelButton.setPosition(tokenOutTextImage.getX() + tokenOutTextImage.getWidth(), tokenOutTextImage.getY() + tokenOutTextImage.getHeight(), Align.center);
        cancelButton.setTransform(true);
        content.addActor(cancelButton);

        cancelButton.addListener(new ActionClickListener(cancelButton, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
            }
        }));
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }
}
