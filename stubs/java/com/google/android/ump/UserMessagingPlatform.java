// Stand-in for the Google User Messaging Platform class com.google.android.ump.UserMessagingPlatform
// (not served on Maven Central). Consent is kept per application in memory. The consent form, when
// one is required, is answered as a user who consents; its result arrives later on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public final class UserMessagingPlatform {
    private static final Map<Context, ConsentInformation> consentInformation = new WeakHashMap<>();

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        ConsentInformation info = consentInformation.get(app);
        if (info == null) consentInformation.put(app, info = new ConsentInformation());
        return info;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                info.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
