// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth, not served).
// The server auth code carries the account as a JWT-style payload, which the FirebaseAuth stand-in reads.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverClientId) {
        this.email = email;
        String claims = new JSONObject(java.util.Map.of("sub", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString(),
                "name", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')))).toString();
        serverAuthCode = serverClientId == null ? null
                : "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return null; // only a server auth code can be requested from these options
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
