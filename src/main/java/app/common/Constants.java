/*
 * Holds process-wide mutable state for a game session: mode flags, the seated players, the online
 * game, the signed-in profile, statistics and player level. Alongside it sit stateless helpers
 * that translate between the color and player enums of the model packages and derive turn and
 * seating orders from one fixed color cycle. Other helpers build scene2d Images from the atlases
 * in GameAssets.instance and turn GameConfig scale values into sizes. The image helpers read
 * GameAssets.instance and its atlases at call time, and the sizing helpers read GameConfig's scale
 * values at call time, so both must be set up first.
 */
package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.nortavo.multiplayer.game.core.models.Coins;
import com.nortavo.multiplayer.game.core.models.ComputerMode;
import com.nortavo.multiplayer.game.core.models.ComputerStats;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.MultiplayerStats;
import com.nortavo.multiplayer.game.core.models.OnlineGame;
import com.nortavo.multiplayer.game.core.models.PlayerDetails;
import com.nortavo.multiplayer.game.core.models.PlayerDetails.PlColor;
import com.nortavo.multiplayer.game.core.models.UserProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.game.LudoGame;
import game.board.Player;
import model.PlayerColor;

public class Constants {
    /**
     * The tag gets a "test" suffix when LudoGame.debugEnabled is set; that flag is read once, when
     * this class initialises.
     */
    private static final String TAG = "Constant" + (LudoGame.debugEnabled ? "test" : "");
    public static int maxPlayers=4,snakeBoardNumber=2;
    public static boolean vsComputer=false;
    public static PlayerDetails.PlColor defaultColor= PlayerDetails.PlColor.RED;
    /**
     * final fixes only the array reference; any caller can still reassign the elements.
     */
    public static final String[] chatMessages =
            {
                    "Hi",
                    "Hello",
                    "Okey",
                    "OMG",
                    "LOL",
                    "Oops!",
                    "Hahahaha!",
                    "Yeah!",
                    "I need to go, sorry!",
                    "Urgent work, bye!",
                    "Play Fast!",
                    "Bye! Bye!",
                    "All the best!",
                    "I'm the best!",
                    "Don't run away!",
                    "I will let you win!",
                    "Don't kill my token!",
                    "I am going to win!",
                    "Today is my day!",
                    "Catch me if you can!",
                    "Good move",
                    "I'm proud of you"
            };

    public static final String[] emojiNames = {
            "anger",
            "blush",
            "bottle",
            "cry",
            "dabbing",
            "depressed",
            "exploding",
            "facepalm",
            "fart",
            "flyingkiss",
            "giggle",
            "hearteyes",
            "kiss",
            "lol",
            "notinterested",
            "party",
            "perfect",
            "shhh",
            "surprise",
            "thinking",
            "thumpsdown",
            "tongueout",
            "watchingyou",
            "yack"};

    /**
     * These static fields are shared by every class that reads them and start as null, false or
     * zero until other code assigns them.
     */
    public static boolean onlineMode;
    public static PlayerDetails[] players;
    public static OnlineGame onlineGame;
    public static boolean isOnline;
    public static boolean chatEnabled;
    public static float uiScale=1.0f;
    public static int themeVideosWatched=0;
    public static UserProfile userProfile;
    public static LudoStatisticsFirestore statistics;
    /**
     * Maps the player-details color to the board color. Any value other than RED, YELLOW or BLUE
     * becomes GREEN, and a null color throws NullPointerException from the switch.
     */
    public static PlayerColor toTokenColor(PlayerDetails.PlColor color) {
        return switch (color) {
            case RED -> PlayerColor.RED;
            case YELLOW -> PlayerColor.YELLOW;
            case BLUE -> PlayerColor.BLUE;
            default -> PlayerColor.GREEN;
        };
    }

    /**
     * Only HUMAN stays human; every other player type is treated as a bot. A null playerType
     * throws NullPointerException.
     */
    public static Player.PlayerType playerKind(PlayerDetails details) {
        return switch (details.playerType) {
            case HUMAN -> Player.PlayerType.HUMAN;
            default -> Player.PlayerType.BOTS;
        };
    }

