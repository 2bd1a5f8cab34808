/*
 * Delivers a theme's info, named by its key, for fetchThemeInfo or watchVideo.
 */
package callbacks;

import com.nortavo.multiplayer.game.core.models.SingleThemeInfo;

public interface ThemeInfoCallback {
    void onThemeInfo(String theme, SingleThemeInfo info);
}
