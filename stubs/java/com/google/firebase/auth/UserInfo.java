// Stand-in for com.google.firebase.auth.UserInfo (firebase-auth, not served): one provider's account.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    String getUid();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