    /**
     * A code whose length is not exactly two yields an empty string, and a null code throws
     * NullPointerException on the length call.
     */
    public static String countryFlag(String countryCode) {
        if (countryCode.length() != 2) {
            return "";
        }
        // maps each letter to its regional indicator symbol
        int ch0 = 0x1F1E6 + Character.codePointAt(countryCode, 0) - 'A';
        // For "US", 'U' is 20 letters after 'A', so 0x1F1E6 + 20 = 0x1F1FA, and 'S' gives 0x1F1F8.
        // The offsets assume uppercase ASCII letters.
        int ch1 = 0x1F1E6 + Character.codePointAt(countryCode, 1) - 'A';
        // toChars is needed because each code point lies above U+FFFF and takes a surrogate pair
        // of two chars.
        return new String(Character.toChars(ch0)) + new String(Character.toChars(ch1));
    }

    /**
     * Every start color follows the same cycle, RED, GREEN, YELLOW, BLUE, rotated to begin at the
     * start color. Two players take the color two steps ahead, so RED pairs with YELLOW and BLUE
     * with GREEN. Three players take the first three of the rotated cycle: a YELLOW start gives
     * YELLOW, BLUE, RED.
     */
    public static PlColor[] getTurnOrder(int playerCount, PlColor startingColor) {
        // A null start falls back to RED before any slot is filled.
        if (startingColor == null) startingColor = PlColor.RED;
        PlColor[] order = new PlColor[playerCount];
        order[0] = startingColor;
        switch (startingColor) {
            case RED:
                if (playerCount == 2) {
                    order[1] = PlColor.YELLOW;
                } else if (playerCount == 3) {
                    order[1] = PlColor.GREEN;
                    order[2] = PlColor.YELLOW;
                } else {
                    order[1] = PlColor.GREEN;
                    order[2] = PlColor.YELLOW;
                    order[3] = PlColor.BLUE;
                }
                break;
            case YELLOW:
                if (playerCount == 2) {
                    order[1] = PlColor.RED;
                } else if (playerCount == 3) {
                    order[1] = PlColor.BLUE;
                    order[2] = PlColor.RED;
                } else {
                    order[1] = PlColor.BLUE;
                    order[2] = PlColor.RED;
                    order[3] = PlColor.GREEN;
                }
                break;
            case BLUE:
                if (playerCount == 2) {
                    order[1] = PlColor.GREEN;
                } else if (playerCount == 3) {
                    order[1] = PlColor.RED;
                    order[2] = PlColor.GREEN;
                } else {
                    order[1] = PlColor.RED;
                    order[2] = PlColor.GREEN;
                    order[3] = PlColor.YELLOW;
                }
                break;
            case GREEN:
                if (playerCount == 2) {
                    order[1] = PlColor.BLUE;
                } else if (playerCount == 3) {
                    order[1] = PlColor.YELLOW;
                    order[2] = PlColor.BLUE;
                } else {
                    order[1] = PlColor.YELLOW;
                    order[2] = PlColor.BLUE;
                    order[3] = PlColor.RED;
                }
                break;
        }
        return order;
    }

    /**
     * Tries the theme's "back" region first. An exception, such as from a theme atlas that is not
     * loaded, switches to "back_white" from the UI atlas.
     */
    public static Image createBackButton() {
        Image backIcon;

        TextureAtlas.AtlasRegion region;
        try {
            region = GameAssets.instance.themeAtlas.findRegion("back");
        } catch (Exception e) {
            region = GameAssets.instance.ludoUiAtlas.findRegion("back_white");
        }

        // findRegion returns null rather than throwing when a name is missing, so this check
        // catches a missing region from either earlier lookup and falls back to "back_action".
        if (region == null) {
            region = GameAssets.instance.ludoUiAtlas.findRegion("back_action");
        }

        backIcon = new Image(region);
        return backIcon;
    }

