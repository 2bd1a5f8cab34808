// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore, not served).
// Documents are kept in memory, in a Realtime Database stand-in of their own, so they map and
// notify the same way: POJOs through Gson, numbers as Long, listeners on the main Looper.
package com.google.firebase.firestore;

import com.google.firebase.database.FirebaseDatabase;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final FirebaseDatabase store = FirebaseDatabase.getInstance("firestore://default");

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
