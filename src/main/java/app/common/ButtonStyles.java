/*
 * Static factories that build scene2d button and label styles from regions of the UI atlas in
 * GameAssets.instance and fonts held there, with offsets chosen by GameConfig.sizeClass. Each call
 * returns a new style object and looks up atlas regions at call time, so GameAssets must already
 * be loaded. The offsets move a button's content relative to its background. Where a method sets
 * offsets, it applies the same value to the pressed, unpressed and checked states, so the content
 * stays in place when the state changes.
 */
package app.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import java.util.Objects;

public class ButtonStyles {

    /**
     * Builds a style with the up region as background and the checked region as the image while
     * checked. The content sits 15 units to the right and is shifted down by an amount that
     * depends on the screen size.
     */
    public static ImageButton.ImageButtonStyle createTopImageButtonStyle(String checkedName,String upName) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        //Set the button's checked image, shown while the button is checked:
        imageButtonStyle.imageChecked = new Image(GameAssets.instance.ludoUiAtlas.findRegion(checkedName)).getDrawable();
        imageButtonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion(upName)).getDrawable();
        float off;
        // Only "low" differs, with a vertical shift of -30. "high", "medium" and any other value,
        // including null (Objects.equals handles it), give -60.
        if (Objects.equals(GameConfig.sizeClass, "high")) {
            off = -60f;
        } else if (Objects.equals(GameConfig.sizeClass, "medium")) {
            off = -60f;
        } else if (Objects.equals(GameConfig.sizeClass, "low")) {
            off = -30f;
        } else {
            off = -60f;
        }
        imageButtonStyle.pressedOffsetX = 15f;
        imageButtonStyle.pressedOffsetY = off;
        imageButtonStyle.unpressedOffsetX = 15f;
        imageButtonStyle.unpressedOffsetY = off;
        imageButtonStyle.checkedOffsetX = 15;
        imageButtonStyle.checkedOffsetY = off;
        return imageButtonStyle;
    }

    /**
     * Follows the same pattern as the top style but shifts content only horizontally, so the Y
     * offsets keep the style defaults.
     */
    public static ImageButton.ImageButtonStyle createSideImageButtonStyle(String checkedName,String upName) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        //Set the button's checked image, shown while the button is checked:
        imageButtonStyle.imageChecked = new Image(GameAssets.instance.ludoUiAtlas.findRegion(checkedName)).getDrawable();
        imageButtonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion(upName)).getDrawable();
        float off;
        // "low" gives 60 and every other sizeClass gives 100.
        if (Objects.equals(GameConfig.sizeClass, "high")) {
            off = 100f;
        } else if (Objects.equals(GameConfig.sizeClass, "medium")) {
            off = 100f;
        } else if (Objects.equals(GameConfig.sizeClass, "low")) {
            off = 60f;
        } else {
            off = 100f;
        }
        imageButtonStyle.pressedOffsetX = off;
        imageButtonStyle.unpressedOffsetX = off;
        imageButtonStyle.checkedOffsetX = off;
        return imageButtonStyle;
    }

    /**
     * The minimal variant sets only the checked image and the up background, with no offsets.
     */
    public static ImageButton.ImageButtonStyle createCheckedUpImageButtonStyle(String checkedImage, String upImage) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        //Set the button's checked image, shown while the button is checked:
        imageButtonStyle.imageChecked = new Image(GameAssets.instance.ludoUiAtlas.findRegion(checkedImage)).getDrawable();
        imageButtonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion(upImage)).getDrawable();
        return imageButtonStyle;
    }

    /**
     * Create an ImageButtonStyle that uses distinct images for the up and checked states:
     *
     * @param upImagePath      - The region name of the image for the up and over states
     * @param checkedImagePath - The region name of the image for the checked states
     * @return {@link ImageButton.ImageButtonStyle}
     */
    public static ImageButton.ImageButtonStyle createImageButtonStyleAllStates(String upImagePath, String checkedImagePath) {
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();

        Drawable upDrawable = new Image(GameAssets.instance.ludoUiAtlas.findRegion(upImagePath)).getDrawable();
        Drawable pressedImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion(checkedImagePath)).getDrawable();

        // The checked image is reused for checked-down and checked-over, so a checked button keeps
        // that image while pressed or hovered. The up image serves as both content and background
        // for the up and over states.
        imageButtonStyle.imageUp = upDrawable;
        imageButtonStyle.imageChecked = pressedImage;
        imageButtonStyle.imageCheckedDown = pressedImage;
        imageButtonStyle.imageCheckedOver = pressedImage;

        imageButtonStyle.up = upDrawable;
        imageButtonStyle.over = upDrawable;

        return imageButtonStyle;
    }

    /**
     * Create a Label style
     *
     * @param font  {@link BitmapFont}
     * @param color the font color
     * @return {@link com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle}
     */
    public static Label.LabelStyle createLabelStyle(BitmapFont font,
                                                    Color color) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.fontColor = color;
        return style;
    }

    /**
     * Create a TextButton style
     *
     * @param color   the font color
     * @param upImage the region name of the up image
     * @return {@link com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle}
     */
    public static TextButton.TextButtonStyle createTextButtonStyle(Color color, String upImage) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        // Always uses the bold font from GameAssets, so callers vary only the color and
        // background.
        style.font = GameAssets.instance.boldFont;
        style.fontColor = color;
        style.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion(upImage)).getDrawable();
        // -100 is the fallback for null or unrecognized sizeClass values. For example, "medium"
        // moves the text down 69 units in every state.
        float off = -100f;
        if (Objects.equals(GameConfig.sizeClass, "high")) {
            off = -100f;
        } else if (Objects.equals(GameConfig.sizeClass, "medium")) {
            off = -69f;
        } else if (Objects.equals(GameConfig.sizeClass, "low")) {
            off = -52f;
        }
        style.pressedOffsetY = off;
        style.unpressedOffsetY = off;
        style.checkedOffsetY = off;
        return style;
    }

    /**
     * Builds the fixed leaderboard button: the gold number font over the "leaderboard" region,
     * with the text nudged 28 units right and 3 units down in all states.
     */
    public static TextButton.TextButtonStyle createLeaderboardButtonStyle() {
        TextButton.TextButtonStyle style;
        style = new TextButton.TextButtonStyle();
        style.font = GameAssets.instance.numberFont;
        style.fontColor = PlayerColors.gold;
        style.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion("leaderboard")).getDrawable();
        float xOff = 28f;
        float yOff = -3f;
        style.pressedOffsetX = xOff;
        style.pressedOffsetY = yOff;
        style.unpressedOffsetX = xOff;
        style.unpressedOffsetY = yOff;
        style.checkedOffsetX = xOff;
        style.checkedOffsetY = yOff;
        return style;
    }
}
