/*
 * Previews one board theme and gates it behind rewarded videos. The player watches videos until
 * the watched count reaches the theme's index; then a spin wheel appears, and a finished spin
 * selects the theme. afterShown builds the widgets each time the dialog opens. setThemeInfo stores
 * the count and theme and calls showVideoCountInfo, which switches between the spinning token
 * placeholder, the video icon with its count label, and the wheel. A finished video increments a
 * shared counter and feeds the new info back through setThemeInfo. A finished spin dismisses the
 * dialog and reports the theme name to the ThemeSelectListener.
 */
package app.ui.dialog;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;

import actions.ActionFactory;

import listeners.ActionClickListener;

import widgets.SpinWheel;

public class SingleThemeDialog extends BaseDialog {
    ThemeSelectListener listener;
    private String themeName;
    Image videoIcon;
    Label countLabel;
    SpinWheel wheel;

    /**
     * The log tag gains a suffix when debug mode is on.
     */
    private static final String TAG = "SingleThemeDialog" + (LudoGame.debugEnabled ? "test" : "");
    Image handIcon;

    /**
     * Number of videos already watched for this theme, taken from the info's getWp and compared
     * with the theme's index to decide what is shown.
     */
    private int watchedCount;

    Image tokenIcon;

    private SingleThemeInfo themeInfo;

    public SingleThemeDialog(LudoGame game) {
        super(game);

    }

    private void onCancelClicked() {
        dismiss();
    }

    @Override
    protected void afterShown() {
        super.afterShown();
        SingleThemeDialog dialog = this;
        // The preview region name is built from the theme name, so themeName must be set through
        // setThemeName or setThemeInfo before the dialog is shown. The image is then doubled in
        // size and centred.
        String texture = "theme_preview_" + this.themeName + "_small";
        Image tp = new Image(GameAssets.instance.ludoUiAtlas.findRegion(texture));
        tp.setSize(tp.getWidth() * 2f, tp.getHeight() * 2f);
        tp.setPosition(GameConfig.scaleX / 2f - tp.getWidth() / 2f, GameConfig.scaleY / 2f - tp.getHeight() / 2f);
        content.addActor(tp);

        Image ci = new Image(GameAssets.instance.ludoUiAtlas.findRegion("cancel"));

        ci.setPosition(tp.getX(Align.right) + 10, tp.getY(Align.top) + 10);
        ci.setScale(1.4f);
        ci.addListener(new ActionClickListener(ci, () -> {
            dialog.onCancelClicked();
        }));
        content.addActor(ci);

        //------------ L Strip--------------//
        Image lostImg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("lose_strip"));
        lostImg.setSize(tp.getWidth(), lostImg.getHeight() * .8f);
        // The strip sits directly under the preview at the same width. The video icon, count
        // label, token icon and wheel are all centred on it.
        lostImg.setPosition(GameConfig.scaleX / 2f - lostImg.getWidth() / 2f, tp.getY(Align.bottom) - lostImg.getHeight());
        content.addActor(lostImg);

        videoIcon = new Image(GameAssets.instance.ludoUiAtlas.findRegion("video_ad_icon_black"));
        content.addActor(videoIcon);

        videoIcon.addListener(new ActionClickListener(videoIcon, () -> {
            dialog.onVideoClicked();
        }));

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GameAssets.instance.boldFont;
        countLabel = new Label("01/02", labelStyle);

        content.addActor(countLabel);

        // The icon and label are laid out as one row centred on the strip, 10 units apart. The
        // label's width comes from its placeholder text.
        float totalWidth = videoIcon.getWidth() + countLabel.getWidth();

        videoIcon.setPosition(lostImg.getX(Align.center) - totalWidth / 2f, lostImg.getY(Align.center) - videoIcon.getHeight() / 2f);
        countLabel.setPosition(videoIcon.getX(Align.right) + 10f, videoIcon.getY(Align.center) - countLabel.getHeight() / 2f);

        countLabel.setVisible(false);
        videoIcon.setVisible(false);

        countLabel.addListener(new ActionClickListener(countLabel, () -> {
            dialog.onCountClicked();
        }));

        tokenIcon = new Image(GameAssets.instance.ludoUiAtlas.findRegion("token_move_avail"));
        tokenIcon.setPosition(lostImg.getX(Align.center) - tokenIcon.getWidth() / 2f, lostImg.getY(Align.center) - tokenIcon.getHeight() / 2f);
        tokenIcon.setOrigin(Align.center);
        // The token keeps rotating as a waiting indicator until showVideoCountInfo clears its
        // actions and hides it.
        tokenIcon.addAction(Actions.forever(Actions.rotateBy(10)));

        content.addActor(tokenIcon);

