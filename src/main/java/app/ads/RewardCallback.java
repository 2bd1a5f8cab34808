package app.ads;

/**
 * Progress of one RewardedVideoManager.show call. Only onRewardEarned means the user earned the
 * reward; the other events report the ad's state.
 */
public interface RewardCallback {
    default void onRewardEarned() {
    }

    default void onAdLoaded() {
    }

    default void onAdReady() {
    }

    default void onAdLoading() {
    }

    default void onAdFailed() {
    }

    default void onAdDismissed() {
    }

    default void onAdShown() {
    }
}
