/*
 * Drives the whole app through its stage with simulated taps, starting from the menu, to check
 * offline Ludo, Snakes and Ladders on each board, the theme chooser, the spin wheel and the daily
 * coin bonus. Tests extend GameStart and use its helpers to tap actors, wait on conditions and
 * advance frames. Actors are found by name on the current BaseScreen, by the atlas region of their
 * background, or by button text. playToResult plays the listed human seats by touching their dice
 * and any locked token until a dialog covers the board, then waits for the home button. Coin
 * checks compare the statistics held by AppPreferences before and after each reward.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import actors.DummyToken;
import app.common.Constants;
import app.common.GameAssets;
import app.common.PreferenceHelper;
import app.auth.FirebaseSignInManager;
import app.auth.LoginProvider;
import app.game.GameStart;
import app.gameutil.AppPreferences;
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
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;

/** The game screens and in-game dialogs, played from the menu by touches at their buttons. */
public class GameScreensTest extends GameStart {
    /**
     * Runs after every test, including failing ones, so a theme written by one test does not carry
     * into the next.
     */
    @After
    public void removeThemes() {
        new com.badlogic.gdx.files.FileHandle(new java.io.File("ludotheme")).deleteDirectory();   // local theme dirs made by a theme change
    }

    private static <T extends Actor> T find(String name) {
        // Casts the current screen to BaseScreen, so it is used only while such a screen shows;
        // callers treat a null result as not yet shown.
        return ((BaseScreen) game().getScreen()).findActor(name);
    }

    private static long coins() {
        // Reads the coin total from the statistics held on the device, so the difference before
        // and after a tap gives the amount credited.
        return AppPreferences.getInstance().getStatistics().getC().getTc();
    }

    // Signed in as a guest: coins, themes and the wheel are for signed-in users.
    private static void login() {
        game().getServices().login(LoginProvider.GUEST);
        idle(500);
    }

    private void tapNamed(String name) {
        until(() -> find(name) != null);   // dialogs build their buttons once they popped in
        tap(find(name));
    }

    private void reach(Class<? extends BaseScreen> screen) {
        until(() -> screen.isInstance(game().getScreen()));
        frames(30);   // the screen starts taking touches
    }

