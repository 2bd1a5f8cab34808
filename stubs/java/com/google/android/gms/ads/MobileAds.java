// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.MobileAds: starts the
// SDK and reports its one adapter ready, on the main thread, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    /**
     * The context is ignored here and no adapters start. The one reported entry is keyed by this
     * class's name and always says ready, while the library lists its real adapters and their
     * states.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            int latency = (int) (System.currentTimeMillis() - start);
            AdapterStatus ready = new AdapterStatus() {
                @Override
                public String getDescription() {
                    return "Ready";
                }

                @Override
                public int getLatency() {
                    return latency;
                }
            };
            Map<String, AdapterStatus> map = Collections.singletonMap(MobileAds.class.getName(), ready);
            InitializationStatus status = () -> map;
            if (listener != null) listener.onInitializationComplete(status);
        });
    }
}
