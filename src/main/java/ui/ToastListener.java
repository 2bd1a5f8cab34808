package ui;

/**
 * Receives the toasts ToastHelper passes on; the host shows them.
 */
public interface ToastListener {
    void showToast(String title, String text, boolean isLong);
}
