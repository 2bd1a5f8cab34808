/*
 * WorkManager worker that uploads pending stats as a foreground job with an ongoing, cancellable
 * notification. doWork passes createForegroundInfo to setForegroundAsync, then starts
 * DataUpdater.uploadLocalData and blocks its thread on a one-count latch until the upload callback
 * fires. The notification's cancel action targets WorkManager's SystemForegroundService with
 * ACTION_CANCEL_WORK and this work's id.
 */
package com.testing.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.foreground.SystemForegroundService;

import androidx.work.ForegroundInfo;

import com.nortavo.multiplayer.game.free.R;

import java.util.concurrent.CountDownLatch;

import app.gameutil.ErrorReporter;

import androidx.core.app.NotificationCompat;

/**
 * Uploads the pending stats while running as a foreground worker.
 */
public class DataSaverServerWorker extends Worker {

    /**
     * Resolved once in the constructor and used only for channel creation; may be null, which
     * createForegroundInfo checks.
     */
    public NotificationManager notificationManager;

    public DataSaverServerWorker(Context context, WorkerParameters params) {
        super(context, params);
        appContext = context;
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Assigned in the constructor and passed to uploadLocalData as its context.
     */
    public Context appContext;

    public final ForegroundInfo createForegroundInfo() {

        Context context = getApplicationContext();

        String channelId = context.getString(R.string.default_notification_channel_id);
        String cancel = context.getString(R.string.cancel);

        // This PendingIntent can be used to cancel the worker
        WorkManagerImpl workRuntime = WorkManagerImpl.getInstance(context);
        Context runtimeContext = workRuntime.getApplicationContext();
        String workSpecId = getId().toString();
        Intent cancelIntent = new Intent(runtimeContext, SystemForegroundService.class);
        cancelIntent.setAction("ACTION_CANCEL_WORK");
        // Putting the work id in the data URI makes intents for different works unequal, so with
        // request code 0 they still get separate PendingIntents instead of one shared one.
        cancelIntent.setData(Uri.parse(String.format("workspec://%s", workSpecId)));
        cancelIntent.putExtra("KEY_WORKSPEC_ID", workSpecId);
        // From Android 12 on, mutability must be declared, so FLAG_MUTABLE is added there.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent cancelPendingIntent = PendingIntent.getService(workRuntime.getApplicationContext(), 0,
                cancelIntent, flag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if(notificationManager !=null) {
                    // The high-importance channel is created only when areNotificationsEnabled
                    // reports false; any exception here is logged and the notification is still
                    // built.
                    if (!notificationManager.areNotificationsEnabled()) {
                        String channelName = context.getString(R.string.default_notification_channel_name);
                        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                    }
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().logError(DataSaverServerWorker.class.getSimpleName(), "createChannel: " + e.getMessage());
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentText("Updating statistics");
        notificationBuilder.setTicker("Updating statistics");
        notificationBuilder.setSmallIcon(R.mipmap.ludo_icon);
        notificationBuilder.setOngoing(true);
        // Add the cancel action to the notification which can
        // be used to cancel the worker
        notificationBuilder.addAction(new NotificationCompat.Action(android.R.drawable.ic_delete, cancel, cancelPendingIntent));

        Notification  notification = notificationBuilder.build();

        // Id 10 matches the notification id used by DataSaverServer and DataUpdater.
        return new ForegroundInfo(10, notification);
    }

    @Override
    public final Result doWork() {
        try {
            Log.d("DataSaverServerWorker", "doWork: started");

            // The foreground request is made before the upload starts, and its returned future is
            // not waited on.
            setForegroundAsync(createForegroundInfo());
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            DataUpdater.uploadLocalData(appContext, result -> countDownLatch.countDown());
            Log.d("DataSaverServerWorker", "doWork: waiting");
            // Blocks this worker thread until the upload callback counts down; success below is
            // returned whether the callback got true or false.
            countDownLatch.await();

            Log.d("DataSaverServerWorker", "doWork: success");

            return Result.success();
        } catch (InterruptedException exception) {
            ErrorReporter.getInstance().logError(DataSaverServerWorker.class.getSimpleName(), new StringBuilder("doWork: InterruptedException:").append((exception.getMessage())).toString());
        }
        catch (Exception e){ErrorReporter.getInstance().logError(DataSaverServerWorker.class.getSimpleName(), "doWork: Exception:" + e.getMessage());}
        // Reached only after one of the catches above.
        return new Result.Failure();
    }
}
