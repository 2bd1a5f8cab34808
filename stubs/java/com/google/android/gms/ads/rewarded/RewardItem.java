// Stand-in for the Google Mobile Ads SDK interface com.google.android.gms.ads.rewarded.RewardItem:
// the reward a rewarded ad grants (its amount and type are never read by the app).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
