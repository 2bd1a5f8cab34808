/*
 * Gives dialogs a shared look. The constructor applies one theme resource, and the nested builder
 * applies a separate builder theme, so dialogs made either way are styled.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.nortavo.multiplayer.game.free.R;

public class BaseAlertDialog extends AlertDialog {

    protected BaseAlertDialog(@NonNull Context context) {
        super(context, R.style.dialogThemeBase);
    }

    public static class BaseAlertDialogBuilder extends Builder
    {
        public BaseAlertDialogBuilder(@NonNull Context context) {
            super(context, R.style.dialogThemeBaseBuilder);
        }
    }

}
