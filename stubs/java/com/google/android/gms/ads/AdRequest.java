// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest (not served on
// Maven Central): an ad request, built with AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
