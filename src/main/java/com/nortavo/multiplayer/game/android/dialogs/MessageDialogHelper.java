/*
 * Shows a plain message dialog titled with the app's message string, whose default OK button just
 * dismisses it. Callers can set the message, replace the neutral button or add a positive button,
 * and each of those buttons passes the DialogInterface to a listener.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nortavo.multiplayer.game.free.R;

/**
 * Wraps an AlertDialog.Builder. Setters must run before show, which creates and shows a new
 * dialog from the builder on every call.
 */
public class MessageDialogHelper
{
    /**
     * Holds the dialog from the most recent show call; earlier dialogs are no longer referenced
     * here.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    public interface DialogActionListener {
        void onAction(DialogInterface dialog);
    }

    public MessageDialogHelper(Context context) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_message);
        builder.setNeutralButton(R.string.ok, MessageDialogHelper::dismissDialog);
    }

    public void show(){
        dialog =  builder.create();
        dialog.show();

    }
    /**
     * The button index is ignored. With a null listener the click does nothing extra, and
     * AlertDialog closes itself after a button click.
     */
    private static void notifyNeutralAction(DialogActionListener actionListener, DialogInterface dialog, int whichButton)  {
        if (actionListener != null) {
            actionListener.onAction(dialog);
        }
    }
    private static void notifyPositiveAction(DialogActionListener actionListener, DialogInterface dialog, int whichButton) {
        if (actionListener != null) {
            actionListener.onAction(dialog);
        }
    }
    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Replaces the default OK handler, so dismissDialog no longer runs for the neutral button.
     */
    public void setNeutralButton(int resId, DialogActionListener listener) {
        builder.setNeutralButton(resId, (dialog, which) -> notifyNeutralAction(listener, dialog, which));
    }

    public void setPositiveButton(int resId, DialogActionListener listener) {
        builder.setPositiveButton(resId, (dialog, which) -> notifyPositiveAction(listener, dialog, which));
    }

    public void setMessage(String msg) {
        builder.setMessage(msg);
    }
}
