/*
 * Shows the coin sprite; flyTo moves it to the target over the given duration and then removes it
 * from its parent.
 */
package ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.common.GameAssets;

public class CoinImage extends Image {
    public CoinImage() {
        super(GameAssets.instance.ludoUiAtlas.createSprite("coin"));
    }

    public void flyTo(float targetX, float targetY, float duration) {
        addAction(Actions.sequence(Actions.moveTo(targetX, targetY, duration), Actions.removeActor()));
    }
}
