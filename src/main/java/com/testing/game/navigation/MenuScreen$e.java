/*
 * Item-click callback set on the dialog in showPreDefindChat; it only writes the item's number and
 * string to the debug log.
 */
package com.testing.game.navigation;

import android.util.Log;

import dialogs.e_2;

public final class MenuScreen$e implements e_2.d_2 {
    @Override
    public final void a(int identifyingNumber, String identifyingString) {
        Log.d("MenuScreen", "onItemClick: id:" + identifyingNumber + " msg:" + identifyingString);
    }
}
