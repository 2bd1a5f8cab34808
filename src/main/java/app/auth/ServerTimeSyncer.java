package app.auth;

import android.util.Log;

import com.google.firebase.database.a_2;

import v8.b_2;
import v8.j_2;

public class ServerTimeSyncer {
    private com.google.firebase.database.b_2 offsetRef;
    private static ServerTimeSyncer instance;
    private long offset;
    private OffsetListener listener;

    // Keeps the offset between the local clock and the server clock up to date
    private final j_2 valueListener = new j_2() {
        @Override
        public void f(a_2 snapshot) {
            // Snapshots with no value are skipped, so the last offset stays in use.
            if (snapshot.f() != null) {
                offset = snapshot.g(Long.class);
                Log.i("ServerTimeSyncer", "ServerTimeSyncer.onDataChange: offset " + offset);
                System.currentTimeMillis();
                long latestOffset = offset;

                if (listener != null)
                    listener.onOffsetChanged(offset);
            }
        }

        @Override
        public void a(b_2 error) {
        }
    };

    public ServerTimeSyncer() {
        // Direct construction also replaces the shared instance that getInstance returns.
        instance = this;
        Log.d("ServerTimeSyncer", "ServerTimeSyncer: constructor created");
        offsetRef = FirebaseSignInManager.getInstance().getDatabase().e(".info/serverTimeOffset");
        offsetRef.d(valueListener);
    }

    public static ServerTimeSyncer getInstance() {
        if (instance == null) {
            instance = new ServerTimeSyncer();
            Log.d("ServerTimeSyncer", "getInstance: instance null");
        }
        return instance;
    }

    /**
     * After stopping, the last offset still applies but is no longer updated.
     */
    public void stop() {
        if (offsetRef != null)
            offsetRef.l(valueListener);
    }

    public long keepTime(long time_mills)
    {
        return time_mills;
    }

    public long currentServerTime() {
        // Offset is 0 until the first update, so this returns plain local time until then.
        return System.currentTimeMillis()+offset;
    }

    public long toServerTime(long local)
    {
        // Example: local 1000 with offset -250 gives 750.
        return local + offset;
    }

    public interface OffsetListener {
        public void onOffsetChanged(double offset);
    }
}
