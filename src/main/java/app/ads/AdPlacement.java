package app.ads;

/**
 * Where an interstitial shows; InterstitialAdsHelper keeps one ad per placement.
 */
public enum AdPlacement {
    HOME_SCREEN, GAME_OVER, GAME_RESTART
}
