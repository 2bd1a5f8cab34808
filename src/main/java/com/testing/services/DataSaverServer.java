/*
 * Started service that shows a foreground notification opening MainActivity and runs
 * DataUpdater.uploadLocalData. It stops itself when the upload reports back or when setup throws.
 */
package com.testing.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;

import androidx.core.app.NotificationCompat;

import app.gameutil.ErrorReporter;

public class DataSaverServer extends Service {



    @Override
    public final IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is used only through start requests.
        Log.d("DataSaverServer", "onBind: ");
        return null;
    }
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DataSaverServer", "onStartCommand: flags:"+flags+" startId:"+startId);
        try{
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);

            Notification notification;

            Intent intent1=new Intent(this,MainActivity.class);

            intent1.putExtra("notidataupdater", 10);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent;
            // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 1, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

            mBuilder.setSmallIcon(R.mipmap.ludo_icon);
            mBuilder.setContentText(getString(R.string.updating_data));
            mBuilder.setContentIntent(pendingIntent);
            notification = mBuilder.build();

            // Notification id 10 is also used by DataUpdater and DataSaverServerWorker.
            startForeground(10, notification);

            // stopSelf runs on any callback result, true or false.
            DataUpdater.uploadLocalData(this, res -> stopSelf());
        }
        catch (Exception e){
            String toShow = "onStartCommand: Exception:"+e.getMessage();
            Log.d("DataSaverServer", toShow);
            ErrorReporter.getInstance().recordException(new Throwable(toShow));
            stopSelf();
        }

        // Returns the base class's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
