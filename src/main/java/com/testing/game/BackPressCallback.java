/*
 * Answers the exit question for the activity it holds. Confirming finishes that activity, and
 * cancelling only writes a debug log line.
 */
package com.testing.game;

import android.util.Log;

import callbacks.ConfirmCallback;

public final class BackPressCallback implements ConfirmCallback {
    public final MainActivity mainActivity;

    public BackPressCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onConfirm() {
        mainActivity.finish();
    }

    @Override
    public final void onCancel() {
        Log.d("MainActivity", "OnBackPressNo: NO Pressed");
    }
}
