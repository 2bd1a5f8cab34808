/*
 * Receives push messages and registration tokens for the app: incoming messages become
 * notifications that open MainActivity, and the token is kept in AppPreferences and mirrored to a
 * Firestore document keyed by the signed-in user's uid. A data message whose notificationType is
 * rematch_challenge gets a high-priority notification that carries every data entry as an Intent
 * extra; any other message with a notification body gets a plain notification. Token upload starts
 * in sendFirebaseTokenToServer, which either writes the stored token or first asks
 * FirebaseMessaging for the current one. Both paths end in updateTokenAtServer, whose completion
 * callback marks the stored FirebaseTokenDetails as updated. onCreate must run before onNewToken
 * or sendCurrentTokenToServer, since both use the singletons it loads.
 */
package com.nortavo.multiplayer.game.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.auth.FirebaseSignInManager;
import app.gameutil.AppPreferences;
import app.gameutil.ErrorReporter;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortavo.multiplayer.game.core.models.FirebaseTokenDetails;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.MainActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FirebaseMessageService extends FirebaseMessagingService {

    /**
     * Both fields stay null until onCreate assigns them; onNewToken and sendCurrentTokenToServer
     * read them.
     */
    FirebaseSignInManager signInManager;
    AppPreferences preferences;


    @Override
    public void onCreate() {
        super.onCreate();
        signInManager = FirebaseSignInManager.getInstance();
        preferences = AppPreferences.getInstance();
    }


    /**
     * Runs as the Firestore write's completion callback. Only on success does it set the updated
     * flag, the uid and the current epoch-millisecond time, then persist the record, so a failed
     * write leaves updatedAtServer false and the next sendFirebaseTokenToServer call retries the
     * upload.
     */
    private static void markTokenUpdated(FirebaseTokenDetails ftd, String uId, AppPreferences preferences, Task<?> task) {
        if (task.isSuccessful()) {
            ftd.setUpdatedAtServer(true);
            ftd.setuId(uId);
            ftd.setUpdateTime(new Date().getTime());
            preferences.setTokenDetails(ftd);
        }
    }

    /**
     * Any exception while building or posting is caught and sent to ErrorReporter, so a malformed
     * payload never reaches the messaging service's caller.
     */
    private void showRematchNotification(final Map<String, String> data) {
        try {
            String sendername, receivername;
            // A missing key yields null, which string concatenation below prints as the text null.
            sendername = data.get("sendername");
            receivername = data.get("receivername");

            Log.d("FirebaseMessageService", "popupRequestMatchNotication: " + data);
            Intent intent = new Intent(this, MainActivity.class);
            // Copies every payload entry into the Intent, so MainActivity sees the same keys the
            // sender put in the data map.
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
            // These two fixed extras are added after the copy, so they override payload keys of
            // the same name.
            intent.putExtra("notification_rematchid", 55);
            intent.putExtra("adnc", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // Android 12 (S) and later require an explicit mutability flag. Request code 1 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras with those of
            // the newest rematch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else
                pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.app.Notification notification;
            // bigLargeIcon with a null bitmap hides the large icon while the notification is
            // expanded.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(sendername + ", sent " + getString(R.string.matchRequest_text))
                            .setContentText("Hey," + receivername + " " + getString(R.string.match_req_body))
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setWhen(System.currentTimeMillis())
                            .setShowWhen(true).setStyle(
                                    new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher)).bigLargeIcon((Bitmap) null)
                            );

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Re-creating an existing channel id does not change its importance, and
                // showNotification uses the same id, so the importance given by whichever method
                // creates the channel first stays in effect.
                android.app.NotificationChannel channel = new android.app.NotificationChannel(channelId,
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(channelId);
            }

            notification = notificationBuilder.build();
            // The fixed id 55 makes each new rematch notification replace the previous one instead
            // of stacking.
            notificationManager.notify(55, notification);
            Log.d("FirebaseMessageService", "popupRequestMatchNotication: end");
        } catch (Exception e) {
            String msg = "FirebaseMessageService.popupRequestMatchNotication: Exception:"
                    + e.getMessage();
            ErrorReporter.getInstance().logError("FirebaseMessageService", msg);
        }
    }

    // Pushes a stored token that has not reached the server yet, otherwise re-checks the current token.
    public static void sendFirebaseTokenToServer(FirebaseSignInManager signInManager, AppPreferences pref) {
        Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: ");
        try {
            // With either dependency null the method only logs; it never throws to the caller.
            if (signInManager != null && pref != null) {
                FirebaseAuth firebaseAuth = signInManager.getAuth();
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                // pref.getTokenDetails() is dereferenced at once, so it must not return null.
                FirebaseTokenDetails ftd = pref.getTokenDetails();
                Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: ftd:" + ftd.toString());
                // Without a signed-in user nothing is uploaded. The stored record keeps
                // updatedAtServer false, so a later call after sign-in still pushes it.
                if (firebaseUser != null) {
                    String uid = firebaseUser.getUid();
                    // Stored token not yet uploaded and non-empty goes straight to the server. An
                    // empty token, or one already marked uploaded, is re-fetched from
                    // FirebaseMessaging and compared in onTokenFetched.
                    if (!ftd.isUpdatedAtServer()) {
                        Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: !ftd.isUpdatedAtServer()");
                        if (!ftd.getToken().isEmpty()) {
                            updateTokenAtServer(ftd, uid, signInManager, pref);
                        } else {
                            fetchFirebaseToken(uid, ftd, signInManager, pref);
                        }
                    } else {
                        Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: else");
                        fetchFirebaseToken(uid, ftd, signInManager, pref);
                    }
                } else {
                    Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: firebaseUser is null");
                }
            } else {
                Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: either signin details or pref  is null");
            }
        } catch (Exception e) {
            // The exception is wrapped in a new Throwable that carries only its message.
            String msg = "sendFirebaseTokenToServer: Exception:" + e.getMessage();
            Log.d("FirebaseMessageService", msg);
            ErrorReporter.getInstance().recordException(new Throwable(msg));
        }
    }

    /**
     * Posts a generic notification that opens MainActivity with no extras.
     */
    private void showNotification(String messageBody) {
        Log.d("FirebaseMessageService", "sendNotification: message:" + messageBody);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 keeps this PendingIntent separate from the rematch one, which uses 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Uses IMPORTANCE_DEFAULT, while the rematch path asks for IMPORTANCE_HIGH on the same
            // channel id.
            android.app.NotificationChannel channel = new android.app.NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Id 0 lets each plain message replace the previous plain one without touching the rematch
        // notification, which uses 55.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Writes a one-field document {"t": token} to Token/<uId>. set() replaces the whole document,
     * so any other fields there are dropped.
     */
    private static void updateTokenAtServer(FirebaseTokenDetails ftd, String uId, FirebaseSignInManager signInManager, AppPreferences pref) {
        Log.d("FirebaseMessageService", "updateTokenAtServer: ");
        if (signInManager != null && pref != null) {
            Map<String, Object> docData = new HashMap<>();
            docData.put("t", ftd.getToken());
            // The write is asynchronous; the local record is only marked uploaded when
            // markTokenUpdated sees success.
            signInManager.getFirestore().collection("Token").document(uId).set(docData).addOnCompleteListener(task -> markTokenUpdated(ftd, uId, pref, task));
        } else {
            Log.d("FirebaseMessageService", "updateTokenAtServer: either signin details or pref  is null");
        }
    }

    /**
     * A failed fetch is ignored and nothing is written.
     */
    private static void onTokenFetched(String uId, FirebaseTokenDetails ftd, FirebaseSignInManager signInManager, AppPreferences pref, Task<String> task) {
        if (task.isSuccessful()) {
            String token = task.getResult();
            // The token is uploaded only when the uid or the token differs from the stored one.
            // Example: stored uid A with token X; if user B signs in and X is fetched, the uid
            // differs, so X is written under B.
            if (!uId.equals(ftd.getuId()) || !token.equals(ftd.getToken())) {
                ftd.setToken(token);
                ftd.setuId(uId);
                updateTokenAtServer(ftd, uId, signInManager, pref);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessageService", "onMessageReceived From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "onMessageReceived Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            if (data.containsKey("notificationType")) {
                // data.get is safe here because containsKey was checked, but a null value would
                // still throw.
                if (data.get("notificationType").equalsIgnoreCase("rematch_challenge")) {
                    showRematchNotification(data);
                    return;
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "onMessageReceived Message Notification Body: " + remoteMessage.getNotification().getBody());
            String message = remoteMessage.getNotification().getBody();
            // A notification payload with no body posts nothing.
            if (remoteMessage.getNotification().getBody() != null) {
                showNotification(message);
            }
        }
    }

    /**
     * Stores the new FCM registration token locally and sends it to the server.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            Log.d("FirebaseMessageService", "onNewToken: " + token);
            FirebaseAuth firebaseAuth = signInManager.getAuth();
            FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
            // Stays empty when no user is signed in; markTokenUpdated later stores the real uid.
            String uId = "";
            if (firebaseUser != null) {
                uId = firebaseUser.getUid();
            }

            // updatedAtServer is false so that sendFirebaseTokenToServer uploads this token
            // instead of re-fetching it.
            FirebaseTokenDetails ftd = new FirebaseTokenDetails(token, false, new Date().getTime(), uId);
            // Stored before the upload attempt, so a failed or skipped upload can be retried from
            // preferences.
            preferences.setTokenDetails(ftd);
            sendCurrentTokenToServer();
        } catch (Exception e) {
            String msg = "FirebaseMessageService.onNewToken: Exception:"
                    + e.getMessage();
            Log.d("FirebaseMessageService", msg);
            ErrorReporter.getInstance().recordException(new Throwable(msg));
        }
    }

    /**
     * Asks FirebaseMessaging for the current token and passes the result to onTokenFetched
     * asynchronously.
     */
    private static void fetchFirebaseToken(String uId, FirebaseTokenDetails ftd, FirebaseSignInManager signInManager, AppPreferences pref) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onTokenFetched(uId, ftd, signInManager, pref, task));
    }

    /**
     * Relies on onCreate having set signInManager and preferences.
     */
    public void sendCurrentTokenToServer() {
        sendFirebaseTokenToServer(signInManager, preferences);
    }

}
