package com.testing.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import auth.AuthUser;

import app.callback.ResultCallback;

import com.google.android.gms.model.StatsPendingWrite;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.nortavo.multiplayer.game.free.R;

import components.AppComponents;

import helpers.MessageBuilder;

import logging.ErrorLogger;
import logging.ExceptionFormatter;

import notification.NotificationBuilder;

import storage.PreferencesManager;

import ya.q_2;

public class DataUpdater extends IntentService {

    /**
     * Writes the pending stats to "US" under the signed-in user's uid, stamped with the current
     * time in milliseconds. The callback gets true only on a successful write. It gets false when
     * there is no user, nothing is pending, or an exception occurs.
     */
    public static void uploadLocalData(Context context, ResultCallback<Boolean> callback){
        try {
            // Components are set up here so this also runs when called from a service or worker.
            AppComponents.initialize(context);
            PreferencesManager preferencesManager = new PreferencesManager(context);
            StatsPendingWrite pendingWrite = preferencesManager.getPendingStats();
            AuthUser user = FirebaseAuth.getInstance().f;

            FirebaseFirestore db = FirebaseFirestore.b();

            if (user !=null && pendingWrite !=null && pendingWrite.isPending()) {


                pendingWrite.getStats().setT(System.currentTimeMillis());
                db.a("US").a(user.getUid()).b(pendingWrite.getStats(), q_2.c)
                        .addOnCompleteListener(task -> callback.onResult(task.isSuccessful()));
            }
            else{
                Log.d("DataUpdater", "updateUserLocalDataToServer: else ");
                callback.onResult(Boolean.FALSE);
            }
        }catch (Exception exception){
            callback.onResult(Boolean.FALSE);
            ErrorLogger.log(DataUpdater.class.getSimpleName(), ExceptionFormatter.format(exception, new StringBuilder("updateUserLocalDataToServer: exception:")));
        }
    }

    public DataUpdater() {
        super("Data Persisting");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        try {
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);

            Notification notification;

            NotificationBuilder mBuilder = new NotificationBuilder(this, CHANNEL_ID);
            mBuilder.notification.icon = R.mipmap.ludo_icon;
            mBuilder.setContentText(getString(R.string.updating_data));
            notification = mBuilder.build();

            startForeground(10, notification);
        }catch (Exception exception){ErrorLogger.log(DataUpdater.class.getSimpleName(), ExceptionFormatter.format(exception, MessageBuilder.start("onCreate: Exception:")));}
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
