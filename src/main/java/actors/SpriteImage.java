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

    /**
     * The "default" theme reads ludoUiAtlas and any other theme, including null, reads themeAtlas.
     * An exception or a null result falls back to ludoUiAtlas.
     */
    private static Sprite loadSprite(String spriteName) {
        Sprite backgroundPatch = null;
        String theme = PreferenceHelper.getInstance().getSelectedKey();
        try {
            if (Objects.equals(theme, "default")) {
                backgroundPatch = GameAssets.instance.ludoUiAtlas.createSprite(spriteName);
            }else {
                backgroundPatch = GameAssets.instance.themeAtlas.createSprite(spriteName);
            }
        }catch (Exception e){
           Gdx.app.log(TAG,"getSprite.spriteName=>"+spriteName+" exce:"+e.getMessage());
           backgroundPatch = GameAssets.instance.ludoUiAtlas.createSprite(spriteName);
        }
        return backgroundPatch!=null?backgroundPatch:GameAssets.instance.ludoUiAtlas.createSprite(spriteName);
    }

    public SpriteImage(String spriteName) {
        super(loadSprite(spriteName));
    }
}
