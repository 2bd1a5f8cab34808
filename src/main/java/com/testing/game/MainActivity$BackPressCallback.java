package com.testing.game;

import android.util.Log;

import ld.BackPressListener;

/**
 * Back-press listener whose yes answer finishes the activity and whose no answer only logs.
 */
public final class MainActivity$BackPressCallback implements BackPressListener {
    public final MainActivity mainActivity;

    public MainActivity$BackPressCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onBackPressYes() {
        mainActivity.finish();
    }

    @Override
    public final void onBackPressNo() {
        Log.d("MainActivity", "OnBackPressNo: NO Pressed");
    }
}
