/*
 * IntentService whose static uploadLocalData pushes locally pending stats to Firestore and reports
 * the outcome through a callback; DataSaverServer and DataSaverServerWorker both call it. When
 * started as a service, onCreate only puts it in the foreground with a notification and
 * onHandleIntent only logs, so the service's own methods never start an upload.
 */
package com.testing.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;

import app.callback.ResultCallback;

import com.nortavo.multiplayer.game.core.models.StatsPendingWrite;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortavo.multiplayer.game.free.R;

import com.google.firebase.FirebaseApp;

import app.gameutil.ErrorReporter;

import androidx.core.app.NotificationCompat;

import app.gameutil.AppPreferences;

import com.google.firebase.firestore.SetOptions;

public class DataUpdater extends IntentService {

    /**
     * Writes the pending stats to "US" under the signed-in user's uid, stamped with the current
     * time in milliseconds; a successful write clears the pending flag. The callback gets true only
     * on a successful write. It gets false when
     * there is no user, nothing is pending, or an exception occurs.
     */
    public static void uploadLocalData(Context context, ResultCallback<Boolean> callback){
        try {
            // Ensures the default Firebase app exists before FirebaseAuth and FirebaseFirestore
            // are requested, since callers may be a service or worker context.
            FirebaseApp.initializeApp(context);
            AppPreferences preferencesManager = AppPreferences.getInstance();
            StatsPendingWrite pendingWrite = preferencesManager.getStatsPendingWrite();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            FirebaseFirestore db = FirebaseFirestore.getInstance();

            // All three must hold: a user, a stored pending write, and its pending flag set.
            if (user !=null && pendingWrite !=null && pendingWrite.isPending()) {


                // Mutates the stats object inside pendingWrite, so the timestamp is also in what
                // is saved back after success.
                pendingWrite.getStats().setT(System.currentTimeMillis());
                // Merge keeps fields of the existing document that the stats object does not set.
                db.collection("US").document(user.getUid()).set(pendingWrite.getStats(), SetOptions.merge())
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // The flag is cleared and persisted only after success; on failure
                                // the stored write stays pending for a later attempt.
                                pendingWrite.setPending(false);
                                preferencesManager.setStatsPendingWrite(pendingWrite);
                            }
                            // Called asynchronously when the write completes; callers rely on it
                            // to stop the service or release their latch.
                            callback.onResult(task.isSuccessful());
                        });
            }
            else{
                Log.d("DataUpdater", "updateUserLocalDataToServer: else ");
                callback.onResult(Boolean.FALSE);
            }
        }catch (Exception exception){
            callback.onResult(Boolean.FALSE);
            ErrorReporter.getInstance().logError(DataUpdater.class.getSimpleName(), "updateUserLocalDataToServer: exception:" + exception.getMessage());
        }
    }

    public DataUpdater() {
        // IntentService uses this name for its worker thread.
        super("Data Persisting");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        try {
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);

            Notification notification;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            mBuilder.setSmallIcon(R.mipmap.ludo_icon);
            mBuilder.setContentText(getString(R.string.updating_data));
            notification = mBuilder.build();

            // Notification id 10 is shared with DataSaverServer and DataSaverServerWorker; an
            // exception here is logged and the service keeps running.
            startForeground(10, notification);
        }catch (Exception exception){ErrorReporter.getInstance().logError(DataUpdater.class.getSimpleName(), "onCreate: Exception:" + exception.getMessage());}
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Log.d("DataUpdater", "onHandleIntent: ");
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        Log.d("DataUpdater", "onTaskRemoved: ");
    }
}
