// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.AudienceNetworkAds (not
// served on Maven Central): starting the SDK records that it is initialised.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        if (!initialized) Log.d("AudienceNetworkAds", "initialized");
        initialized = true;
    }
}
