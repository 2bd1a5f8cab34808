/*
 * Increments a stored integer counter: the current value is read as an Integer, written back as 1
 * when absent or as the value plus one otherwise, and completion is only logged.
 */
package com.testing.game.navigation;

import android.util.Log;

import b9.b_2;
import b9.c_2;
import b9.m_2;
import b9.v_2;

public final class MenuScreen$d implements v_2.a_2 {
    @Override
    public final v_2.b_2 a(m_2 currentData) {
        Integer currentValue = currentData.a(Integer.class);
        if (currentValue == null) {
            currentData.b(1);
        } else {
            currentData.b(currentValue + 1);
        }

        return v_2.b(currentData);
    }

    @Override
    public final void b(c_2 databaseError, boolean committed, b_2 currentData) {

        Log.d("MenuScreen", "onComplete: " + currentData);

    }

}
