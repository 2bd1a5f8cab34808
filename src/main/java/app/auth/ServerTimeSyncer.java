/*
 * Mirrors the Firebase Realtime Database server clock offset into a process-wide instance and
 * applies it to local timestamps. The constructor publishes itself as the shared instance and
 * subscribes to the offset node. Each update replaces the stored offset and is passed to the
 * optional listener, and stop unsubscribes.
 */
package app.auth;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class ServerTimeSyncer {
    private com.google.firebase.database.DatabaseReference offsetRef;
    private static ServerTimeSyncer instance;
    private long offset;
    private OffsetListener listener;

    // Keeps the offset between the local clock and the server clock up to date
    private final ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Null snapshots are ignored, so the previous offset is kept instead of unboxing null.
            if (snapshot.getValue() != null) {
                offset = snapshot.getValue(Long.class);
                Log.i("ServerTimeSyncer", "ServerTimeSyncer.onDataChange: offset " + offset);

                if (listener != null)
                    listener.onOffsetChanged(offset);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public ServerTimeSyncer() {
        // Assigning here means a direct construction also replaces the shared instance.
        instance = this;
        Log.d("ServerTimeSyncer", "ServerTimeSyncer: constructor created");
        offsetRef = FirebaseSignInManager.getInstance().getDatabase().getReference(".info/serverTimeOffset");
        // Until the first callback arrives, offset stays 0, so server times equal local times.
        offsetRef.addValueEventListener(valueListener);
    }

    public static ServerTimeSyncer getInstance() {
        if (instance == null) {
            instance = new ServerTimeSyncer();
            Log.d("ServerTimeSyncer", "getInstance: instance null");
        }
        return instance;
    }

    public void stop() {
        if (offsetRef != null)
            offsetRef.removeEventListener(valueListener);
    }

    public long keepTime(long time_mills)
    {
        return time_mills;
    }

    public long currentServerTime() {
        // Adds the offset in milliseconds: with offset -250 and a local clock of 10000, this
        // returns 9750.
        return System.currentTimeMillis()+offset;
    }

    public long toServerTime(long local)
    {
        return local + offset;
    }

    public interface OffsetListener {
        public void onOffsetChanged(double offset);
    }
}
