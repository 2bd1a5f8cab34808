// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, not served).
// The sign-in screen is the phone's own: the intent from GoogleSignInClient names the phone's first
// Google account (AccountManager, type "com.google"), and the result intent carries it back.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra("email") : null;
        if (email == null)
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra("serverClientId")));
    }
}
