/*
 * Settings-dialog listener that only stores the SnakeLadderMenuScreen it is given; it declares no
 * methods of its own.
 */
package screens;

import app.ui.dialog.SettingsDialog;

public final class GameRouteListener implements SettingsDialog.SettingsListener {
    public final SnakeLadderMenuScreen screen;

    public GameRouteListener(SnakeLadderMenuScreen screen) {
        this.screen = screen;
    }

}
