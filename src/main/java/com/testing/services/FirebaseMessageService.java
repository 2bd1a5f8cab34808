/*
 * Shows system notifications for incoming push messages and keeps this device's messaging token
 * registered for the signed-in user. e handles a message: a data payload whose notificationType is
 * rematch_challenge becomes a high-importance notification that opens SplasActivity with every
 * data entry attached, and otherwise a message with a notification body gets a plain notification.
 * f runs on a new token: it saves the token details as JSON in preferences, then calls
 * sendTokenToServer. That method either writes a stored, unsent token through updateTokenAtServer
 * or first fetches the current token through retrieveFcmToken; both finish asynchronously in
 * completion listeners.
 */
package com.testing.services;

import logging.ErrorLogger;
import logging.ExceptionFormatter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import c0.r;
import c0.w_2;

import com.google.android.gms.model.FirebaseTokenDetails;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.a_2;
import com.nortavo.multiplayer.game.free.R;
import com.testing.game.SplasActivity;

import gb.l_2;

import reporting.CrashReporter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import md.b_2;
import md.d_2;

import q3.z_2;

import helpers.JsonConverter;
import helpers.SignInManager;
import helpers.PreferencesManager;

import t.h_2;

import ub.y_2;

import z8.f_2;

public class FirebaseMessageService extends d_2 {

	/**
	 * Threshold used by e: the data-payload branch is entered only when the payload map's c field
	 * is greater than this value, 0.
	 */
	public static final int UNUSED_FLAG = 0;

