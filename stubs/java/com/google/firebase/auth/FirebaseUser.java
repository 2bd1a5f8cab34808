// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served): a user and the providers linked to it.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    final List<UserInfo> providers = new ArrayList<>();

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    /**
     * Anonymous here just means no linked provider; in firebase-auth isAnonymous() is public.
     */
    boolean isAnonymous() {
        return providers.isEmpty();
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        for (UserInfo info : providers)
            if (info.getDisplayName() != null)
                return info.getDisplayName();
        return null;
    }

    public Uri getPhotoUrl() {
        for (UserInfo info : providers)
            if (info.getPhotoUrl() != null)
                return info.getPhotoUrl();
        return null;
    }

    public String getEmail() {
        for (UserInfo info : providers)
            if (info.getEmail() != null)
                return info.getEmail();
        return null;
    }

    /**
     * Gives only the linked providers; firebase-auth also lists an entry for the "firebase"
     * provider.
     */
    public List<? extends UserInfo> getProviderData() {
        return new ArrayList<>(providers);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.linkWithCredential(this, credential);
    }

    static UserInfo info(String providerId, String uid, String name, String email, Uri photo) {
        return new UserInfo() {
            public String getProviderId() { return providerId; }
            public String getUid() { return uid; }
            public String getDisplayName() { return name; }
            public String getEmail() { return email; }
            public Uri getPhotoUrl() { return photo; }
        };
    }
}
