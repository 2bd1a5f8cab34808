// Stand-in for com.google.firebase.database.OnDisconnect (firebase-database, not served): a write kept
// until the client disconnects (FirebaseDatabase.goOffline()).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final FirebaseDatabase db;
    private final String path;

    OnDisconnect(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Only stored; goOffline() applies it, where Firebase's server applies it on any disconnect.
     */
    public Task<Void> setValue(Object value) {
        synchronized (db) {
            db.onDisconnectWrites.put(path, FirebaseDatabase.toTree(value));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> cancel() {
        synchronized (db) {
            db.onDisconnectWrites.remove(path);
        }
        return Tasks.forResult(null);
    }
}
