/*
 * Applies the shared base dialog theme to every fragment that extends this class by overriding
 * getTheme.
 */
package com.nortavo.multiplayer.game.android.dialogs;

import androidx.fragment.app.DialogFragment;

import com.nortavo.multiplayer.game.free.R;

public class BaseDialogFragment extends DialogFragment
{

    @Override
    public int getTheme()
    {
        return R.style.dialogThemeBase;
    }
}
