package phoneauth;

import com.google.firebase.FirebaseException;

// Phone verification steps, reported by FirebaseSignInManager to PhoneNumberDialog.
public interface PhoneAuthCallback {
    void onCodeSent();

    void onVerified();

    void onFailure(FirebaseException e);

    default void onError(Exception e) {
    }
}