    /**
     * Picks the background from the saved theme key. "default" and "invert" both take "bg" from
     * the default background atlas, and any other key takes "bg" from the theme atlas.
     */
    public static Image createBackgroundImage() {
        Image backgroundImage;
        try {
            String selected = PreferenceHelper.getInstance().getSelectedKey();

            TextureRegion drawable;
            if (Objects.equals(selected, "default")) {
                drawable = new TextureRegion(GameAssets.instance.defaultBgAtlas.findRegion("bg"));
            } else if (Objects.equals(selected, "invert")) {
                drawable = new TextureRegion(GameAssets.instance.defaultBgAtlas.findRegion("bg"));

            } else {
                drawable = new TextureRegion(GameAssets.instance.themeAtlas.findRegion("bg"));
            }

            backgroundImage = new Image(drawable);

        } catch (Exception e) {
            // Any failure while choosing or wrapping the region, such as a missing region or an
            // unloaded atlas, is logged and replaced by the UI atlas "bg".
            Gdx.app.log(TAG, "Constant.getBackgroundImage:" + e.getMessage());
            backgroundImage = new Image(new TextureRegion(GameAssets.instance.ludoUiAtlas.findRegion("bg")));
        }

        // Fill-parent sizes the image to its parent. The name "bg" matches the one
        // loadOptionalBackground sets, so either background can be found by actor name.
        backgroundImage.setFillParent(true);
        backgroundImage.setName("bg");
        return backgroundImage;
    }

    /**
     * Builds pure primary colors with the given alpha; RED and any unlisted color give (1,0,0).
     */
    public static Color getColorWithAlpha(PlayerColor color, float alpha) {
        return switch (color) {
            case GREEN -> new Color(0f, 1f, 0f, alpha);
            case BLUE -> new Color(0f, 0f, 1f, alpha);
            case YELLOW -> new Color(1f, 1f, 0f, alpha);
            default -> new Color(1f, 0f, 0f, alpha);
        };

    }

    /**
     * Returns the smaller of the two GameConfig scale values, so 1920 and 1080 give 1080.
     */
    public static float getMinScreenSize() {
        return Math.min(GameConfig.scaleX, GameConfig.scaleY);
    }

    /**
     * Uses the same color cycle as getTurnOrder but on PlayerColor. The array has two slots for
     * two players and four for any other count, so three players still get all four seats filled.
     * Two players sit opposite each other: GREEN with BLUE, YELLOW with RED.
     */
    public static PlayerColor[] getSeatingOrder(PlayerColor startColor, int playerCount) {

        PlayerColor[] order = new PlayerColor[(playerCount == 2) ? 2 : 4];
        order[0] = startColor;

        // One player returns at once with only slot 0 set; the array still has four slots, and the
        // other three are null.
        if (playerCount == 1) {
            return order;
        }

        switch (startColor) {
            case GREEN:
                if (playerCount == 2) {
                    order[1] = PlayerColor.BLUE;
                } else {
                    order[1] = PlayerColor.YELLOW;
                    order[2] = PlayerColor.BLUE;
                    order[3] = PlayerColor.RED;
                }
                break;

            case BLUE:
                if (playerCount == 2) {
                    order[1] = PlayerColor.GREEN;
                } else {
                    order[1] = PlayerColor.RED;
                    order[2] = PlayerColor.GREEN;
                    order[3] = PlayerColor.YELLOW;
                }
                break;

            case YELLOW:
                if (playerCount == 2) {
                    order[1] = PlayerColor.RED;
                } else {
                    order[1] = PlayerColor.BLUE;
                    order[2] = PlayerColor.RED;
                    order[3] = PlayerColor.GREEN;
                }
                break;

            case RED:
                if (playerCount == 2) {
                    order[1] = PlayerColor.YELLOW;
                } else {
                    order[1] = PlayerColor.GREEN;
                    order[2] = PlayerColor.YELLOW;
                    order[3] = PlayerColor.BLUE;
                }
                break;
        }

        return order;
    }

