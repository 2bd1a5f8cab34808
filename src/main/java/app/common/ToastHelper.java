/*
 * A lazily created singleton that forwards toast requests to a ToastListener set through
 * setListener. Until a listener is set, both show methods do nothing. The short and long variants
 * differ only in the boolean they pass.
 */
package app.common;

import ui.ToastListener;

public class ToastHelper {
    private static ToastHelper instance;

    private ToastListener listener;

    public static ToastHelper getInstance() {
        if (instance == null) instance = new ToastHelper();
        return instance;
    }

    public void showShortToast(String title, String text) {
        if (listener != null) {
            listener.showToast(title, text, false);
        }
    }

    public void showLongToast(String title, String text) {
        if (listener != null) {
            listener.showToast(title, text, true);
        }
    }

    public void setListener(ToastListener listener) {
        this.listener = listener;
    }


    private ToastHelper() {

    }
}
