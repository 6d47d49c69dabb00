/*
 * Stand-in for Google's mobile ads library (com.google.android.gms.ads); the ad service is not rebuilt.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
