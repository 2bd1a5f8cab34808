// Stand-in for com.google.android.gms.auth.api.identity.SignInCredential (play-services-auth, not served).
package com.google.android.gms.auth.api.identity;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public class SignInCredential {
    private final String googleIdToken;

    SignInCredential(String email, String audience) {
        String claims = new JSONObject(Map.of("sub", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString(),
                "email", email, "name", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')),
                "aud", String.valueOf(audience))).toString();
        // Unlike a real Google ID token, this one carries an empty signature segment.
        googleIdToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
