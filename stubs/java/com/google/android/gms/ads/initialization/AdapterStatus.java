// Stand-in for the Google Mobile Ads SDK interface
// com.google.android.gms.ads.initialization.AdapterStatus: one adapter's start-up result.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
