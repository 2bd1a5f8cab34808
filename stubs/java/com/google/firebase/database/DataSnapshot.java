// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served): an immutable value at a path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    /**
     * Array-like children come back as a Map here; Firebase gives a List when keys run 0..n.
     */
    public Object getValue() {
        return FirebaseDatabase.toClass(value, Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.toClass(value, valueType);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet())
                children.add(new DataSnapshot(path + "/" + e.getKey(), e.getValue()));
        return children;
    }
}
