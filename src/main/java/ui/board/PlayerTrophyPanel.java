/*
 * Shows trophy images in the four corners of a square panel centred on the screen. Each of the
 * four show methods records its corner's flag and trophy id. It then finds or creates a background
 * image and a trophy image named after that id and places them in its corner. layout sizes the
 * panel from the screen and replays the stored calls, so calling it again after a screen size
 * change moves any shown trophies to the new corners. A false flag is only logged; it never hides
 * or removes a trophy already added.
 */
package ui.board;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

import app.game.LudoGame;

public class PlayerTrophyPanel extends Group {

    /**
     * The tag gets a "test" suffix when LudoGame has debugging enabled.
     */
    private final static String TAG = "PlayerTrophyPanel" + (LudoGame.debugEnabled ? "test" : "");
    /**
     * Each flag and id pair holds the last shown call for one corner so layout can replay it; a
     * corner that was never shown keeps a false flag and is skipped.
     */
    private boolean showFirst;
    private int firstTrophyId;
    private boolean showSecond;
    private int secondTrophyId;
    private boolean showThird;
    private int thirdTrophyId;
    private boolean showFourth;
    private int fourthTrophyId;
    /**
     * layout sets these sizes: the panel is 15 units wide and each trophy background takes 6
     * units. For example, a minimum screen size of 720 gives a 700 panel, units of about 46.67 and
     * trophy backgrounds of 280.
     */
    float panelSize = 0;
    float unitSize = 0;
    float trophySize = 0;

    private Map<Integer, Boolean> shownTrophies = new HashMap<Integer, Boolean>();
    private Map<Integer, String> trophyNames = new HashMap<Integer, String>();

    /**
     * At construction no corner is flagged yet, so layout only sizes and centres the panel.
     */
    public PlayerTrophyPanel() {
        layout();
    }

    /**
     * Bottom-right corner: the background's x is the panel width minus the trophy size, and its y
     * is 0.
     */
    public void showFourth(boolean show, int trophyId) {
        if (!show) {
            Gdx.app.log(TAG, "no need to show trophy at 4th");
            return;
        }
        this.showFourth = show;
        this.fourthTrophyId = trophyId;

        // Actors are looked up by trophy id, not by corner, so showing one id in two corners moves
        // the single pair of images to the latest corner instead of drawing it twice.
        Image trophyBgImage = findActor("trophyBg" + trophyId);
        if (trophyBgImage == null) {
            trophyBgImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("trophy_bg"));
            trophyBgImage.setName("trophyBg" + trophyId);
            addActor(trophyBgImage);
        }
        trophyBgImage.setSize(trophySize, trophySize);
        // With a 700 panel and 280 trophy size this puts the background at (420, 0).
        trophyBgImage.setPosition(getWidth() - trophySize, 0);

