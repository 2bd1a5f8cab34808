package app.ui.base;

import app.ui.dialog.BaseDialog;

/** The screen that shows a dialog: told when it closes, and opens other dialogs for it. */
public interface DialogHost {
    void onDialogClosed();

    BaseDialog showDialog(Class<? extends BaseDialog> dialogClass);
}
