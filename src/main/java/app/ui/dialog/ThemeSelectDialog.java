/*
 * Lets the player pick a board theme from a two-column grid of preview buttons, with the saved
 * theme shown checked. The default theme applies at once. Any other theme opens a
 * SingleThemeDialog through the most recently added DialogHost and fills it with info fetched from
 * the platform services; when that dialog reports a choice, the theme is downloaded with
 * ThemeDownloadManager behind a spinner. Service and download callbacks are posted to the render
 * thread before they touch actors. A theme is saved to preferences and checked only once it is
 * loaded, and a failed download shows a MessageDialog through the first DialogHost.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.ButtonStyles;
import app.common.Constants;
import app.common.GameConfig;
import app.download.ThemeDownloadManager;
import app.game.LudoGame;
import listeners.ActionClickListener;
import app.ui.base.DialogHost;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;

import java.util.Objects;

public class ThemeSelectDialog extends BaseDialog {

    /**
     * Created in buildLayout and afterwards only made visible or hidden, so showLoading and
     * hideLoading depend on the dialog having been shown first.
     */
    private Image loadingImage;

    /**
     * All six are assigned in buildLayout, and clearSelection and checkButtonFor dereference every
     * one, so neither may run before show.
     */
    private ImageButton spaceButton;
    private ImageButton invertButton;
    private ImageButton halloweenButton;
    private ImageButton jungleButton;
    private ImageButton winterButton;
    private ImageButton defaultButton;

    public ThemeSelectDialog(LudoGame game) {
        super(game);
        content.setSize(GameConfig.scaleX, GameConfig.scaleY);
    }


    @Override
    protected void buildLayout() {
        super.buildLayout();

        content.setSize(GameConfig.scaleX, GameConfig.scaleY);

        // Values pass through scaleByHeight; margin is the gap from the screen's centre line to
        // each column, so the two columns are 2×margin apart.
        float margin = Constants.scaleByHeight(100);
        float topMargin = Constants.scaleByHeight(250);
        float bottomMargin = Constants.scaleByHeight(300);
        float spacing = Constants.scaleByHeight(60);


        //To cancel the dialog
        Image cancelBt = new Image(GameAssets.instance.ludoUiAtlas.findRegion("cancel"));
        cancelBt.setPosition(
                GameConfig.scaleX - (cancelBt.getWidth() + margin),
                GameConfig.scaleY - (topMargin + cancelBt.getHeight())
        );
        // With the origin left at the bottom-left corner, the 1.3 scale enlarges the drawn button
        // up and to the right of its set position.
        cancelBt.setScale(1.3f);
        cancelBt.addListener(new ActionClickListener(cancelBt, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                dismiss();
            }
        }));

        defaultButton = new ImageButton(ButtonStyles.createCheckedUpImageButtonStyle(
                "select_check",
                "theme_preview_default_small"
        ));
        // The left column's right edge sits margin left of the screen centre: with scaleX 1080,
        // width 300 and margin 100, x = 540 − 400 = 140, while the right column starts at 540 +
        // 100 = 640.
        defaultButton.setPosition(
                GameConfig.scaleX / 2 - (defaultButton.getWidth() + margin),
                GameConfig.scaleY - (bottomMargin + defaultButton.getHeight())
        );
        content.addActor(defaultButton);
        defaultButton.setTransform(true);
        defaultButton.addListener(new ActionClickListener(defaultButton, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                onThemeChosen("default");
            }
        }));

        winterButton = new ImageButton(ButtonStyles.createCheckedUpImageButtonStyle(
                "select_check",
                "theme_preview_winter_small"
        ));
        winterButton.setPosition(
                GameConfig.scaleX / 2 + margin,
                defaultButton.getY(Align.bottom)
        );
        content.addActor(winterButton);
        winterButton.setTransform(true);
        // Winter goes through onShown, which forwards to onThemeChosen("winter"), so it follows
        // the same path as the other non-default themes.
        winterButton.addListener(new ActionClickListener(winterButton, () -> onShown()));

        jungleButton = new ImageButton(ButtonStyles.createCheckedUpImageButtonStyle(
                "select_check",
                "theme_preview_jungle_small"
        ));
        // Each further row steps down by one button height plus spacing from the row above, and
        // the right-column button in that row copies the left one's y.
        jungleButton.setPosition(
                defaultButton.getX(Align.left),
                defaultButton.getY(Align.bottom) - (jungleButton.getHeight() + spacing)
        );
        content.addActor(jungleButton);
        jungleButton.setTransform(true);
        jungleButton.addListener(new ActionClickListener(jungleButton, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                onThemeChosen("jungle");
            }
        }));

        halloweenButton = new ImageButton(ButtonStyles.createCheckedUpImageButtonStyle(
                "select_check",
                "theme_preview_halloween_small"
        ));
        halloweenButton.setPosition(
                winterButton.getX(Align.left),
                jungleButton.getY(Align.bottom)
        );
        content.addActor(halloweenButton);
        halloweenButton.setTransform(true);
        halloweenButton.addListener(new ActionClickListener(halloweenButton, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                onThemeChosen("halloween");
            }
        }));

        invertButton = new ImageButton(ButtonStyles.createCheckedUpImageButtonStyle(
                "select_check",
                "theme_preview_invert_small"
        ));
        invertButton.setPosition(
                defaultButton.getX(Align.left),
                jungleButton.getY(Align.bottom) - (spacing + invertButton.getHeight())
        );
        content.addActor(invertButton);
        invertButton.setTransform(true);
        invertButton.addListener(new ActionClickListener(invertButton, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                onThemeChosen("invert");
            }
        }));

        spaceButton = new ImageButton(ButtonStyles.createCheckedUpImageButtonStyle(
                "select_check",
                "theme_preview_space_small"
        ));
        spaceButton.setPosition(
                halloweenButton.getX(Align.left),
                invertButton.getY(Align.bottom)
        );
        content.addActor(spaceButton);
        spaceButton.setTransform(true);
        spaceButton.addListener(new ActionClickListener(spaceButton, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                onThemeChosen("space");
            }
        }));


        // Added after the theme buttons so it draws over them and takes touches first where they
        // overlap.
        content.addActor(cancelBt);

        //loading
        loadingImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("token_move_avail"));
        loadingImage.setSize(loadingImage.getWidth() * 5, loadingImage.getHeight() * 5);
        loadingImage.setPosition(GameConfig.scaleX / 2 - loadingImage.getWidth() / 2, GameConfig.scaleY / 2 - loadingImage.getHeight() / 2);
        loadingImage.setOrigin(Align.center);
        RotateByAction action = Actions.rotateBy(15);
        loadingImage.addAction(Actions.forever(action));
        // Added last so the spinner draws above every button; it stays hidden until a download
        // starts.
        content.addActor(loadingImage);
        loadingImage.setVisible(false);

        // Select initial theme based on preferences
        selectThemeButton(game.getPreferences().getSelectedKey());
    }

    /**
     * The tap may have toggled the tapped button, so the check is first reset to the saved key and
     * stays on the theme actually in use until a new one is applied. Only "default" skips the
     * install dialog.
     */
    private void onThemeChosen(String theme) {
//Reset button selection to the saved theme
        selectThemeButton(game.getPreferences().getSelectedKey());

        if (Objects.equals(theme, "default")) {
            applyTheme("default");
        } else {
            installTheme(theme);
        }
    }

    /**
     * Loads the theme before saving its key, so the stored preference changes only after loadTheme
     * returns.
     */
    private void applyTheme(String theme) {
//Actual theme change
        game.loadTheme(theme);
        game.getPreferences().setSelectedKey(theme);
        selectThemeButton(theme);
        game.analytics.logEvent(theme + " theme changing completed(installed or loaded)");
    }

    private void selectThemeButton(String theme) {
        clearSelection();
        checkButtonFor(theme);
    }

    private void checkButtonFor(String theme) {
        // "candy" leaves every button unchecked, while any key not listed, including "default",
        // checks the default button.
        switch (theme) {
            case "candy":
                break;
            case "winter":
                winterButton.setChecked(true);
                break;
            case "jungle":
                jungleButton.setChecked(true);
                break;
            case "halloween":
                halloweenButton.setChecked(true);
                break;
            case "invert":
                invertButton.setChecked(true);
                break;
            case "space":
                spaceButton.setChecked(true);
                break;
            default:
                defaultButton.setChecked(true);
                break;
        }
    }

    private void clearSelection() {
        defaultButton.setChecked(false);
        winterButton.setChecked(false);
        jungleButton.setChecked(false);
        halloweenButton.setChecked(false);
        invertButton.setChecked(false);
        spaceButton.setChecked(false);
    }

    private void installTheme(String theme) {
        // With no DialogHost registered nothing happens, so the tap only resets the selection;
        // otherwise the last host added is asked to show the dialog, and the result is cast to
        // SingleThemeDialog.
        if (closeListeners != null && closeListeners.size > 0) {
            SingleThemeDialog td = (SingleThemeDialog) closeListeners.get(closeListeners.size - 1).showDialog(SingleThemeDialog.class);
            td.setThemeName(theme);
            // The SingleThemeDialog calls back with the chosen name, which leads on to
            // changeTheme.
            td.setListener(s -> onThemeSelected(s));
            if (game.getServices() != null) {
                // The info comes from a service callback, so it is handed to postNotifyThemeLoaded
                // to reach the dialog on the render thread.
                game.getServices().fetchThemeInfo(theme, (n, it) -> {
                    postNotifyThemeLoaded(td, n, it);

                });
            }
        }
    }

    private void onThemeSelected(String theme) {
        changeTheme(theme);
    }

    private void changeTheme(String theme) {

        // Without services, or for "default", the theme is applied directly with no spinner or
        // download.
        if (game.getServices() != null && !Objects.equals(theme, "default")) {
            showLoading(closeListeners);
            ThemeDownloadManager downloadManager = new ThemeDownloadManager();
            // The callback's Boolean reports whether the download succeeded; the started event and
            // logThemeSelected below are logged when the download begins, not when it ends.
            downloadManager.fetchTheme(b -> onInstallDone(theme, downloadManager, b),
                    theme
            );

            game.analytics.logEvent(theme + " theme changing started!");

        } else {
            applyTheme(theme);
        }

        game.analytics.logThemeSelected(theme);
    }


    private void onInstallDone(String theme, ThemeDownloadManager downloadManager, Boolean isDownloaded) {
        postInstallResult(isDownloaded, theme);
        // dispose runs right after the result is posted, before the posted runnable executes on
        // the render thread.
        downloadManager.dispose();
    }

    private static void postNotifyThemeLoaded(SingleThemeDialog dialog, String theme, SingleThemeInfo info) {
        Gdx.app.postRunnable(() -> notifyThemeLoaded(dialog, theme, info));
    }

    private static void notifyThemeLoaded(SingleThemeDialog dialog, String theme, SingleThemeInfo info) {
        if (dialog != null) {
            dialog.setThemeInfo(theme, info);
        }
    }

    private void postInstallResult(boolean isDownloaded, String theme) {
        Gdx.app.postRunnable(() -> {
            // Runs on the render thread, where hiding the spinner, loading the theme and showing
            // dialogs take place.
            if (isDownloaded) {
                onInstallResult(true, theme);
            } else {
                onInstallResult(false, theme);
            }
        });
    }

    private void onInstallResult(boolean success, String theme) {
        hideLoading(closeListeners);
        if (success) {
            applyTheme(theme);
        } else {
            // Failure feedback goes through the first DialogHost, whereas installTheme used the
            // last one; with none registered, only the analytics event is logged.
            if (closeListeners.size > 0) {
                // The text is passed through MessageDialog's static field, set before showDialog
                // is asked for the dialog.
                MessageDialog.defaultMessage = "Theme installing failed!!!\n Please try later.";
                closeListeners.get(0).showDialog(MessageDialog.class);
            }
            game.analytics.logEvent(theme + " theme changing failed");
        }
    }


    private void showLoading(Array<DialogHost> closeListeners) {
        loadingImage.setVisible(true);
    }

    private void hideLoading(Array<DialogHost> closeListeners) {
        loadingImage.setVisible(false);
    }

    /**
     * Separate from BaseDialog's private onShown; only the winter button calls this.
     */
    private void onShown() {
        onThemeChosen("winter");
    }
}
