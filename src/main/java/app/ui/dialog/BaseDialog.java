/*
 * Shows a popup as two actors added to a caller's group: a full-screen dimmed layer, and a content
 * group that subclasses fill in buildLayout. show adds both actors, runs buildLayout and then the
 * onBuilt hook. The base buildLayout turns input off and grows the content from 30% scale, and
 * only when that animation ends does afterShown ask the game to resume input. dismiss removes both
 * actors and notifies every registered DialogHost, whether it is called from a tap on the layer, a
 * subclass button or a caller.
 */
package app.ui.dialog;

import app.common.GameConfig;
import app.common.ImageHelper;
import app.game.LudoGame;
import app.ui.base.DialogHost;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.math.Interpolation;

public class BaseDialog {
    private static final String tag = "BaseDialog" + (LudoGame.debugEnabled ? "test" : "");

    /**
     * Touchable.childrenOnly means the group itself never takes a hit, so a tap on an empty spot
     * falls through to the layer beneath and may dismiss, while taps on child actors stay with
     * them.
     */
    Group content;
    protected Actor layer;
    protected Array<DialogHost> closeListeners = new Array<>();
    /**
     * Read once by createLayer during construction; changing it later leaves the existing layer's
     * dim unchanged.
     */
    protected float dimAlpha = 0.82f;
    protected LudoGame game;
    /**
     * Checked only by the layer's tap handler; calling dismiss() directly still closes a locked
     * dialog.
     */
    boolean dismissLocked;

    public BaseDialog(LudoGame game) {
        this.game = game;
        content = new Group();
        content.setTouchable(Touchable.childrenOnly);
        createLayer();
        resizeLayer();
    }

    private void createLayer() {
        layer = ImageHelper.createBackdrop(dimAlpha);
        layer.setName("layer");
        layer.setTouchable(Touchable.enabled);
        // Tapping the dimmed layer closes the dialog unless dismissing is locked
        layer.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (!dismissLocked) {
                    dismiss();
                }
            }
        });
    }

    private void onShown() {
        Gdx.app.log(tag, "onDialogShown");
        afterShown();
    }

    public void dismiss() {
        layer.remove();
        content.remove();
        // Listeners run in the order they were added, after both actors are already off the stage.
        for (DialogHost listener : closeListeners) {
            listener.onDialogClosed();
        }
    }

    public void resizeLayer() {
        // Centring at (scaleX/2, scaleY/2) with size scaleX×scaleY puts the bottom-left corner at
        // (0,0), so the layer covers the whole GameConfig area.
        layer.setSize(GameConfig.scaleX, GameConfig.scaleY);
        layer.setPosition(GameConfig.scaleX / 2f, GameConfig.scaleY / 2f, Align.center);
    }

    public final void show(Group stage) {
        // The layer is added first so the content draws above it and receives touches first.
        stage.addActor(layer);
        stage.addActor(content);
        buildLayout();
        onBuilt();
    }

    /**
     * Subclasses override this and must call super to get the input pause and the pop-in
     * animation; the animation acts on content, so actors they add afterwards scale with it.
     */
    protected void buildLayout() {
        game.clearInputProcessor();
        content.setScale(0.3f);
        content.setTouchable(Touchable.childrenOnly);
        content.setOrigin(Align.center);
        // The run step calls BaseDialog's own private onShown; private methods are not overridden,
        // so same-named methods in subclasses are never reached from here.
        content.addAction(Actions.sequence(
                Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut),
                Actions.run(() -> onShown())
        ));
    }

    public void addCloseListener(DialogHost h) {
        closeListeners.add(h);
    }

    public void setDismissLocked(boolean f) {
        dismissLocked = f;
    }

    /**
     * Passing true locks tap-to-dismiss; setDismissible is the inverse, so setDismissible(false)
     * equals setModal(true).
     */
    public void setModal(boolean modal) {
        setDismissLocked(modal);
    }

    public void setDismissible(boolean dismissible) {
        setDismissLocked(!dismissible);
    }

    protected void afterShown() {
        game.resumeInputProcessorLater();
    }

    public void onBuilt() {

    }

}
