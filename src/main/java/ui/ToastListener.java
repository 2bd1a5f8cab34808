/*
 * Asks the host to show a toast; isLong picks the longer display.
 */
package ui;

public interface ToastListener {
    void showToast(String title, String text, boolean isLong);
}
