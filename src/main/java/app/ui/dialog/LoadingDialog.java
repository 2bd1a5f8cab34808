/*
 * Shows a spinning indicator over a dark box while other work runs, reusing BaseDialog's dimmed
 * layer and pop-in. It has no buttons, so it closes on a tap of the layer unless locked, or when a
 * caller dismisses it.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.GameConfig;
import app.common.ImageHelper;
import app.game.LudoGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class LoadingDialog extends BaseDialog{

    Image spinner;

    @Override
    protected void buildLayout() {
        super.buildLayout();
        try {
            NinePatch patch = ImageHelper.createBackdropPatch(0.95f);
            Image imageBg = new Image(patch);
            imageBg.setSize(GameConfig.scaleX/2,GameConfig.scaleY/2);
            // The colour tints the patch as it is drawn, so the box appears black at 0.9 alpha.
            imageBg.setColor(new Color(0,0,0,0.9f));
            content.addActor(imageBg);
            spinner = new Image(GameAssets.instance.ludoUiAtlas.findRegion("token_move_avail"));
            // Scaled to five times the region size and then centred on the GameConfig area;
            // setting the origin to the centre makes it spin in place.
            spinner.setSize(spinner.getWidth() * 5, spinner.getHeight() * 5);
            spinner.setPosition(GameConfig.scaleX / 2 - spinner.getWidth() / 2, GameConfig.scaleY / 2 - spinner.getHeight() / 2);
            spinner.setOrigin(Align.center);
            // The rotation has no duration, so each pass completes at once and forever restarts
            // it, turning the image 15 degrees on each frame the action runs.
            RotateByAction action = Actions.rotateBy(15);
            spinner.addAction(Actions.forever(action));

            content.addActor(spinner);
        }catch (Exception e){
            Gdx.app.log("Circular",e.getMessage());
        }
    }

    public LoadingDialog(LudoGame game) {
        super(game);
    }
}
