/*
 * Drives the game's menu by touching its actors, starting from the menu that GameStart reaches:
 * the app is launched as Android does and the tutorial offer is declined. Actors are found by name
 * or by the ludoui atlas region they draw. Each tap is followed by running frames, then the test
 * checks the screen, a stored preference or whether the host activity is finishing.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.auth.LoginProvider;
import app.common.PreferenceHelper;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import org.junit.Test;
import screens.LoginScreen;
import screens.MenuScreen;

/** The game in MainActivity: splash, then the menu, driven by touches at its buttons. */
public class LudoGameTest extends GameStart {
    @Test
    public void onlinePlayWithoutLoginShowsTheLoginScreen() {
        // The tap reaches the actor through the stage; until then runs frames until the
        // LoginScreen is current, for up to 30 s of real time.
        tap(((MenuScreen) game().getScreen()).findActor("onlinerandom"));
        until(() -> game().getScreen() instanceof LoginScreen);
        frames(30);   // the screen starts taking touches
        tap(((LoginScreen) game().getScreen()).findActor("backButton"));
        until(() -> game().getScreen() instanceof MenuScreen);   // back leads to a new menu
    }

    @Test
    public void profileTapWhenLoggedInOpensTheProfileDialog() {
        // The 500 ms of main-looper time after the guest login lets it take effect before the
        // profile image is tapped.
        game().getServices().login(LoginProvider.GUEST);
        idle(500);
        tap(((MenuScreen) game().getScreen()).findActor("playerProfileImage"));
        // The profile dialog is recognised by an Image drawing the login_with_google region;
        // showing returns null when no Image on the stage draws it.
        assertNotNull(showing("login_with_google"));
    }

    @Test
    public void settingsTurnSoundOffAndSaveIt() {
        tap(showing("setting"));
        frames(30);   // the dialog pops in
        assertTrue(PreferenceHelper.getInstance().isSoundOn());
        // The "sound" region is drawn by an Image inside the ImageButton, so its parent is the
        // actor that takes the tap and holds the checked state.
        ImageButton audio = (ImageButton) showing("sound").getParent();
        tap(audio);
        assertFalse(PreferenceHelper.getInstance().isSoundOn());
        assertTrue(audio.isChecked());
    }

    @Test
    public void backAsksTheHostToConfirmAndYesExits() {
        tap(showing("back"));
        // answerExit waits 100 ms for the host's dialog, asserts it shows, clicks exitYes or
        // exitNo, then lets 500 ms pass.
        answerExit(true);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void backWithNoStaysInTheMenu() {
        tap(showing("back"));
        answerExit(false);
        assertFalse(main.get().isFinishing());
        // Comparing the exact class proves the menu was not swapped for another screen.
        assertEquals(MenuScreen.class, game().getScreen().getClass());
    }
}
