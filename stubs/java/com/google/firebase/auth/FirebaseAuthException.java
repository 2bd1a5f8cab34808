// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth, not served).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    /**
     * The error code is dropped here, unlike firebase-auth, which keeps it and returns it from
     * getErrorCode().
     */
    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
    }
}
