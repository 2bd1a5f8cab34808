// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served): writes to the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.normalize(path + "/" + pathString));
    }

    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, FirebaseDatabase.toTree(value)));
        // The write has happened before this returns, so the task is already complete; Firebase
        // completes it when the server confirms.
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet())
            values.put(path + "/" + e.getKey(), FirebaseDatabase.toTree(e.getValue()));
        db.write(values);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        updateChildren(update);
        FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        removeValue();
        FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }

    /**
     * doTransaction runs once, on the calling thread, holding the database lock; Firebase may run
     * it several times, off the main thread.
     */
    public void runTransaction(Transaction.Handler handler) {
        boolean committed;
        DataSnapshot after;
        synchronized (db) {
            MutableData data = new MutableData(db.read(path));
            Transaction.Result result = handler.doTransaction(data);
            committed = result.success;
            if (committed)
                db.write(Collections.singletonMap(path, result.data.value));
            after = new DataSnapshot(path, db.read(path));
        }
        boolean done = committed;
        FirebaseDatabase.post(() -> handler.onComplete(null, done, after));
    }
}
