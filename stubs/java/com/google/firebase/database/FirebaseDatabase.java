// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database, not served).
// One in-memory JSON tree per URL. Values are stored as the real database stores them: maps,
// Long or Double numbers, Boolean and String; POJOs are mapped through Gson, ServerValue.TIMESTAMP
// becomes the current time. The tree is never changed in place (each write makes new maps along
// its path), so a listener sees a change when the value under its path is no longer equal.
// Listeners are called on the main Looper. goOffline()/goOnline() flip .info/connected;
// goOffline() also applies the onDisconnect() writes, as the server does when a client drops.
// Each new database gets the game's server stand-in (server.GameServer) watching it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    // keys that are 32-bit integers come first in numeric order, then the rest as strings
    static final Comparator<String> KEY_ORDER = Comparator
            .comparing((String k) -> k.matches("-?\\d{1,9}") ? 0 : 1)
            .thenComparing((a, b) -> a.matches("-?\\d{1,9}") ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b)) : a.compareTo(b));

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    final Map<String, Object> onDisconnectWrites = new LinkedHashMap<>();
    private long pushCount;

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private FirebaseDatabase() {
        Map<String, Object> info = new HashMap<>();
        info.put("connected", true);
        info.put("serverTimeOffset", 0L);
        root = toTree(java.util.Collections.singletonMap(".info", info));
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase db = instances.get(url);
        if (db == null) {
            instances.put(url, db = new FirebaseDatabase());
            server.GameServer.start(db); // the game's server runs beside the database, as the real one does
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    public synchronized void goOffline() {
        Map<String, Object> writes = new LinkedHashMap<>(onDisconnectWrites);
        onDisconnectWrites.clear();
        writes.put(".info/connected", false);
        write(writes);
    }

    public void goOnline() {
        write(java.util.Collections.singletonMap(".info/connected", true));
    }

    static String normalize(String path) {
        return String.join("/", java.util.Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new));
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes each path's value (already a tree, or null to remove), then tells the listeners. */
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String path = normalize(e.getKey());
            root = with(root, path.isEmpty() ? new String[0] : path.split("/"), 0, e.getValue());
        }
        for (Registration r : new ArrayList<>(registrations)) {
            Object now = r.query.value();
            if (!Objects.equals(now, r.last))
                deliver(r, now);
        }
    }

    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length)
            return value;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map)
            copy.putAll((Map<String, Object>) node);
        Object child = with(copy.get(keys[i]), keys, i + 1, value);
        if (child == null)
            copy.remove(keys[i]);
        else
            copy.put(keys[i], child);
        return copy.isEmpty() ? null : copy;
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        deliver(r, query.value());
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.sameAs(query));
    }

    private void deliver(Registration r, Object value) {
        r.last = value;
        if (r.once)
            registrations.remove(r);
        DataSnapshot snapshot = new DataSnapshot(r.query.path, value);
        post(() -> {
            boolean live;
            synchronized (this) {
                live = r.once || registrations.contains(r);
            }
            if (live)
                r.listener.onDataChange(snapshot);
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    synchronized String pushKey() {
        String chars = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        char[] key = new char[20];
        long time = System.currentTimeMillis(), count = ++pushCount;
        for (int i = 7; i >= 0; i--, time /= 64)
            key[i] = chars.charAt((int) (time % 64));
        for (int i = 19; i >= 8; i--, count /= 64)
            key[i] = chars.charAt((int) (count % 64));
        return new String(key);
    }

    /** Maps a value given by the app (POJO, map, boxed primitive) to the stored form. */
    static Object toTree(Object value) {
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.size() == 1 && "timestamp".equals(o.has(".sv") ? o.get(".sv").getAsString() : null))
                return System.currentTimeMillis();
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, JsonElement> c : o.entrySet()) {
                Object v = fromJson(c.getValue());
                if (v != null)
                    map.put(c.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonArray()) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                Object v = fromJson(e.getAsJsonArray().get(i));
                if (v != null)
                    map.put(String.valueOf(i), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (!e.isJsonPrimitive())
            return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean())
            return p.getAsBoolean();
        if (p.isString())
            return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) p.getAsBigDecimal().longValue() : (Object) d;
    }

    /** Reads a stored value as the given class: Long for Object, Gson mapping for the rest. */
    static <T> T toClass(Object tree, Class<T> type) {
        return tree == null ? null : GSON.fromJson(GSON.toJsonTree(tree), type);
    }
}
