/*
 * Sends errors to Firebase Crashlytics through a lazily created singleton. logError writes a debug
 * log line and then reports the message. logMessage wraps the message in a Throwable, so it is
 * recorded as a non-fatal exception.
 */
package app.gameutil;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorReporter {
	static ErrorReporter    instance;

	public static ErrorReporter getInstance() {
		if (instance == null) instance = new ErrorReporter();
		return instance;
	}

	public void logError(String errorTag, String message) {
		logDebug(errorTag, message);
		logMessage(message);
	}

	private ErrorReporter() {
	}

	public void logDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public void logMessage(String message) {
		recordException(new Throwable(message));
	}
	public void recordException(Throwable throwable) {
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}
}
