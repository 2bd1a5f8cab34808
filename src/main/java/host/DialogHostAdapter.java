package host;

import app.ui.base.DialogHost;
import app.ui.dialog.BaseDialog;

/** A DialogHost that does nothing; override what is needed. */
public abstract class DialogHostAdapter implements DialogHost {
    @Override
    public void onDialogClosed() {
    }

    @Override
    public BaseDialog showDialog(Class<? extends BaseDialog> dialogClass) {
        return null;
    }
}
