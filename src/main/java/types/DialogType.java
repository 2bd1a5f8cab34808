package types;

// The Android dialogs that the game asks the host for.
public enum DialogType {
    BACK_PRESSED, NO_PLAYER_FOUND
}
