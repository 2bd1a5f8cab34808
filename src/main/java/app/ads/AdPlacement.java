/*
 * Where an interstitial is shown; passed to GameCallbacks.showAd and loadAd.
 */
package app.ads;

public enum AdPlacement {
    HOME_SCREEN, GAME_OVER, GAME_RESTART
}
