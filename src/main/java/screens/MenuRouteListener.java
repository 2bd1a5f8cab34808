/*
 * Settings-dialog listener that only keeps the MenuScreen it is given, adding no methods.
 */
package screens;

import app.ui.dialog.SettingsDialog;

public final class MenuRouteListener implements SettingsDialog.SettingsListener {
    public final MenuScreen screen;

    public MenuRouteListener(MenuScreen screen) {
        this.screen = screen;
    }

}
