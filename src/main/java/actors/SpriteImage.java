/*
 * Image built from a named sprite. The sprite comes from the theme atlas unless the saved theme
 * key is "default", in which case it comes from the main UI atlas.
 */
package actors;

import app.common.GameAssets;
import app.common.PreferenceHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Objects;

import app.game.LudoGame;

public class SpriteImage extends Image {
    private static final String TAG = "SimpleImage" + (LudoGame.debugEnabled ? "test" : "");

    private static Sprite loadSprite(String spriteName) {
        Sprite sprite = null;
        String theme = PreferenceHelper.getInstance().getSelectedKey();
        try {
            if (Objects.equals(theme, "default")) {
                sprite = GameAssets.instance.ludoUiAtlas.createSprite(spriteName);
            }else {
                sprite = GameAssets.instance.themeAtlas.createSprite(spriteName);
            }
        }catch (Exception e){
           Gdx.app.log(TAG,"getSprite.spriteName=>"+spriteName+" exce:"+e.getMessage());
           sprite = GameAssets.instance.ludoUiAtlas.createSprite(spriteName);
        }
        // If the theme lookup throws or returns null, the same name is looked up in the UI atlas
        // instead.
        return sprite!=null?sprite:GameAssets.instance.ludoUiAtlas.createSprite(spriteName);
    }

    public SpriteImage(String spriteName) {
        super(loadSprite(spriteName));
    }
}
