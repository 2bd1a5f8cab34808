// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore, not served).
package com.google.firebase.firestore;

import com.google.firebase.database.DataSnapshot;

public class DocumentSnapshot {
    private final DataSnapshot data;

    DocumentSnapshot(DataSnapshot data) {
        this.data = data;
    }

    public boolean exists() {
        return data.exists();
    }

    /**
     * Always reports not from cache, unlike Firestore's real metadata.
     */
    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }

    public <T> T toObject(Class<T> valueType) {
        return data.getValue(valueType);
    }

    public String getId() {
        return data.getKey();
    }
}
