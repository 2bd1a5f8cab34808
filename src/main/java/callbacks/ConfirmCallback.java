/*
 * The two answers to a prompt raised by GameCallbacks.handleEvent.
 */
package callbacks;

public interface ConfirmCallback {
    void onConfirm();

    void onCancel();
}