        wheel = new SpinWheel(0);
        wheel.setSize(wheel.getWidth() * 2f, wheel.getHeight() * 2f);
        wheel.setPosition(lostImg.getX(Align.center) - wheel.getWidth() / 2f, lostImg.getY(Align.center) - wheel.getHeight() / 2f);
        wheel.setTransform(true);
        wheel.setOnSpinFinished(index -> {
            dialog.onThemeChosen(index);
        });
        wheel.setVisible(false);
        content.addActor(wheel);

        handIcon = new Image(GameAssets.instance.ludoUiAtlas.findRegion("hand"));
        // The hand starts 70 scaled units right of the video icon. It moves next to the count
        // label or the wheel once the info is shown.
        handIcon.setPosition(videoIcon.getX(Align.right) + Constants.scaleByHeight(70), videoIcon.getY(Align.center) - handIcon.getHeight() / 2f);
        handIcon.setVisible(false);
        content.addActor(handIcon);
        // If setThemeInfo ran before these widgets existed, its layout pass failed inside the try
        // and was only logged. This repeats it now that they exist, whatever the count. Until the
        // info arrives the token keeps spinning and the video controls stay hidden.
        if (themeInfo != null) {
            showVideoCountInfo();
        }
    }

    private void onCountClicked() {
        // Without login, tapping opens the login screen instead of asking for a video.
        if (!Constants.loggedIn) {
            game.showLoginScreen();
        } else {
            requestVideoAd();
        }
    }

    /**
     * Uses the same login gate as a tap on the count label.
     */
    private void onVideoClicked() {
        if (!Constants.loggedIn) {
            game.showLoginScreen();
        } else {
            requestVideoAd();
        }
    }

    /**
     * Stops the hand's bounce, closes the dialog, then reports themeName. The wheel index is not
     * part of the result.
     */
    private void onThemeChosen(int index) {
        if (handIcon != null) {
            handIcon.clearActions();
        }
        dismiss();
        if (listener != null) {
            listener.onThemeSelected(themeName);
        }
    }

    public void setThemeInfo(String currentTheme, SingleThemeInfo themeInfo) {
        // themeInfo must not be null here, because its watched count is read first.
        this.watchedCount = themeInfo.getWp();
        this.themeInfo = themeInfo;
        this.themeName = currentTheme;
        showVideoCountInfo();
    }

    private void showVideoCountInfo() {
        float x = 0;
        float y = 0;
        try {
            // Example: with a theme index of 3 and 1 video watched, the label reads 01/03 and the
            // video icon shows. With 3 watched, the wheel replaces them.
            int i = Constants.themeIndex(this.themeName);
            if (watchedCount >= i) {
                wheel.setVisible(true);
                tokenIcon.clearActions();
                tokenIcon.setVisible(false);
                videoIcon.setVisible(false);
                countLabel.setVisible(false);
                x = wheel.getX(Align.right) + Constants.scaleByHeight(50f);
                y = wheel.getY(Align.center);
            } else if (videoIcon != null && countLabel != null) {
                tokenIcon.setVisible(false);
                videoIcon.setVisible(true);
                String sf = String.format("%02d", watchedCount);
                String tf = String.format("%02d", i);

                countLabel.setText(sf + "/" + tf);

                countLabel.setVisible(true);
                x = countLabel.getX(Align.right) + 10f;
                y = videoIcon.getY(Align.center);
            }
            if(handIcon != null) {
                handIcon.setVisible(true);
                // x and y stay zero when neither branch ran, which leaves the hand where
                // afterShown placed it. A new bounce action is added on every call.
                if (x != 0f && y != 0f) {
                    handIcon.setPosition(x, y - handIcon.getHeight() / 2f);
                }
                handIcon.addAction(ActionFactory.createBounceAction(30f));
            }
        } catch (Exception e) {
            Gdx.app.log(TAG, "showVideoCountInfo:" + e.getMessage());
        }
    }

    public void setThemeName(String currentTheme) {
        this.themeName = currentTheme;
    }

    void requestVideoAd() {
        if (handIcon != null) {
            handIcon.clearActions();
        }
        // The shared counter is only increased after a watched video, so once it passes 5 every
        // request is logged and dropped. The hand's bounce has already been cleared at that point.
        if (Constants.themeVideosWatched > 5) {
            Gdx.app.log(TAG, "maximum video watched in single day !");
            return;
        }
        if (game.getServices() != null) {
            SingleThemeDialog dialog = this;
            // The callback receives the theme name and refreshed info, which go back through
            // setThemeInfo to update the count or reveal the wheel.
            game.getServices().watchVideo(themeName, themeInfo, (tn, tf) -> dialog.onVideoWatched(tn, tf));
        }
    }

    private void onVideoWatched(String currentTheme, SingleThemeInfo themeInfo) {
        Constants.themeVideosWatched++;
        setThemeInfo(currentTheme, themeInfo);
    }


    public void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    public interface ThemeSelectListener {
        void onThemeSelected(String selectedTheme);
    }
}
