// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth, not served).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    /**
     * Unlike the library's account-picker intent, this one names the first Google account itself.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length > 0)
            intent.putExtra("email", accounts[0].name);
        return intent.putExtra("serverClientId", options.serverClientId);
    }
}