        Image trophyImage = findActor("trophy" + trophyId);
        if (trophyImage == null) {
            trophyImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion(Constants.trophyName(trophyId)));
            trophyImage.setName("trophy" + trophyId);
            addActor(trophyImage);

        }
        // The trophy keeps its atlas region size and is centred on the background: a 100 wide
        // trophy on a background at x 420 lands at 420 + (280 - 100) / 2 = 510.
        trophyImage.setPosition(trophyBgImage.getX() + (trophyBgImage.getWidth() - trophyImage.getWidth()) / 2, trophyBgImage.getY() + (trophyBgImage.getHeight() - trophyImage.getHeight()) / 2);

    }

    public void layout() {
        this.panelSize = Constants.getMinScreenSize() - 20;
        this.unitSize = panelSize / 15;
        this.trophySize = unitSize * 6;
        // The panel is square, so the corner methods use getWidth for both axes.
        setSize(panelSize, panelSize);
        // The centre origin makes any scaling or rotation of the panel pivot about its middle, and
        // the aligned setPosition puts that middle at half of GameConfig's scale values.
        setOrigin(Align.center);
        setPosition(GameConfig.scaleX / 2, GameConfig.scaleY / 2, Align.center);
        // re-place the trophies already shown in the panel's corners
        showFirst(showFirst, firstTrophyId);
        // Corners are replayed in this fixed order, so when two corners share a trophy id the
        // later one decides where its images end up.
        showSecond(showSecond, secondTrophyId);
        showThird(showThird, thirdTrophyId);
        showFourth(showFourth, fourthTrophyId);
    }

    /**
     * Bottom-left corner, at the panel's own origin, so the background sits at (0, 0).
     */
    public void showFirst(boolean show, int trophyId) {
        if (!show) {
            Gdx.app.log(TAG, "no need to show trophy at 1th");
            return;
        }
        this.showFirst = show;
        this.firstTrophyId = trophyId;

        Image trophyBgImage = findActor("trophyBg" + trophyId);
        if (trophyBgImage == null) {
            trophyBgImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("trophy_bg"));
            trophyBgImage.setName("trophyBg" + trophyId);
            addActor(trophyBgImage);
        }
        trophyBgImage.setSize(trophySize, trophySize);
        trophyBgImage.setPosition(0, 0);

        Image trophyImage = findActor("trophy" + trophyId);
        if (trophyImage == null) {
            trophyImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion(Constants.trophyName(trophyId)));
            trophyImage.setName("trophy" + trophyId);
            addActor(trophyImage);

        }
        trophyImage.setPosition(trophyBgImage.getX() + (trophyBgImage.getWidth() - trophyImage.getWidth()) / 2, trophyBgImage.getY() + (trophyBgImage.getHeight() - trophyImage.getHeight()) / 2);

    }

    /**
     * Top-left corner: y is the panel width minus the trophy size, which is correct because the
     * panel is square.
     */
    public void showSecond(boolean show, int trophyId) {
        if (!show) {
            Gdx.app.log(TAG, "no need to show trophy at 2nd");
            return;
        }
        this.showSecond = show;
        this.secondTrophyId = trophyId;

        Image trophyBgImage = findActor("trophyBg" + trophyId);
        if (trophyBgImage == null) {
            trophyBgImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("trophy_bg"));
            trophyBgImage.setName("trophyBg" + trophyId);
            addActor(trophyBgImage);
        }
        trophyBgImage.setSize(trophySize, trophySize);
        trophyBgImage.setPosition(0, getWidth() - trophySize);

        Image trophyImage = findActor("trophy" + trophyId);
        if (trophyImage == null) {
            trophyImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion(Constants.trophyName(trophyId)));
            trophyImage.setName("trophy" + trophyId);
            addActor(trophyImage);

        }
        trophyImage.setPosition(trophyBgImage.getX() + (trophyBgImage.getWidth() - trophyImage.getWidth()) / 2, trophyBgImage.getY() + (trophyBgImage.getHeight() - trophyImage.getHeight()) / 2);

    }

    /**
     * Top-right corner, offset by the panel width minus the trophy size on both axes.
     */
    public void showThird(boolean show, int trophyId) {
        if (!show) {
            Gdx.app.log(TAG, "no need to show trophy at 3rd");
            return;
        }
        this.showThird = show;
        this.thirdTrophyId = trophyId;

        Image trophyBgImage = findActor("trophyBg" + trophyId);
        if (trophyBgImage == null) {
            trophyBgImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("trophy_bg"));
            trophyBgImage.setName("trophyBg" + trophyId);
            addActor(trophyBgImage);
        }
        trophyBgImage.setSize(trophySize, trophySize);
        trophyBgImage.setPosition(getWidth() - trophySize, getWidth() - trophySize);

        Image trophyImage = findActor("trophy" + trophyId);
        if (trophyImage == null) {
            trophyImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion(Constants.trophyName(trophyId)));
            trophyImage.setName("trophy" + trophyId);
            addActor(trophyImage);

        }
        trophyImage.setPosition(trophyBgImage.getX() + (trophyBgImage.getWidth() - trophyImage.getWidth()) / 2, trophyBgImage.getY() + (trophyBgImage.getHeight() - trophyImage.getHeight()) / 2);

    }


}
