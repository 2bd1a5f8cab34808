/*
 * Builds the login screen's stage: a background, a back button, three stacked login buttons
 * (Google, Play Games, guest), an animated logo, a terms checkbox row and a hidden rotating
 * spinner. Each login button asks the game services to log in with its provider only while
 * termsAccepted is true, then shows the spinner, and it logs its analytics event whether or not a
 * login started. Tapping the green box flips termsAccepted and the tick together, while tapping
 * the text opens the privacy policy. show() must run before any login handler, because it creates
 * the spinner they show.
 */
package screens;

import app.auth.LoginProvider;
import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;
import listeners.ActionClickListener;
import actions.ActionFactory;
import app.util.ExternalLink;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class LoginScreen extends BaseScreen {
    private Image spinner;
    // Login is only started while the terms checkbox is ticked.
    private boolean termsAccepted = true;

    public LoginScreen(LudoGame game, String name) {
        super(game, name);
    }

    /**
     * Delegates navigation to handleBack and then logs the event, so the event is logged even when
     * no transition happens.
     */
    private void goBack() {
        handleBack();
        game.analytics.logEvent("LudoGameOffline." + "back");
    }

    /**
     * spinner is assigned in show(), so this and the other two login handlers depend on show()
     * having run first.
     */
    private void loginWithGoogle() {
        if (termsAccepted)
        {
            game.getServices().login(LoginProvider.GOOGLE);
            spinner.setVisible(true);
        }
        game.analytics.logEvent("googleLogin");
    }

    private void loginWithPlayGames() {
        if (termsAccepted)
        {
            game.getServices().login(LoginProvider.PLAY_GAMES);
            spinner.setVisible(true);
        }
        game.analytics.logEvent("playGameLogin");
    }

    private void loginAsGuest() {
        if (termsAccepted)
        {
            game.getServices().login(LoginProvider.GUEST);
            spinner.setVisible(true);
        }
        game.analytics.logEvent("playGameLogin");
    }

    /**
     * Flips the flag and sets the tick's visibility from the new value in one expression, so they
     * cannot drift apart: from true, one tap gives false and hides the tick.
     */
    private void toggleTermsCheck(Image selectCheck) {
        selectCheck.setVisible(termsAccepted = !termsAccepted);
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            transitionTo(MenuScreen.class);
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        game.analytics.logScreen("LoginScreen");
        Image bg = Constants.createBackgroundImage();
        // When the default background request calls back, the background image receives a freshly
        // created drawable.
        GameAssets.instance.requestDefaultBg(bg1 -> {
            refreshLogo(bg, bg1);
        });
        stage.addActor(bg);

        Image backImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("back_white"));
        var backButton = new ImageButton(backImage.getDrawable());
        backButton.setName("backButton");
        // The button sits 50 scaled units from the left edge, and its top sits 80 scaled units
        // below the top of the screen.
        backButton.setPosition(Constants.scaleByHeight(50), GameConfig.scaleY - (backButton.getHeight() + Constants.scaleByHeight(80)));
        backButton.setSize(backButton.getWidth(), backButton.getHeight());
        backButton.setOrigin(Align.center);
        // Transform is enabled with a centre origin so the button can be scaled or rotated around
        // its middle.
        backButton.setTransform(true);
        stage.addActor(backButton);
        backButton.addListener(new ActionClickListener(backButton, this::goBack));

        var loginWithGoogle = new Image(GameAssets.instance.ludoUiAtlas.findRegion("login_with_google"));
        // The Google button is centred horizontally with its bottom at mid-height; each button
        // below sits 70 scaled units under the previous one's bottom edge.
        loginWithGoogle.setPosition(GameConfig.scaleX / 2.0F - loginWithGoogle.getWidth() / 2, GameConfig.scaleY / 2.0F);
        stage.addActor(loginWithGoogle);
        loginWithGoogle.addListener(new ActionClickListener(loginWithGoogle, this::loginWithGoogle));

        var loginWithGames = new Image(GameAssets.instance.ludoUiAtlas.findRegion("login_with_games"));
        // For example, with the Google bottom at 540, a 70-unit gap and a 100-tall image, this
        // button's y is 540 - 170 = 370.
        loginWithGames.setPosition(loginWithGoogle.getX(Align.center) - loginWithGames.getWidth() / 2, loginWithGoogle.getY(Align.bottom) - (Constants.scaleByHeight(70) + loginWithGames.getHeight()));
        stage.addActor(loginWithGames);
        loginWithGames.addListener(new ActionClickListener(loginWithGames, this::loginWithPlayGames));

        var loginAsGuest = new Image(GameAssets.instance.ludoUiAtlas.findRegion("login_guest"));
        loginAsGuest.setPosition(loginWithGoogle.getX(Align.center) - loginAsGuest.getWidth() / 2, loginWithGames.getY(Align.bottom) - (Constants.scaleByHeight(70) + loginAsGuest.getHeight()));
        stage.addActor(loginAsGuest);
        loginAsGuest.addListener(new ActionClickListener(loginAsGuest, this::loginAsGuest));

        var logo = new Image(GameAssets.instance.ludoUiAtlas.findRegion("logo"));
        // Align.top has no horizontal bit, so getX returns the Google button's centre x; the logo
        // is centred over it, with its bottom 50 scaled units above the button's top.
        logo.setPosition(loginWithGoogle.getX(Align.top) - logo.getWidth() / 2, loginWithGoogle.getY(Align.top) + Constants.scaleByHeight(50));
        logo.setOrigin(Align.center);
        ActionFactory.animate(logo);
        stage.addActor(logo);

        Image greenBg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("green_profile_bg"));
        var selectCheck = new Image(GameAssets.instance.ludoUiAtlas.findRegion("select_check"));
        // Touches pass through the tick to the green box underneath, which owns the toggle
        // listener.
        selectCheck.setTouchable(Touchable.disabled);
        greenBg.setSize(Constants.scaleByHeight(100), Constants.scaleByHeight(100));
        var labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.numberFont;

        Label acceptText = new Label("I agree to the terms and conditions", labelStyle);
        acceptText.setTouchable(Touchable.enabled);
        acceptText.addListener(new ActionClickListener(acceptText, this::openPrivacyPolicy));
        // This is the width of the whole row (box, 15 gap, label), used to centre both together; a
        // 100-wide box and a 400-wide label give 515, so the box starts 257.5 left of centre.
        float textW = greenBg.getWidth() + acceptText.getWidth() + 15;
        greenBg.setPosition(GameConfig.scaleX / 2.0F - textW / 2, Constants.scaleByHeight(350));
        // The label sits 15 to the right of the box and is vertically centred on it.
        acceptText.setPosition(greenBg.getX(Align.right) + 15, greenBg.getY(Align.center) - acceptText.getHeight() / 2);
        stage.addActor(greenBg);
        stage.addActor(acceptText);

        selectCheck.setPosition(greenBg.getX(Align.center) - selectCheck.getWidth() / 2, greenBg.getY(Align.center) - selectCheck.getHeight() / 2);
        stage.addActor(selectCheck);

        greenBg.addListener(new ActionClickListener(greenBg, () -> toggleTermsCheck(selectCheck)));

        spinner = new Image(GameAssets.instance.ludoUiAtlas.findRegion("token_move_avail"));
        // The spinner is four times the region size and centred on screen; the zero-duration
        // rotateBy inside forever turns it 15 degrees on each frame the stage acts.
        spinner.setSize(spinner.getWidth() * 4, spinner.getHeight() * 4);
        spinner.setPosition(GameConfig.scaleX / 2.0F - spinner.getWidth() / 2, GameConfig.scaleY / 2.0F - spinner.getHeight() / 2);
        spinner.setOrigin(Align.center);
        spinner.addAction(Actions.forever(Actions.rotateBy(15)));
        stage.addActor(spinner);
        // It stays hidden until a login handler starts a login.
        spinner.setVisible(false);
    }

    /**
     * Ignores its Boolean argument and replaces bg's drawable with the drawable of a newly created
     * background image.
     */
    private static void refreshLogo(Image bg, Boolean b1) {
        bg.setDrawable(Constants.createBackgroundImage().getDrawable());
    }

    /**
     * Bound to the terms label, so tapping the text opens the link without changing termsAccepted.
     */
    private void openPrivacyPolicy() {
        game.getServices().openLink(ExternalLink.PRIVACY_POLICY);
    }
}
