// Stand-in for com.google.android.gms.auth.api.identity.SignInClient (play-services-auth, not served).
// One-tap offers the phone's first Google account (AccountManager, type "com.google"); the pending
// intent's result carries it back, and the credential holds a JWT-style ID token for it.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike the library, whose task completes later through Play services, this stub returns an
     * already finished task built from the AccountManager's first Google account.
     */
    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (!request.options.supported || accounts.length == 0)
            return Tasks.forException(new ApiException(new Status(16, "Cannot find a matching credential.")));
        Intent intent = new Intent("com.google.android.gms.auth.api.identity.SIGN_IN")
                .putExtra("email", accounts[0].name).putExtra("aud", request.options.serverClientId);
        return Tasks.forResult(new BeginSignInResult(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String email = data != null ? data.getStringExtra("email") : null;
        if (email == null)
            throw new ApiException(new Status(16, "Sign in cancelled"));
        return new SignInCredential(email, data.getStringExtra("aud"));
    }
}
