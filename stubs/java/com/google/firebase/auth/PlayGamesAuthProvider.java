// Stand-in for com.google.firebase.auth.PlayGamesAuthProvider (firebase-auth, not served).
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential("playgames.google.com", serverAuthCode);
    }
}