    /**
     * Starts a statistics record with fresh objects for each of the six setters. The three
     * ComputerStats and the two MultiplayerStats are separate instances, so no two fields share
     * one.
     */
    public static LudoStatisticsFirestore createStatistics() {
        LudoStatisticsFirestore ludoStatisticsFirestore = new LudoStatisticsFirestore();
        ludoStatisticsFirestore.setC(new Coins());
        ludoStatisticsFirestore.setE(new ComputerStats());
        ludoStatisticsFirestore.setH(new ComputerStats());
        ludoStatisticsFirestore.setN(new ComputerStats());
        ludoStatisticsFirestore.setMs(new MultiplayerStats());
        ludoStatisticsFirestore.setMs4(new MultiplayerStats());
        return ludoStatisticsFirestore;
    }

    /**
     * RED, GREEN, YELLOW and BLUE map by name; any other value falls back to RED.
     */
    public static PlayerColor computerColorToTokenColor(ComputerMode.COLOR cls) {
        return switch (cls) {
            case RED -> PlayerColor.RED;
            case GREEN -> PlayerColor.GREEN;
            case YELLOW -> PlayerColor.YELLOW;
            case BLUE -> PlayerColor.BLUE;
            default -> PlayerColor.RED;
        };
    }

    /**
     * Seat ids cycle p1, p2, p3, p4. With two players, p1 and p2 face each other. With more
     * players, the cycle is rotated to start at the given id, so "p2" gives p2, p3, p4, p1.
     */
    public static String[] getSeatingIds(String startId, int playerCount) {

        String[] order = new String[(playerCount == 2) ? 2 : 4];
        order[0] = startId;

        // As in getSeatingOrder, one player returns with only slot 0 set.
        if (playerCount == 1) {
            return order;
        }

        // Switching on a String throws NullPointerException for a null id. An unknown id matches
        // no case and leaves every slot after the first null.
        switch (startId) {
            case "p1":
                if (playerCount == 2) {
                    order[1] = "p2";
                } else {
                    order[1] = "p2";
                    order[2] = "p3";
                    order[3] = "p4";
                }
                break;

            case "p2":
                if (playerCount == 2) {
                    order[1] = "p1";
                } else {
                    order[1] = "p3";
                    order[2] = "p4";
                    order[3] = "p1";
                }
                break;

            // The p3 and p4 branches fill the three following seats without looking at
            // playerCount.
            case "p3":
                order[1] = "p4";
                order[2] = "p1";
                order[3] = "p2";
                break;

            case "p4":
                order[1] = "p1";
                order[2] = "p2";
                order[3] = "p3";
                break;
        }

        return order;
    }


    /**
     * Treats 2160 as the reference height, so the result is refPx times scaleY/2160. For example,
     * scaleY 1080 and refPx 216 give 108.
     */
    public static float scaleByHeight(float refPx) {
        return GameConfig.scaleY * (refPx / 2160f);
    }

    /**
     * Reads the mode's color and maps it by name; any unlisted value becomes RED.
     */
    public static PlayerDetails.PlColor computerModeToColor(ComputerMode mode) {
        return switch (mode.getColor()) {
            case RED -> PlayerDetails.PlColor.RED;
            case GREEN -> PlayerDetails.PlColor.GREEN;
            case YELLOW -> PlayerDetails.PlColor.YELLOW;
            case BLUE -> PlayerDetails.PlColor.BLUE;
            default -> PlayerDetails.PlColor.RED;
        };
    }

    /**
     * Unlike createBackgroundImage, this reads the snake background atlas and offers no fallback
     * image.
     */
    public static Image loadOptionalBackground() {
        Image image = null;
        try {
            image = new Image(GameAssets.instance.snakeBgAtlas.findRegion("bg"));
            image.setFillParent(true);
            image.setName("bg");
        } catch (Exception e) {
            // a missing background is allowed; null is returned
        }
        return image;
    }

    /**
     * Both level checks read the static level field, which starts at 0, so both return false until
     * level is assigned.
     */
    public static boolean isLevelThreeOrMore() {
        return level >= 3;
    }

    public static boolean isLevelAboveSeven() {
        return level > 7;
    }

