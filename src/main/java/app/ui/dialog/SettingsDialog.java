/*
 * Builds the settings panel: a title strip with a close button, a profile row, a sound toggle and
 * three link buttons, each placed relative to an actor added before it. The profile row shows the
 * stored profile's image and name, or "Guest", next to a Logout or Login button chosen by
 * Constants.loggedIn. Logout and Login dismiss the dialog before calling into the game, while the
 * link buttons call the platform services and leave the dialog open. The sound state is read from
 * and written to PreferenceHelper.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.ButtonStyles;
import app.common.Constants;
import app.common.GameConfig;
import app.common.PreferenceHelper;
import app.common.ProfileImageLoader;
import app.game.LudoGame;
import listeners.ActionClickListener;
import app.util.ExternalLink;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.nortavo.multiplayer.game.core.models.UserProfile;

public class SettingsDialog extends BaseDialog {
    SettingsListener listener;


    public SettingsDialog(LudoGame game) {
        super(game);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // Kept at its natural region size and centred on the GameConfig area; every actor below is
        // positioned from this image or from actors placed after it.
        Image bgImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("setting_bg"));
        bgImage.setPosition(
                GameConfig.scaleX / 2 - bgImage.getWidth()/2,
                GameConfig.scaleY / 2 - bgImage.getHeight()/2
        );
        content.addActor(bgImage);

        Image topStrip = new Image(GameAssets.instance.ludoUiAtlas.findRegion("setting_strip"));
        topStrip.setPosition(
                bgImage.getX(Align.left),
                bgImage.getY(Align.top)-topStrip.getHeight()
        );
        content.addActor(topStrip);

        //To cancel the dialog
        Image cancelBt = new Image(GameAssets.instance.ludoUiAtlas.findRegion("cancel"));
        // getX(Align.topRight) is the strip's right edge, and getY(Align.right) is its vertical
        // centre because Align.right carries no top or bottom bit; the button ends 20 short of
        // that edge and is centred vertically on the strip.
        cancelBt.setPosition(
                topStrip.getX(Align.topRight)-(cancelBt.getWidth()+20),
                topStrip.getY(Align.right)-cancelBt.getHeight()/2
        );
        content.addActor(cancelBt);
        cancelBt.addListener(new ActionClickListener(cancelBt, () -> dismiss()));


        // profile strip
        Image profileStrip = new Image(GameAssets.instance.ludoUiAtlas.findRegion("setting_profile_strip"));
        profileStrip.setPosition(
                bgImage.getX(Align.center)-profileStrip.getWidth()/2,
                topStrip.getY(Align.bottom)-(profileStrip.getHeight()+20)
        );
        content.addActor(profileStrip);
        PreferenceHelper helper = PreferenceHelper.getInstance();

        Image profileBox = new Image(GameAssets.instance.ludoUiAtlas.findRegion("settings_profile_box"));
        profileBox.setPosition(
                profileStrip.getX(Align.left)+20,
                profileStrip.getY(Align.right)-profileBox.getHeight()/2
        );
        content.addActor(profileBox);

        // A null profile skips the avatar load and leaves the plain box image.
        UserProfile profile = Constants.userProfile;
        if (profile != null) {
            ProfileImageLoader.updateMyProfileImage(profile.getP(),profileBox);
        }

        Image logoutBt = new Image(GameAssets.instance.ludoUiAtlas.findRegion("logout"));
        // Which button appears depends on Constants.loggedIn, not on whether a profile is
        // loaded.
        if (Constants.loggedIn) {
            logoutBt.setPosition(
                    profileStrip.getX(Align.topRight)-(logoutBt.getWidth()+15),
                    profileBox.getY(Align.bottom)
            );
            content.addActor(logoutBt);

            logoutBt.addListener(new ActionClickListener(logoutBt, () -> onShown()));
        } else {
            // In the Login case the variable is replaced by a different region, so the later
            // origin call and the name label's width use whichever button was actually placed.
            logoutBt = new Image(GameAssets.instance.ludoUiAtlas.findRegion("back_bt_bg"));
            logoutBt.setPosition(
                    profileStrip.getX(Align.topRight)-(logoutBt.getWidth()+15),
                    profileBox.getY(Align.bottom)
            );
            content.addActor(logoutBt);

            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = GameAssets.instance.boldFont;
            Label loginLabel = new Label("Login", labelStyle);
            loginLabel.setPosition(
                    logoutBt.getX(Align.center)-loginLabel.getWidth()/2,
                    logoutBt.getY(Align.center)-loginLabel.getHeight()/2
            );
            content.addActor(loginLabel);

            // Both the label and its backing image get the listener, so a tap on either reaches
            // openLogin even though the label is drawn above the image.
            loginLabel.addListener(new ActionClickListener(loginLabel,()->openLogin()));
            logoutBt.addListener(new ActionClickListener(logoutBt,()->openLogin()));
        }
        logoutBt.setOrigin(Align.center);

        UserProfile userProfile = Constants.userProfile;


        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.defaultFont;
        // Falls back to "Guest" only when no profile is stored, independent of the loggedIn flag
        // that chose the button.
        Label userLabel = new Label(userProfile != null?userProfile.getN():"Guest", labelStyle);
        // Width spans the gap from the profile box's right edge to the button's left edge, so the
        // centred name sits midway between them; height matches the strip.
        userLabel.setSize(
                logoutBt.getX(Align.left)-profileBox.getX(Align.topRight),
                profileStrip.getHeight()
        );
        userLabel.setPosition(
                profileBox.getX(Align.topRight),
                profileStrip.getY(Align.right) - userLabel.getHeight()/2
        );
        userLabel.setAlignment(Align.center);
        content.addActor(userLabel);

        Image audioSection = new Image(GameAssets.instance.ludoUiAtlas.findRegion("audio"));
        audioSection.setPosition(
                profileStrip.getX(Align.left),
                profileStrip.getY(Align.bottom)-(audioSection.getHeight()+30)
        );
        content.addActor(audioSection);

        ImageButton audioButton = new ImageButton(ButtonStyles.createImageButtonStyleAllStates(
                "sound",
                "stop"
        ));
        audioButton.setTransform(true);
        audioButton.setPosition(
                audioSection.getX(Align.center),
                audioSection.getY(Align.center)-audioButton.getHeight()/2
        );
        content.addActor(audioButton);
        // Checked means sound is off, matching toggleSound, which keeps the checked state the
        // inverse of the stored preference.
        if (!helper.isSoundOn()) {
            audioButton.setChecked(true);
        }
        // toggleSound sets the checked state explicitly from the saved value rather than relying
        // on the button's own toggle.
        audioButton.addListener(new ActionClickListener(audioButton,()-> toggleSound(helper,audioButton)));

        // The audio section's width is split into three equal slots, with each link button centred
        // in one: for a width of 600, space is 200 and the centres fall at 100, 300 and 500 from
        // the section's left edge.
        float space = audioSection.getWidth()/3;
        Image privacyButton = new Image(GameAssets.instance.ludoUiAtlas.findRegion("privacy_policy"));
        // The row sits 30 below the audio section; the feedback and rate buttons reuse this
        // button's bottom y.
        privacyButton.setPosition(
                audioSection.getX(Align.left)+space/2-privacyButton.getWidth()/2,
                audioSection.getY(Align.bottom)-(privacyButton.getHeight()+30)
        );
        content.addActor(privacyButton);
        privacyButton.addListener(new ActionClickListener(privacyButton,()-> openPrivacyPolicy()));

        Image feedBackButton = new Image(GameAssets.instance.ludoUiAtlas.findRegion("feedback"));
        feedBackButton.setPosition(
                audioSection.getX(Align.left)+space+space/2-feedBackButton.getWidth()/2,
                privacyButton.getY(Align.bottom)
        );
        content.addActor(feedBackButton);
        feedBackButton.addListener(new ActionClickListener(feedBackButton,()-> openFeedback()));

        Image rateButton = new Image(GameAssets.instance.ludoUiAtlas.findRegion("rateus"));
        rateButton.setPosition(
                audioSection.getX(Align.left)+(space*2)+space/2-rateButton.getWidth()/2,
                privacyButton.getY(Align.bottom)
        );
        content.addActor(rateButton);
        rateButton.addListener(new ActionClickListener(rateButton,()-> openRateUs()));
    }

    /**
     * Reached only from the Logout button; it is separate from BaseDialog's private onShown.
     */
    private void onShown() {
        dismiss();
        // Without platform services the dialog still closes but no logout is requested; the same
        // null check makes each link opener below do nothing.
        if (game.getServices() != null) {
            game.getServices().logout();
        }
    }


    private static void toggleSound(PreferenceHelper helper, ImageButton audioButton) {
        helper.setSoundOn(!helper.isSoundOn());
        // Reads the preference back after writing it, so the button ends up checked when sound is
        // now off.
        audioButton.setChecked(!helper.isSoundOn());
    }

    private void openPrivacyPolicy() {
        if (game.getServices() != null) {
            game.getServices().openLink(ExternalLink.PRIVACY_POLICY);
        }
    }

    private void openFeedback() {
        if (game.getServices() != null) {
            game.getServices().openLink(ExternalLink.FEEDBACK);
        }
    }

    private void openRateUs() {
        if (game.getServices() != null) {
            game.getServices().openLink(ExternalLink.RATE_US);
        }
    }

    private void openLogin() {
        // Dismisses first, so the dialog's actors are removed and its close listeners notified
        // before the login screen is shown.
        dismiss();
        if (game != null) {
            game.showLoginScreen();
        }
    }

    public interface SettingsListener {

    }

    public void setListener(SettingsListener settingsListener) {
        this.listener = settingsListener;
    }
}
