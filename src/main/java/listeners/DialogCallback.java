package listeners;

public interface DialogCallback {
    // leave / back to the lobby
    void onPrimary();

    // stay / retry
    void onSecondary();
}
