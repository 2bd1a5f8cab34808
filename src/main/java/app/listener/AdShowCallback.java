package app.listener;

/**
 * Result of an app open ad show: true once the ad was shown and dismissed.
 */
public interface AdShowCallback {
    void onComplete(boolean success);
}
