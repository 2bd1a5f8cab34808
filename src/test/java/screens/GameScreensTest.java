package screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import actors.DummyToken;
import app.common.Constants;
import app.common.GameAssets;
import app.common.PreferenceHelper;
import app.game.HeadlessLudo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.nortavo.multiplayer.game.core.models.LudoStatisticsFirestore;
import com.nortavo.multiplayer.game.core.models.PlayerDetails;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;

/** The game screens and in-game dialogs, played from the menu by touches at their buttons. */
public class GameScreensTest {
    private final HeadlessLudo ludo = new HeadlessLudo();   // returns at the menu

    @After
    public void stop() {
        ludo.stop();
        Constants.statistics = null;
    }

    /** On the game's thread. */
    private <T extends Actor> T find(String name) {
        return ((BaseScreen) ludo.game.getScreen()).findActor(name);
    }

    private <T extends Actor> T named(String name) {
        return ludo.call(() -> find(name));
    }

    private void tapNamed(String name) {
        ludo.until(() -> find(name) != null);   // dialogs build their buttons once they popped in
        ludo.tap(named(name));
    }

    private void reach(Class<? extends BaseScreen> screen) {
        ludo.until(() -> screen.isInstance(ludo.game.getScreen()));
        ludo.frames(15);   // the screen starts taking touches
    }

    /** On the game's thread: whether a label under g says text. */
    private static boolean says(Group g, String text) {
        for (Actor a : g.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return true;
            if (a instanceof Group && says((Group) a, text)) return true;
        }
        return false;
    }