    /**
     * Delegates to toTokenColor, so its GREEN fallback applies here too.
     */
    public static PlayerColor getTokenColor(PlayerDetails details) {
        return toTokenColor(details.playerColor);
    }

    /**
     * Grows linearly with GameConfig.scaleY; scaleY 1000 gives about 87.96.
     */
    public static float getTokenScale() {
        return GameConfig.scaleY * 0.08796296F;
    }

    /**
     * Returns the atlas region name for a token; any color other than RED, BLUE or GREEN gives
     * "YELLOWTOKEN".
     */
    public static String getTokenRegion(PlayerDetails.PlColor color) {
        return switch (color) {
            case RED -> "REDTOKEN";
            case BLUE -> "BLUETOKEN";
            case GREEN -> "GREENTOKEN";
            default -> "YELLOWTOKEN";
        };
    }

    /**
     * RED and any unlisted color give 0, while GREEN, BLUE and YELLOW sit a quarter turn apart at
     * 270, 90 and 180.
     */
    public static float getRotation(PlayerColor color) {
        return switch (color) {
            case GREEN -> 270;
            case BLUE -> 90;
            case YELLOW -> 180;
            default -> 0;
        };
    }


    /**
     * createSprite builds a new Sprite on each call, so every returned Image has its own sprite.
     */
    public static Image createPlayerIcon() {
        return new Image(GameAssets.instance.ludoUiAtlas.createSprite("playericon"));
    }

    /**
     * Works like createPlayerIcon but takes any region name from the UI atlas.
     */
    public static Image loadIcon(String iconName) {
        return new Image(GameAssets.instance.ludoUiAtlas.createSprite(iconName));
    }

    /**
     * Only THREE_PLAYER and FOUR_PLAYER are matched; every other player setting counts as 2.
     */
    public static int getPlayerCount(ComputerMode mode) {
        return switch (mode.getPlayer()) {
            case THREE_PLAYER -> 3;
            case FOUR_PLAYER -> 4;
            default -> 2;
        };
    }

    /**
     * QUICK maps to 1 and TEAM_UP to 2; every other game type maps to 0.
     */
    public static int gameTypeCode(ComputerMode mode) {
        return switch (mode.getGameType()) {
            case QUICK -> 1;
            case TEAM_UP -> 2;
            default -> 0;
        };
    }

    /**
     * "candy", "space" and "jungle" form group 0, and every other key, including unknown ones, is
     * group 1. A null key throws NullPointerException.
     */
    public static int themeGroup(String themeKey) {
        return switch (themeKey) {
            case "candy", "space", "jungle" -> 0;
            default -> 1;
        };
    }

    /**
     * Unmatched keys, "default" among them, map to 0, while the listed themes take the values 7 to
     * 12.
     */
    public static int themeIndex(String themeKey) {
        return switch (themeKey) {
            case "invert" -> 8;
            case "winter" -> 7;
            case "halloween" -> 9;
            case "jungle" -> 10;
            case "space" -> 11;
            case "candy" -> 12;
            default -> 0;
        };
    }

    /**
     * Ranks 1 to 3 get their own trophy; any other rank, including 0 or a negative one, gets
     * "trophy4th".
     */
    public static String trophyName(int rank) {
        return switch (rank) {
            case 1 -> "trophy1st";
            case 2 -> "trophy2nd";
            case 3 -> "trophy3rd";
            default -> "trophy4th";
        };
    }

    /**
     * Double-brace initialisation creates an anonymous HashMap subclass, and the map stays mutable
     * despite final. A key without an entry yields null from get.
     */
    public static final Map<String, String> themeAtlases = new HashMap<>() {
        {
            put("default", "default.atlas");
            put("invert", "invert.atlas");
            put("jungle", "jungle.atlas");
            put("winter", "winter.atlas");
            put("halloween", "halloween.atlas");
            put("space", "space.atlas");
        }
    };
    /**
     * More session flags read by other classes; level feeds the two level checks above.
     */
    public static boolean loggedIn=false;
    public static int level=0;
    public static boolean internetAvailable=false;
    public static int defaultPlayerCount=2;

}
