package callbacks;

/**
 * Sounds the offline rules (GameController) ask the screen to play.
 */
public interface SoundEffects {
    void onTokenSafe();

    void onTokenHome();
}
