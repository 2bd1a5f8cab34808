// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served).
// Accounts live in memory: an anonymous sign-in makes a new user with a generated uid; a Google,
// Play Games or phone credential signs in the user that holds it (a new one the first time), and
// linking adds the provider to the current user. Google and Play Games tokens carry their account
// in a JWT-style payload (made by the Google sign-in stand-ins); a phone credential must carry the
// code that PhoneAuthProvider sent. Auth-state listeners are called on the main Looper, at once and
// on every sign-in or sign-out.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser != null ? currentUser.getUid() : null;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous())
            setCurrentUser(new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28)));
        FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            UserInfo info = verify(credential);
            FirebaseUser user = accounts.get(info.getProviderId() + ":" + info.getUid());
            if (user == null) {
                user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28));
                link(user, info);
            }
            setCurrentUser(user);
            FirebaseUser result = user;
            return Tasks.forResult(() -> result);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized void signOut() {
        if (currentUser != null)
            setCurrentUser(null);
    }

    synchronized Task<AuthResult> linkWithCredential(FirebaseUser user, AuthCredential credential) {
        try {
            UserInfo info = verify(credential);
            FirebaseUser holder = accounts.get(info.getProviderId() + ":" + info.getUid());
            if (holder != null && holder != user)
                throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
            for (UserInfo linked : user.providers)
                if (holder == null && linked.getProviderId().equals(info.getProviderId()))
                    throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
            if (holder == null)
                link(user, info);
            return Tasks.forResult(() -> user);
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    private void link(FirebaseUser user, UserInfo info) {
        user.providers.add(info);
        accounts.put(info.getProviderId() + ":" + info.getUid(), user);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners))
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    /** Checks a credential as the auth server would and gives the provider account it proves. */
    private static UserInfo verify(AuthCredential credential) throws FirebaseAuthException {
        if (credential instanceof PhoneAuthCredential) {
            String phone = PhoneAuthProvider.check((PhoneAuthCredential) credential);
            if (phone == null)
                throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The sms verification code used to create the phone auth credential is invalid.");
            return FirebaseUser.info("phone", phone, null, null, null);
        }
        try {
            String[] parts = credential.token.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"));
            String picture = claims.optString("picture", null);
            return FirebaseUser.info(credential.provider, claims.getString("sub"), claims.optString("name", null),
                    claims.optString("email", null), picture != null ? Uri.parse(picture) : null);
        } catch (Exception e) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
        }
    }
}
