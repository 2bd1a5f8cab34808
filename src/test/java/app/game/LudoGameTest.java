package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.common.Constants;
import app.common.PreferenceHelper;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import org.junit.After;
import org.junit.Test;
import screens.LoginScreen;
import screens.MenuScreen;

/** The game on the headless backend: splash, then the menu, driven by touches at its buttons. */
public class LudoGameTest {
    private final HeadlessLudo ludo = new HeadlessLudo();   // returns once the splash gave way to the menu

    @After
    public void stop() {
        ludo.stop();
    }

    @Test
    public void onlinePlayWithoutLoginShowsTheLoginScreen() {
        ludo.tap(ludo.call(() -> ((MenuScreen) ludo.game.getScreen()).findActor("onlinerandom")));
        ludo.until(() -> ludo.game.getScreen() instanceof LoginScreen);
        ludo.frames(15);   // the screen starts taking touches
        ludo.tap(ludo.call(() -> ((LoginScreen) ludo.game.getScreen()).findActor("backButton")));
        ludo.until(() -> ludo.game.getScreen() instanceof MenuScreen);   // back leads to a new menu
    }

    @Test
    public void profileTapWhenLoggedInOpensTheProfileDialog() {
        ludo.call(() -> Constants.soundEnabled = true);   // logged in
        ludo.tap(ludo.call(() -> ((MenuScreen) ludo.game.getScreen()).findActor("playerProfileImage")));
        assertNotNull(ludo.showing("login_with_google"));
    }

    @Test
    public void settingsTurnSoundOffAndSaveIt() {
        ludo.tap(ludo.showing("setting"));
        ludo.frames(15);   // the dialog pops in
        assertTrue(PreferenceHelper.getInstance().isSoundOn());
        ImageButton audio = (ImageButton) ludo.showing("sound").getParent();
        ludo.tap(audio);
        assertFalse(PreferenceHelper.getInstance().isSoundOn());
        assertTrue(audio.isChecked());
    }

    @Test
    public void backAsksTheHostToConfirmAndYesExits() {
        ludo.tap(ludo.showing("back"));
        assertTrue(ludo.calls.contains("handleEvent BACK_PRESSED"));
        assertTrue(ludo.exited());
    }

    @Test
    public void backWithNoStaysInTheMenu() {
        ludo.confirm = false;
        ludo.tap(ludo.showing("back"));
        ludo.frames(3);
        assertEquals(MenuScreen.class, ludo.call(() -> ludo.game.getScreen().getClass()));
    }
}
