// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore, not served): set, set with
// merge (nested maps merge field by field) and snapshot listeners (first snapshot at once, then one per change).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final DatabaseReference ref;

    DocumentReference(DatabaseReference ref) {
        this.ref = ref;
    }

    public Task<Void> set(Object data) {
        return write(data, false);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(data, options.merge);
    }

    private Task<Void> write(Object data, boolean merge) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData current) {
                Object old = current.getValue();
                current.setValue(data);
                if (merge && old instanceof Map && current.getValue() instanceof Map)
                    current.setValue(merge((Map<String, Object>) old, (Map<String, Object>) current.getValue()));
                return Transaction.success(current);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                // The task always succeeds, even when the transaction fails or is not committed;
                // in Firestore a failed set fails its task.
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    private static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> update) {
        Map<String, Object> merged = new HashMap<>(old);
        for (Map.Entry<String, Object> e : update.entrySet()) {
            Object before = merged.get(e.getKey());
            merged.put(e.getKey(), before instanceof Map && e.getValue() instanceof Map
                    ? merge((Map<String, Object>) before, (Map<String, Object>) e.getValue()) : e.getValue());
        }
        return merged;
    }

    /**
     * metadataChanges is ignored here; in Firestore, INCLUDE also fires events for metadata-only
     * changes.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener) {
        ValueEventListener valueListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                listener.onEvent(new DocumentSnapshot(snapshot), null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onEvent(null, new FirebaseFirestoreException(error.getMessage()));
            }
        });
        return () -> ref.removeEventListener(valueListener);
    }
}
