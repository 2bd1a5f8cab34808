// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage, not served): only the instance is taken.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }
}
