// Stand-in for the Google Mobile Ads SDK interface
// com.google.android.gms.ads.OnUserEarnedRewardListener: called when the user has watched a
// rewarded ad far enough to earn its reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