    /** The button whose background is the ludoui region. */
    private static Button buttonOn(Group g, String region) {
        TextureRegion r = GameAssets.instance.ludoUiAtlas.findRegion(region);
        for (Actor a : g.getChildren()) {
            // Regions are compared by their x and y in the atlas rather than by object identity,
            // so a button built from its own TextureRegion over the same area still matches.
            if (a instanceof Button && ((Button) a).getStyle().up instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Button) a).getStyle().up).getRegion().getRegionX() == r.getRegionX()
                    && ((TextureRegionDrawable) ((Button) a).getStyle().up).getRegion().getRegionY() == r.getRegionY()) return (Button) a;
            // Depth-first search: a nested group is searched as soon as it is met and the first
            // match wins; null if nothing matches.
            Button in = a instanceof Group ? buttonOn((Group) a, region) : null;
            if (in != null) return in;
        }
        return null;
    }

    private void tapButton(String text) {
        until(() -> button(stage().getRoot(), text) != null);
        tap(button(stage().getRoot(), text));
    }

    /** Plays as the humans at the given seats would: rolls their dice and picks a token when asked, until a result shows. */
    private void playToResult(int... humanSeats) {
        // the computer rolls on a 30 ms timer: a game takes seconds
        until(240000, () -> playStep((BaseScreen) game().getScreen(), humanSeats));
        until(() -> find("homeButton") != null);
    }

    private boolean playStep(BaseScreen screen, int[] humanSeats) {
        // Returning true ends the wait in playToResult; while no layer is up the step returns
        // false and play goes on.
        if (screen.findActor("layer") != null) return true;   // a dialog covers the board
        for (int seat : humanSeats) {
            // Dice actors are named cd plus the seat number; a seat with no such actor, or whose
            // dice is hidden, is passed over.
            Actor dice = screen.findActor("cd" + seat);
            if (dice != null && dice.isVisible()) touch(dice);
        }
        for (Actor a : screen.stage.getActors()) {
            if (a instanceof Group) for (Actor t : ((Group) a).getChildren()) {
                // Touches the first locked token found in a top-level group and ends the step
                // there, so at most one token is picked per step.
                if (t instanceof DummyToken && ((DummyToken) t).isLocked()) { touch(t); return false; }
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
        tap(showing("start"));
        tapButton("Ok");   // one token out, for a rewarded video
        reach(LudoGameScreen.class);
        assertTrue("the rewarded video was watched", Constants.players[0].oneTokenOut);
        LudoStatisticsFirestore stats = AppPreferences.getInstance().getStatistics();
        // The three totals together must equal 1: starting the game counted it once, under one of
        // them.
        assertEquals("the game is counted", 1, stats.getE().getT() + stats.getN().getT() + stats.getH().getT());
        assertEquals(2, Constants.players.length);
        assertEquals(PlayerDetails.PlColor.GREEN, Constants.players[0].playerColor);

        // Seat 1 is the human's, so only its dice is touched and the computer plays the other
        // seat.
        playToResult(1);
        assertNotNull(find("result1"));   // a row for each player
        tapNamed("homeButton");
        reach(SelectOfflineScreen.class);
    }

    @Test
    public void passAndPlayLudoPlaysToItsResult() {
        tapNamed("localMultiPlay");
        reach(SelectOfflineScreen.class);
        tapNamed("select2Player");
        tap(showing("start"));
        reach(LudoGameScreen.class);

        // All four seat numbers are passed; in a two-player game the seats without a dice actor
        // are skipped by the null check.
        playToResult(0, 1, 2, 3);
        assertTrue(((Label) find("result0")).getText().toString().startsWith("Player"));
        assertNotNull(find("result1"));
    }

    @Test
    public void aLeftGameEndsWithItsResultThenRestartsAndBackLeaves() {
        tapNamed("localMultiPlay");
        reach(SelectOfflineScreen.class);
        tapNamed("select3Player");
        tap(showing("start"));
        reach(LudoGameScreen.class);
        BaseScreen first = (BaseScreen) game().getScreen();

        for (int left = 0; left < 2; left++) {
            // Two of the three players leave in turn, leaving one, which ends the game.
            tapNamed("leftButton");
            tapNamed("leave0");   // the first player still playing leaves
        }
        until(() -> find("restartButton") != null);   // one player is left: the result shows
        tapNamed("restartButton");
        // The old screen is kept so the wait can tell the restarted game's new screen from it.
        until(() -> game().getScreen() != first);
        reach(LudoGameScreen.class);   // a new game
        // The restart keeps the three-player setup.
        assertEquals(3, Constants.players.length);

        tapNamed("backButton");
        // Confirms the exit dialog that the back button opens.
        answerExit(true);
        reach(SelectOfflineScreen.class);
    }

    @Test
    public void snakesAndLaddersOnEachBoardPlaysToItsResult() {
        tap(showing("snakeladder_logo"));
        reach(SnakeLadderMenuScreen.class);
        tapNamed("localMultiPlay");
        // Each pass returns to the board selection through homeButton and picks the next of the
        // three boards.
        for (int board = 1; board <= 3; board++) {
            reach(SnakeGameSelectionScreen.class);
            tap(showing(() -> GameAssets.instance.snakeBoardAtlas, "snakeladder_board" + board));
            tapNamed("select2Player");
            tap(showing("start"));
            reach(SnakeGameScreen.class);
            // The chosen board's image is expected on the game screen.
            assertNotNull(showing(() -> GameAssets.instance.snakeBoardAtlas, "snakeladder_board" + board));

            playToResult(1, 2, 3, 4);
            tapNamed("homeButton");
        }
        reach(SnakeGameSelectionScreen.class);
    }

    @Test
    public void snakesAndLaddersAgainstTheComputerPlaysToItsResult() {
        tap(showing("snakeladder_logo"));
        reach(SnakeLadderMenuScreen.class);
        tapNamed("computerPlay");
        reach(SnakeGameSelectionScreen.class);
        tap(showing(() -> GameAssets.instance.snakeBoardAtlas, "snakeladder_board2"));
        tapNamed("select2Player");
        tap(showing("start"));
        reach(SnakeGameScreen.class);
        // Only s.t is checked here: starting a game against the computer counts it once.
        assertEquals("a game against the computer is counted", 1, AppPreferences.getInstance().getStatistics().s.t);

        playToResult(1);
        assertNotNull(find("result1"));
    }

    @Test
    public void aBuiltInThemeIsChosenFromTheMenu() {
        login();   // the user has watched the videos the theme needs
        int n = Constants.themeIndex("winter");
        FirebaseSignInManager.getInstance().saveThemeInfo("winter", new SingleThemeInfo(true, n, n), null);
        tap(showing("theme_button"));
        frames(30);
        tap(buttonOn(stage().getRoot(), "theme_preview_winter_small"));
        frames(30);
        Actor wheel = showing("wheel_spin");
        until(() -> wheel.getParent().isVisible());   // so the wheel shows
        tap(wheel);
        // The theme counts as chosen once it is the selected key and its atlas has loaded.
        until(() -> "winter".equals(PreferenceHelper.getInstance().getSelectedKey()));
        until(() -> GameAssets.instance.assets.isLoaded("theme/winter.atlas"));
    }

    @Test
    public void aThemeWithNoVideoWatchedOffersItsFirstVideo() {
        login();
        // Formatted to two digits to match the counter label: an index of 3 gives "03", so the
        // label reads 00/03 before any video and 01/03 after one.
        String needed = String.format("%02d", Constants.themeIndex("winter"));
        tap(showing("theme_button"));
        frames(30);
        tap(buttonOn(stage().getRoot(), "theme_preview_winter_small"));
        until(() -> says(stage().getRoot(), "00/" + needed));
        assertTrue("the hand points at the video", showing("hand").isVisible());
        tap(showing("video_ad_icon_black"));
        until(() -> says(stage().getRoot(), "01/" + needed));   // the video was watched
    }

    @Test
    public void theSpinWheelCreditsTheCoinsItLandsOn() {
        login();   // and 15 hours after the wheel's wait began
        // The start time is written 15 hours in the past and flushed, so the screen reads the
        // wheel's wait as already over.
        Gdx.app.getPreferences("schedulepointprefname").putLong("schedulepointstarttimkey", System.currentTimeMillis() - 15 * 3600_000L).flush();
        long before = coins();
        tapNamed("collectLabel");
        tapButton("Spin");
        until(() -> button(stage().getRoot(), "Collect") != null);
        long reward = coins() - before;   // the host credits what the wheel landed on
        assertTrue(reward > 0 && says(stage().getRoot(), String.valueOf(reward)));
        assertEquals("not the daily bonus", 0, AppPreferences.getInstance().getStatistics().getC().getD());
        tapButton("Collect");   // the coins fly to the coin count; today's bonus follows
        until(() -> says(stage().getRoot(), "Daily Reward Coins"));
        // Measured after the spin's reward is taken off, so it is what the daily-reward dialog
        // added.
        long bonus = coins() - before - reward;
        assertTrue(bonus > 0 && says(stage().getRoot(), String.valueOf(bonus)));
        tapButton("Collect");
        // The last Collect closes the dialog, and with it the layer.
        until(() -> find("layer") == null);
    }

    @Test
    public void loadedCoinsAreShownAndTheDailyBonusCreditsMore() {
        login();
        LudoStatisticsFirestore stats = Constants.createStatistics();
        stats.getC().setTc(1500);
        stats.getC().setD(0);   // no bonus collected this month
        FirebaseSignInManager signIn = FirebaseSignInManager.getInstance();   // the user's stats as the server has them
        signIn.getFirestore().collection("US").document(signIn.getCurrentUid()).set(stats);
        // 1500 coins are expected to show as "1.5 k", which shows that the stats written to the
        // server reached the screen.
        until(() -> "1.5 k".equals(((Label) find("playerCoinValue")).getText().toString()));

        until(() -> button(stage().getRoot(), "Collect") != null);   // the daily bonus opened
        // The bonus is whatever was credited above the 1500 written to the server.
        long reward = coins() - 1500;
        // Collecting stores today's day of the month in D, which was 0 before.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), AppPreferences.getInstance().getStatistics().getC().getD());
        assertTrue(reward > 0 && says(stage().getRoot(), String.valueOf(reward)));
        tapButton("Collect");
    }
}