	/**
	 * The rematch branch always returns, so a rematch message never also produces the generic
	 * notification; a message matching neither branch shows nothing.
	 */
	@Override
	public final void e(y_2 remoteMessage) {
		Log.d("FirebaseMessageService", "onMessageReceived From: " + remoteMessage.a.getString("from"));

		if (((h_2) remoteMessage.O1()).c > UNUSED_FLAG) {
			Log.d("FirebaseMessageService", "onMessageReceived Message data payload: " + remoteMessage.O1());
			Map data = remoteMessage.O1();
			// containsKey guards the cast and compare, and equalsIgnoreCase lets any letter case
			// of rematch_challenge match.
			if (data.containsKey("notificationType") && ((String) data.getOrDefault("notificationType", null)).equalsIgnoreCase("rematch_challenge")) {
				try {
					// String concatenation turns a missing name into the text "null" in the title
					// or body rather than failing.
					String sn = (String) data.getOrDefault("sendername", null), rn = (String) data.getOrDefault("receivername", null);
					Log.d("FirebaseM" + "essageService", "popupRequestMatchNotication: " + data);

					Intent i = new Intent(FirebaseMessageService.this, SplasActivity.class);

					// Every data entry is copied as a String extra, so SplasActivity receives the
					// whole payload along with the two extras added below.
					for (String key : (Set<String>) data.keySet()) {
						i.putExtra(key, (String) data.getOrDefault(key, null));
					}

					// The same id 55 is used as the extra and as the notification id at 125, so a
					// newer rematch request replaces the one already shown instead of stacking.
					int notifid = 55;
					i.putExtra("notification_rematchid", notifid);
					i.putExtra("adnc", true);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// From Android 12 (S) a PendingIntent must declare its mutability, so
					// FLAG_IMMUTABLE is added only there; FLAG_UPDATE_CURRENT with request code 1
					// makes an existing pending intent carry this message's extras.
					PendingIntent mi = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					String channelId = getString(R.string.default_notification_channel_id);
					Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					final w_2 notificationBuilder = new w_2(this, channelId);
					notificationBuilder.t.icon = R.mipmap.ludo_icon;
					notificationBuilder.c(sn + ", sent " + getString(R.string.matchRequest_text));
					notificationBuilder.f = w_2.b("Hey," + rn + " " + getString(R.string.match_req_body));
					notificationBuilder.f(defaultSoundUri);
					notificationBuilder.g = mi;
					notificationBuilder.j = 4;
					long currentTimeMillis = System.currentTimeMillis();
					notificationBuilder.t.when = currentTimeMillis;
					notificationBuilder.l = true;

					r bigPictureStyle = new r();
					Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
					// Wrap the decoded bitmap in a bitmap-type icon, if it could be decoded
					IconCompat pictureIcon;
					if (picture == null) {
						pictureIcon = null;
					} else {
						pictureIcon = new IconCompat(1);
						pictureIcon.b_4 = picture;
					}
					bigPictureStyle.b = pictureIcon;
					bigPictureStyle.c = null;
					bigPictureStyle.d = true;
					notificationBuilder.g(bigPictureStyle);

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Channels are required from Oreo on; creating a channel whose id already
					// exists does not add a second channel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationChannel channel = new NotificationChannel(channelId,
								  getString(R.string.default_notification_channel_name),
								  NotificationManager.IMPORTANCE_HIGH);
						notificationManager.createNotificationChannel(channel);
						notificationBuilder.r = channelId;
					}

					int nid = notifid;

					notificationManager.notify(nid, notificationBuilder.a());
					Log.d("FirebaseMessageService", "popupRequestMatchNotication: end");

				} catch (Exception e) {
					// A failure anywhere in building or posting is only logged, and the return
					// below still skips the generic branch.
					ErrorLogger.logError("FirebaseMessageService", ExceptionFormatter.format(e, new StringBuilder("FirebaseMessageService.popupRequestMatchNotication: Exception:")));
				}
				return;
			}
		}

		// Check if message contains a notification payload.
		if (remoteMessage.P1() != null) {
			Log.d("FirebaseMessageService", "onMessageReceived Message Notification Body: " + remoteMessage.P1().a);

			String message = remoteMessage.P1().a;

			if (remoteMessage.P1().a != null) {

				Log.d("FirebaseMessageService", "sendNotification: message:" + message);
				// Both arms of the conditional pass this service, so the same context is used on
				// every Android version.
				Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? this : FirebaseMessageService.this, SplasActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 and no extras; FLAG_IMMUTABLE is set on every version here,
				// unlike the rematch path.
				PendingIntent pendingIntent = PendingIntent.getActivity(this /* Context */, 0 /* Request code */, intent, PendingIntent.FLAG_IMMUTABLE);

				String channelId = getString(R.string.default_notification_channel_id);
				Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				final w_2 notificationBuilder = new w_2(this, channelId);
				notificationBuilder.t.icon = R.drawable.ic_launcher_background;
				notificationBuilder.c(getString(R.string.fcm_message));
				notificationBuilder.f = w_2.b(message);
				// 16 is the auto-cancel notification flag
				notificationBuilder.d(16, true);
				notificationBuilder.f(defaultSoundUri);
				notificationBuilder.g = pendingIntent;

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Since android Oreo notification channel is needed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel channel = new NotificationChannel(channelId,
							  "Channel human readable title",
							  NotificationManager.IMPORTANCE_DEFAULT);
					notificationManager.createNotificationChannel(channel);
				}
				// Fixed id 0, so each generic message replaces the previous generic one but not
				// the rematch notification with id 55.
				notificationManager.notify(0 /* ID of notification */, notificationBuilder.a());
			}

		}
	}

	/**
	 * f dereferences both fields directly; if either is null the exception is caught and reported,
	 * and the token is neither saved nor sent.
	 */
	public PreferencesManager prefsHolder;
	public SignInManager signInDetails;

	/**
	 * Saves token details built from the token, an updated-at-server flag of false, the current
	 * time in milliseconds and the user id (an empty string when no user is signed in), then tries
	 * to send them at once.
	 */
	@Override
	public final void f(String token) {
		try {
			Log.d("FirebaseMessageService", "onNewToken: ");
			k9.q_2 firebaseUser = signInDetails.getAuth().f;
			String u = firebaseUser != null ? firebaseUser.R1() : "";
			FirebaseTokenDetails ftd = new FirebaseTokenDetails(token, false, new Date().getTime(), u);
			prefsHolder.preferences.edit().putString("", JsonConverter.toJson(ftd)).apply();
			sendTokenToServer(signInDetails, prefsHolder);
		} catch (Exception e) {
			String exMsg = "FirebaseMessageService.onNewToken: Exception:" + e.getMessage();
			Log.d("FirebaseMessageService", exMsg);
			CrashReporter.getInstance().recordError(new Throwable(exMsg));
		}
	}

	/**
	 * Sends the stored FCM token to the server, or fetches the current token first when needed.
	 */
	public static void sendTokenToServer(SignInManager signInDetails, PreferencesManager prefsHolder) {
		Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: ");
		try {
			// Returning early keeps both the preference read and the user lookup from running on
			// null holders.
			if (signInDetails == null || prefsHolder == null) {
				Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: either signin details or pref  is null");
				return;
			}
			k9.q_2 firebaseUser = signInDetails.getAuth().f;
			FirebaseTokenDetails ftd = (FirebaseTokenDetails) JsonConverter.fromJson(FirebaseTokenDetails.class, prefsHolder.preferences.getString("", ""));
			// When no stored details can be read, a default FirebaseTokenDetails is used, so the
			// checks below still run.
			if (ftd == null) ftd = new FirebaseTokenDetails();
			Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: ftd:" + ftd.toString());
			// Both send paths need the user id u, so without a signed-in user nothing is sent and
			// the stored details stay as they were.
			if (firebaseUser != null) {
				String u = firebaseUser.R1();
				// Example: stored {token "abc", updated false} writes "abc" directly; {token "",
				// updated false} or any {updated true} fetches the current token first.
				if (!ftd.isUpdatedAtServer()) {
					Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: !ftd.isUpdatedAtServer()");
					if (!ftd.getToken().isEmpty()) {
						updateTokenAtServer(ftd, u, signInDetails, prefsHolder);
					} else {
						retrieveFcmToken(ftd, u, signInDetails, prefsHolder);
					}

				} else {
					Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: else");
					retrieveFcmToken(ftd, u, signInDetails, prefsHolder);
				}
			} else {
				Log.d("FirebaseMessageService", "sendFirebaseTokenToServer: firebaseUser is null");
			}
		} catch (Exception e) {
			String exMsg = "sendFirebaseTokenToServer: Exception:" + e.getMessage();
			Log.d("FirebaseMessageService", exMsg);
			CrashReporter.getInstance().recordError(new Throwable(exMsg));
		}
	}

	/**
	 * Repeats the null guard because it is public and can be called without going through
	 * sendTokenToServer.
	 */
	public static void updateTokenAtServer(FirebaseTokenDetails ftd, String u, SignInManager signInDetails, PreferencesManager prefsHolder) {
		Log.d("FirebaseMessageService", "updateTokenAtServer: ");
		if (signInDetails == null || prefsHolder == null) {
			Log.d("FirebaseMessageService", "updateTokenAtServer: either signin details or pref  is null");
			return;
		}

		// The server document receives only the token, under key "t"; the user id is used in the
		// path instead of the body.
		HashMap<String, Object> resultHashmap = new HashMap<>();
		resultHashmap.put("t", ftd.getToken());
		// The completion listener is given ftd, u and prefsHolder, so whatever follows the write
		// happens after it completes, not when this method returns.
		signInDetails.getFirestore().a("Token").a(u).b(resultHashmap, ya.q_2.c)
				  .addOnCompleteListener(new l_2(ftd, u, prefsHolder, 2));
	}

	public static void retrieveFcmToken(FirebaseTokenDetails ftd, String u, SignInManager signInDetails, PreferencesManager prefsHolder) {
		a_2 sharedState = FirebaseMessaging.n;
		FirebaseMessaging messaging;
		// The instance lookup is serialized on the FirebaseMessaging class lock.
		synchronized (FirebaseMessaging.class) {
			messaging = FirebaseMessaging.getInstance(f_2.e());
		}
		// Use the instance-id token task when present, otherwise fetch the token on the messaging executor
		mb.a_2 instanceIdSource = messaging.b_4;
		Task task;
		if (instanceIdSource != null) {
			task = instanceIdSource.c();
		} else {
			// With no instance-id source, the token task comes from a TaskCompletionSource
			// completed by a runnable on the messaging executor h.
			TaskCompletionSource source = new TaskCompletionSource<>();
			messaging.h.execute(new z_2(7, messaging, source));
			task = source.getTask();
		}
		// The listener receives the same four values, so the fetched token can be sent on with the
		// caller's context; this method returns before the token is known.
		task.addOnCompleteListener(new b_2(ftd, u, signInDetails, prefsHolder));
	}

}