    /** On the game's thread: the button whose background is the ludoui region. */
    private static Button buttonOn(Group g, String region) {
        TextureRegion r = GameAssets.instance.ludoUiAtlas.findRegion(region);
        for (Actor a : g.getChildren()) {
            if (a instanceof Button && ((Button) a).getStyle().up instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Button) a).getStyle().up).getRegion().getRegionX() == r.getRegionX()
                    && ((TextureRegionDrawable) ((Button) a).getStyle().up).getRegion().getRegionY() == r.getRegionY()) return (Button) a;
            Button in = a instanceof Group ? buttonOn((Group) a, region) : null;
            if (in != null) return in;
        }
        return null;
    }

    private void tapButton(String text) {
        ludo.until(() -> HeadlessLudo.button(ludo.stage().getRoot(), text) != null);
        ludo.tap(ludo.call(() -> HeadlessLudo.button(ludo.stage().getRoot(), text)));
    }

    /** Plays as the humans at the given seats would: rolls their dice and picks a token when asked, until a result shows. */
    private void playToResult(int... humanSeats) {
        ludo.until(60000, () -> {   // the computer rolls on a 30 ms timer: a game takes seconds
            try {
                return playStep((BaseScreen) ludo.game.getScreen(), humanSeats);
            } catch (RuntimeException e) {
                return false;   // that timer's thread changed the stage while it was searched: look again
            }
        });
        ludo.until(() -> find("homeButton") != null);
    }

    private boolean playStep(BaseScreen screen, int[] humanSeats) {
        if (screen.findActor("layer") != null) return true;   // a dialog covers the board
        for (int seat : humanSeats) {
            Actor dice = screen.findActor("cd" + seat);
            if (dice != null && dice.isVisible()) ludo.touch(dice);
        }
        for (Actor a : screen.stage.getActors()) {
            if (a instanceof Group) for (Actor t : ((Group) a).getChildren()) {
                if (t instanceof DummyToken && ((DummyToken) t).isLocked()) { ludo.touch(t); return false; }
            }
        }
        return false;
    }

    @Test
    public void ludoAgainstTheComputerInTheChosenColourPlaysToItsResult() {
        tapNamed("computerPlay");
        reach(SelectOfflineScreen.class);
        tapNamed("select2Player");
        tapNamed("selectGreenColor");
        ludo.tap(ludo.showing("start"));
        tapButton("Ok");   // one token out, for a rewarded video
        reach(LudoGameScreen.class);
        assertTrue(ludo.calls.contains("requestReward ONE_TOKEN_OUT"));
        assertTrue(ludo.calls.contains("reportGameStart"));
        assertEquals(2, Constants.players.length);
        assertEquals(PlayerDetails.PlColor.GREEN, Constants.players[0].playerColor);

        playToResult(1);
        assertNotNull(named("result1"));   // a row for each player
        tapNamed("homeButton");
        reach(SelectOfflineScreen.class);
    }

    @Test
    public void passAndPlayLudoPlaysToItsResult() {
        tapNamed("localMultiPlay");
        reach(SelectOfflineScreen.class);
        tapNamed("select2Player");
        ludo.tap(ludo.showing("start"));
        reach(LudoGameScreen.class);

        playToResult(0, 1, 2, 3);
        assertTrue(((Label) named("result0")).getText().toString().startsWith("Player"));
        assertNotNull(named("result1"));
    }

    @Test
    public void aLeftGameEndsWithItsResultThenRestartsAndBackLeaves() {
        tapNamed("localMultiPlay");
        reach(SelectOfflineScreen.class);
        tapNamed("select3Player");
        ludo.tap(ludo.showing("start"));
        reach(LudoGameScreen.class);
        BaseScreen first = ludo.call(() -> (BaseScreen) ludo.game.getScreen());

        for (int left = 0; left < 2; left++) {
            tapNamed("leftButton");
            tapNamed("leave0");   // the first player still playing leaves
        }
        ludo.until(() -> find("restartButton") != null);   // one player is left: the result shows
        tapNamed("restartButton");
        ludo.until(() -> ludo.game.getScreen() != first);
        reach(LudoGameScreen.class);   // a new game
        assertEquals(3, Constants.players.length);

        tapNamed("backButton");
        assertTrue(ludo.calls.contains("handleEvent BACK_PRESSED"));
        reach(SelectOfflineScreen.class);
    }

    @Test
    public void snakesAndLaddersOnEachBoardPlaysToItsResult() {
        ludo.tap(ludo.showing("snakeladder_logo"));
        reach(SnakeLadderMenuScreen.class);
        tapNamed("localMultiPlay");
        for (int board = 1; board <= 3; board++) {
            reach(SnakeGameSelectionScreen.class);
            ludo.tap(ludo.showing(() -> GameAssets.instance.snakeBoardAtlas, "snakeladder_board" + board));
            tapNamed("select2Player");
            ludo.tap(ludo.showing("start"));
            reach(SnakeGameScreen.class);
            assertNotNull(ludo.showing(() -> GameAssets.instance.snakeBoardAtlas, "snakeladder_board" + board));

            playToResult(1, 2, 3, 4);
            tapNamed("homeButton");
        }
        reach(SnakeGameSelectionScreen.class);
    }

    @Test
    public void snakesAndLaddersAgainstTheComputerPlaysToItsResult() {
        ludo.tap(ludo.showing("snakeladder_logo"));
        reach(SnakeLadderMenuScreen.class);
        tapNamed("computerPlay");
        reach(SnakeGameSelectionScreen.class);
        ludo.tap(ludo.showing(() -> GameAssets.instance.snakeBoardAtlas, "snakeladder_board2"));
        tapNamed("select2Player");
        ludo.tap(ludo.showing("start"));
        reach(SnakeGameScreen.class);
        assertTrue(ludo.calls.contains("hideScore"));   // a game against the computer is counted

        playToResult(1);
        assertNotNull(named("result1"));
    }

    @Test
    public void aBuiltInThemeIsChosenFromTheMenu() {
        ludo.tap(ludo.showing("theme_button"));
        ludo.frames(15);
        ludo.tap(ludo.call(() -> buttonOn(ludo.stage().getRoot(), "theme_preview_winter_small")));
        ludo.frames(15);
        Actor wheel = ludo.showing("wheel_spin");
        ludo.until(() -> wheel.getParent().isVisible());   // its videos are watched: the wheel shows
        ludo.tap(wheel);
        ludo.until(() -> "winter".equals(PreferenceHelper.getInstance().getSelectedKey()));
        ludo.until(() -> GameAssets.instance.assets.isLoaded("theme/winter.atlas"));
    }

    @Test
    public void theSpinWheelCreditsTheCoinsItLandsOn() {
        ludo.call(() -> {
            Constants.soundEnabled = true;   // logged in, and 15 hours after the wheel's wait began
            return Gdx.app.getPreferences("schedulepointprefname").putLong("schedulepointstarttimkey", System.currentTimeMillis() - 15 * 3600_000L);
        }).flush();
        tapNamed("collectLabel");
        tapButton("Spin");
        ludo.until(() -> HeadlessLudo.button(ludo.stage().getRoot(), "Collect") != null);
        Object[] reward = ludo.lastArgs.get("reportSpinReward");   // the host credits what the wheel landed on
        assertArrayEquals(new Object[]{0, false}, new Object[]{reward[1], reward[2]});
        assertTrue(ludo.call(() -> says(ludo.stage().getRoot(), String.valueOf(reward[0]))));
        tapButton("Collect");
        ludo.until(() -> find("layer") == null);   // the coins flew to the coin count
    }

    @Test
    public void loadedCoinsAreShownAndTheDailyBonusCreditsMore() {
        ludo.call(() -> Constants.soundEnabled = true);   // logged in
        LudoStatisticsFirestore stats = Constants.createStatistics();
        stats.getC().setTc(1500);
        stats.getC().setD(0);   // no bonus collected this month
        ludo.game.getGameListener().onStatsLoaded(stats);
        ludo.until(() -> "1.5 k".equals(((Label) find("playerCoinValue")).getText().toString()));

        ludo.until(() -> HeadlessLudo.button(ludo.stage().getRoot(), "Collect") != null);   // the daily bonus opened
        Object[] reward = ludo.lastArgs.get("reportSpinReward");
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), reward[1]);
        assertEquals(true, reward[2]);
        assertTrue(ludo.call(() -> says(ludo.stage().getRoot(), String.valueOf(reward[0]))));
        tapButton("Collect");
    }
}
