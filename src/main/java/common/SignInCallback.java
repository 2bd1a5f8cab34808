package common;

// Told when a sign-in cannot start (FirebaseSignInManager).
public interface SignInCallback {
    void onError(String message);
}
