// Stand-in for com.google.firebase.database.Query (firebase-database, not served): value listeners, reads, limitToLast.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final int limit;

    Query(FirebaseDatabase db, String path, int limit) {
        this.db = db;
        this.path = path;
        this.limit = limit;
    }

    Object value() {
        Object value = db.read(path);
        if (limit <= 0 || !(value instanceof Map))
            return value;
        Map<String, Object> all = (Map<String, Object>) value;
        List<String> keys = new ArrayList<>(all.keySet());
        Map<String, Object> last = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (String key : keys.subList(Math.max(0, keys.size() - limit), keys.size()))
            last.put(key, all.get(key));
        return last;
    }

    boolean sameAs(Query other) {
        return other.db == db && other.path.equals(path) && other.limit == limit;
    }

    /**
     * onCancelled is never called here, unlike Firebase, which calls it when the read is refused.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void keepSynced(boolean keepSynced) {
        // everything is held in memory already
    }

    /**
     * Answered from memory at once; Firebase's get() asks the server and may fall back to its
     * cache.
     */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(path, value()));
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }
}
