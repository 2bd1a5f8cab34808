// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth, not served): a provider and its token.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
