// Stand-in for com.google.firebase.firestore.SnapshotMetadata (firebase-firestore, not served): every
// snapshot comes from the in-memory server, none from a cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    public boolean isFromCache() {
        return false;
    }
}
