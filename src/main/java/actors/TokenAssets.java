/*
 * Static helpers that map a player color and the saved theme key to sprite names, and load a
 * token's texture region from the matching atlas. The themes space, winter, jungle, halloween and
 * invert share generic names, "default" uses per-color names, and any other key yields the red
 * name. getDiceBackground picks a left or right dice backdrop from a foot index.
 */
package actors;

import app.common.GameAssets;
import app.common.PreferenceHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.Objects;

import model.PlayerColor;

public class TokenAssets extends Image {

    public static String getSelectColor(PlayerColor playerColor) {
        String theme = PreferenceHelper.getInstance().getSelectedKey();
        // Return initial sprite based on the theme and player color
        switch (playerColor) {
            case RED:
                // For example, with theme winter and BLUE the result is tokenblue, with default it
                // is selectcolor_blue, and with an unlisted key every color gives selectcolor_red.
                return Objects.equals(theme, "space") || Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "tokenred" : (Objects.equals(theme, "default") ? "selectcolor_red" : "selectcolor_red");
            case GREEN:
                return Objects.equals(theme, "space") || Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "tokengreen" : (Objects.equals(theme, "default") ? "selectcolor_green" : "selectcolor_red");
            case BLUE:
                return Objects.equals(theme, "space") || Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "tokenblue" : (Objects.equals(theme, "default") ? "selectcolor_blue" : "selectcolor_red");
            case YELLOW:
                return Objects.equals(theme, "space") || Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "tokenyellow" : (Objects.equals(theme, "default") ? "selectcolor_yellow" : "selectcolor_red");
        }
        // Default sprite if needed
        return "selectcolor_red";

    }

    /**
     * space gives profile_bg for every color, and the other four listed themes give profile.
     * default gives the color's own name, e.g. green_profile_bg, and any other key gives
     * red_profile_bg.
     */
    public static String getProfileBackground(PlayerColor playerColor) {

        String theme = PreferenceHelper.getInstance().getSelectedKey();
        // Return initial sprite based on the theme and player color
        switch (playerColor) {
            case RED:
                return Objects.equals(theme, "space") ? "profile_bg" : (Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "profile" : (Objects.equals(theme, "default") ? "red_profile_bg" : "red_profile_bg"));
            case GREEN:
                return Objects.equals(theme, "space") ? "profile_bg" : (Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "profile" : (Objects.equals(theme, "default") ? "green_profile_bg" : "red_profile_bg"));
            case BLUE:
                return Objects.equals(theme, "space") ? "profile_bg" : (Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "profile" : (Objects.equals(theme, "default") ? "blue_profile_bg" : "red_profile_bg"));
            case YELLOW:
                return Objects.equals(theme, "space") ? "profile_bg" : (Objects.equals(theme, "winter") || Objects.equals(theme, "jungle") || Objects.equals(theme, "halloween") || Objects.equals(theme, "invert") ? "profile" : (Objects.equals(theme, "default") ? "yellow_profile_bg" : "red_profile_bg"));

        }
        // Default sprite if needed
        return "red_profile_bg";
    }

    //This method returns token of different theme based on selected theme
    public static TextureRegion loadTokenRegion(PlayerColor token, String theme) {
        // Unlike the other helpers, the theme arrives as a parameter rather than from preferences.
        // An exception falls back to the UI atlas, and a null from createSprite for a missing name
        // is returned as is.
        try {
            if (Objects.equals(theme, "default")) {
                return GameAssets.instance.ludoUiAtlas.createSprite(getTokenName(token));
            }else {
                return GameAssets.instance.themeAtlas.createSprite(getTokenName(token));
            }

        } catch (Exception e) {
            Gdx.app.log("tokenactortest", "exception:" + e.getMessage());
            return GameAssets.instance.ludoUiAtlas.createSprite(getTokenName(token));
        }
    }

    /**
     * Any color outside the four cases maps to tokenred.
     */
    public static String getTokenName(PlayerColor token) {
        String tokenName;
        switch (token) {
            case RED:
                tokenName = "tokenred";
                break;
            case GREEN:
                tokenName = "tokengreen";
                break;
            case BLUE:
                tokenName = "tokenblue";
                break;
            case YELLOW:
                tokenName = "tokenyellow";
                break;
            default:
                tokenName = "tokenred";
                break;

        }
        return tokenName;
    }

    public static String getDiceBackground(int currentFoot, int lastMoves) {
        // A foot of 1 with lastMoves 2 is treated as foot 2 and gets the right backdrop. Otherwise
        // feet 0 and 1 give left, 2 and 3 give right, and any other value gives left.
        if (currentFoot == 1 && lastMoves == 2) {
            currentFoot = 2;
        }
        if (currentFoot == 0) {
            return "dice_bg_left";
        } else if (currentFoot == 1) {
            return "dice_bg_left";
        } else if (currentFoot == 2) {
            return "dice_bg_right";
        } else if (currentFoot == 3) {
            return "dice_bg_right";
        } else {
            return "dice_bg_left";
        }
    }
}
